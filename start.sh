#!/bin/sh
# Builds the game and starts the MIDlet in MicroEmulator 2.0.4 as a 640x360 device.
# Without a desktop (no DISPLAY) it opens the window on a virtual X display (Xvfb :99).
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package
EMULATOR=$(mvn -q dependency:build-classpath -Dmdep.includeArtifactIds=microemulator -Dmdep.outputFile=/dev/stdout)
if [ -z "$DISPLAY" ]; then
    Xvfb :99 -screen 0 1024x768x24 >/dev/null 2>&1 &
    sleep 1
    export DISPLAY=:99
fi
exec java -cp "$EMULATOR:target/classes" org.microemu.app.Main --resizableDevice 640 360 Midlet
