import java.io.InputStream;
import java.net.URL;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs a test class inside MicroEmulator 2.0.4, as the emulator runs the MIDlet: the game and
 * test classes are loaded once per JVM by the emulator's instrumenting MIDlet class loader (which
 * routes Class.getResourceAsStream to the MIDlet's resources), on a headless 640x360 J2SE device
 * with the in-memory record store. No MIDlet thread is started.
 *
 * The loader is needed, not only convenient: the game reads its data with
 * "".getClass().getResourceAsStream(..), and on Java 9+ String.class (in java.base) finds nothing
 * on the class path. The emulator rewrites those calls to its MIDletResourceLoader, as it does
 * when start.sh runs the game.
 */
public class GameRunner extends BlockJUnit4ClassRunner {
    /**
     * One loader for the whole JVM, made on first use, so every test class under this runner sees
     * the same game classes and the same static game state.
     */
    private static MIDletClassLoader loader;

    public GameRunner(Class<?> test) throws InitializationError {
        super(load(test));
    }

    /**
     * Synchronized so runners built on several threads still share a single loader.
     */
    private static synchronized Class<?> load(Class<?> test) throws InitializationError {
        try {
            if (loader == null) {
                loader = boot();
            }
            // JUnit runs this copy of the test class, so the game classes it names resolve in the
            // emulator's loader, not the parent.
            return loader.loadClass(test.getName());
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    private static MIDletClassLoader boot() throws Exception {
        // Set before any emulator or AWT class reads it, so the J2SE device runs without a
        // display.
        System.setProperty("java.awt.headless", "true");
        ClassLoader parent = GameRunner.class.getClassLoader();
        MIDletClassLoader l = new MIDletClassLoader(parent) {
            // Only the default package (the game and its tests) is loaded and instrumented here;
            // JUnit, the MIDP API and the emulator stay the parent's.
            public boolean classLoadByParent(String name) {
                return name.indexOf('.') >= 0 || super.classLoadByParent(name);
            }
        };
        MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
        config.setDelegationType("delegating");
        l.configure(config, true);
        // Each root folder goes on the loader, so default-package classes from both the game and
        // the tests are found and instrumented here.
        l.addURL(dir(parent, "Midlet.class"));
        l.addURL(dir(parent, "GameRunner.class"));
        // The rewritten getResourceAsStream calls resolve through this loader.
        MIDletResourceLoader.classLoader = l;
        // The game's and the emulator's console output goes to the emulator's logger: only what
        // carries an exception (a stack trace the game printed) is shown.
        Logger.removeAllAppenders();
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                if (event.getThrowable() != null) {
                    System.err.println(event.getMessage());
                    event.getThrowable().printStackTrace();
                }
            }
        });
        Context context = new Context(l);
        Common emulator = new Common(context);
        // Saves live in memory for the rest of the JVM and are shared by every test class, since
        // the emulator boots once.
        emulator.setRecordStoreManager(new MemoryRecordStoreManager());
        DeviceImpl device = DeviceImpl.create(context, parent, DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
        emulator.setDevice(device);
        ((DeviceDisplayImpl) device.getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 640, 360));
        return l;
    }

    /**
     * Cuts the class file name off its resource URL, giving the root:
     * "file:/a/classes/Midlet.class" gives "file:/a/classes/". A class not on the parent gives
     * null and so a NullPointerException, which load turns into an InitializationError.
     */
    private static URL dir(ClassLoader parent, String cls) throws Exception {
        String s = parent.getResource(cls).toString();
        return new URL(s.substring(0, s.length() - cls.length()));
    }

    private static final class Context implements EmulatorContext {
        private final ClassLoader loader;
        private final DisplayComponent component = new NoUiDisplayComponent();
        private final InputMethod input = new J2SEInputMethod();
        private final DeviceDisplay display = new J2SEDeviceDisplay(this);
        private final FontManager fonts = new J2SEFontManager();

        Context(ClassLoader loader) {
            this.loader = loader;
        }

        public DisplayComponent getDisplayComponent() {
            return component;
        }

        public InputMethod getDeviceInputMethod() {
            return input;
        }

        public DeviceDisplay getDeviceDisplay() {
            return display;
        }

        public FontManager getDeviceFontManager() {
            return fonts;
        }

        /**
         * ClassLoader resource names take no leading slash, so "/a.png" is looked up as "a.png".
         */
        public InputStream getResourceAsStream(String name) {
            return loader.getResourceAsStream(name.startsWith("/") ? name.substring(1) : name);
        }

        /**
         * No URL is ever opened.
         */
        public boolean platformRequest(String url) {
            return false;
        }
    }
}
