/*
 * Static store of loaded resources and the steps that fill and release them. readWorld reads a
 * world file into parallel id, position and config arrays. buildObjects turns those arrays into
 * Anchor objects, mostly through loadSprite, and then drops the configs, so loadWorld must come
 * before initObjects. Images, the text table and the menu sprites load separately. unloadLevel and
 * unloadAll null these fields again. Music runs through one MIDI player: playTrack and startTrack
 * create it, and stopPlayer closes it.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class ResourceHub {

    public static Image backImage;
    public static Image uiImage;
    public static Image extraImage;
    public static byte[] textData;
    public static short[][] textIndex;
    /**
     * loadImages fills only indices 1 to 3.
     */
    public static Image numberImages[] = new Image[4];
    public static Anchor spareAnchor;
    public static boolean spareFlag = false;
    /**
     * Parallel arrays indexed by world file entry. buildObjects turns them into objects and nulls
     * each config afterwards, so each readWorld supports one build.
     */
    public static short[] objectIds;
    public static short[][] objectPositions;
    public static byte[][] objectConfigs;
    /**
     * Indexed by slot, not file entry, and objectSlots maps each entry to its slot.
     * clearExtraObjects keeps slots 0 to 2, and only clearMenus releases them.
     */
    public static Anchor objects[];
    public static int objectSlots[];
    public static int objectCount = 0;
    public static Anchor sharedSprite;
    /**
     * Holds a single sprite, so the loading loops only load "301".
     */
    public static Anchor sharedSprites[] = new Anchor[1];
    public static int spareCount = 0;
    public static Anchor extraSprite;
    /**
     * Set while a garden plot is ripe; harvesting clears it.
     */
    public static boolean harvestReady = false;
    /**
     * A volumeLevel of 0 turns music off, because startTrack then stops the player. Any other
     * level is multiplied by 12 for VolumeControl, so level 5 gives 60.
     */
    public static byte currentTrack = 1;
    public static byte volumeLevel = 0;
    public static Player player = null;


    /**
     * Drops the references, then calls System.gc so the memory can be reclaimed.
     */
    public static void clearSprites() {
        UiRenderer.overlayImage = null;
        if (extraSprite != null) {
            extraSprite = null;
        }
        if (sharedSprite != null) {
            sharedSprite = null;
        }
        if (sharedSprites != null) {
            for (int i = 0; i < sharedSprites.length; i++) {
                sharedSprites[i] = null;
            }
        }
        System.gc();
    }

    /**
     * sharedSprite and extraSprite are loaded only when null, but sharedSprites[0] is reloaded on
     * each call. Any further entries would be copies sharing its graphics. All of them start
     * inactive.
     */
    public static void loadSprites() {
        if (sharedSprite == null) {
            sharedSprite = loadSprite("300");
        }
        sharedSprite.setActive(false);
        for (int i = 0; i < sharedSprites.length; i++) {
            if (i == 0) {
                sharedSprites[i] = loadSprite("301");
            } else {
                sharedSprites[i] = Anchor.copyOf(sharedSprites[0]);
            }
            sharedSprites[i].setActive(false);
        }
        if (extraSprite == null) {
            extraSprite = loadSprite("97");
        }
        extraSprite.setActive(false);
    }

    public static void loadImages() {
        numberImages[1] = getImage("/u/n1");
        numberImages[2] = getImage("/u/n2");
        numberImages[3] = getImage("/u/n3");
        uiImage = getImage("/u/c");
    }

    public static void loadWorld() {
        readWorld();
    }

    public static void initObjects() {
        buildObjects();
        // objectSlots is replaced by the result of RandomUtil.sortByY.
        objectSlots = RandomUtil.sortByY(objectSlots);
    }

    public static void loadScreenLayout() {
        ScreenLayout.load();
    }

    public static void loadMapInfo() {
        DeviceInfo.createMapInfo();
    }

    /**
     * Releases level data, then slots 0 to 2 and the menu sprites, the battle view and the battle
     * data. clearMenus writes into objects, so that array must already exist from initObjects.
     */
    public static void unloadAll() {
        unloadLevel();
        clearMenus();
        ScreenLayout.clearBuffer();
        if (Midlet.gameCanvas.battleView != null) {
            Midlet.gameCanvas.battleView.release();
            Midlet.gameCanvas.battleView = null;
        }
        BattleManager.clearData();
    }

    public static void unloadLevel() {
        clearWorldData();
        DeviceInfo.dispose();
        ScreenLayout.unload();
    }

    /**
     * objectCount is left unchanged. Only the references are cleared.
     */
    private static void clearExtraObjects() {
        if (objects == null) {
            return;
        }
        for (int i = 3; i < objectCount; i++) {
            objects[i] = null;
        }
    }

    private static void clearMenus() {
        for (int i = 0; i < 3; i++) {
            objects[i] = null;
        }
        sharedSprite = null;
        for (int i = 0; i < sharedSprites.length; i++) {
            sharedSprites[i] = null;
        }
        extraSprite = null;
    }

    private static void clearWorldData() {
        clearExtraObjects();
        objectIds = null;
        objectPositions = null;
        objectConfigs = null;
        System.gc();
    }

    /**
     * File layout: a byte for mapId, two bytes that become path names (2 and 5 give "2m" and
     * "5c"), an unsigned entry count, then per entry a short id, short x, short y, a length byte
     * and that many config bytes. An IOException leaves the arrays partly filled.
     */
    private static void readWorld() {
        try {
            System.out.println(new StringBuffer().append("worldStr==").append("/w/").append(MainCanvas.worldId).append(".hy").toString());
            DataInputStream dataInputStream = new DataInputStream(("/w/" + MainCanvas.worldId + ".hy").getClass().getResourceAsStream("/w/" + MainCanvas.worldId + ".hy"));
            ScreenLayout.mapId = dataInputStream.readByte();
            ScreenLayout.basePath = new StringBuffer().append(dataInputStream.readByte()).append("m").toString();
            ScreenLayout.altPath = new StringBuffer().append(dataInputStream.readByte()).append("c").toString();
            final int count = dataInputStream.readUnsignedByte();
            objectIds = new short[count];
            objectPositions = new short[count][2];
            objectConfigs = new byte[count][];
            for (int i = 0; i < count; i++) {
                objectIds[i] = dataInputStream.readShort();
                objectPositions[i][0] = dataInputStream.readShort();
                objectPositions[i][1] = dataInputStream.readShort();
                final int configLength = dataInputStream.readByte();
                objectConfigs[i] = new byte[configLength];
                for (int j = 0; j < configLength; j++) {
                    objectConfigs[i][j] = dataInputStream.readByte();
                }
            }
            dataInputStream.close();
            System.gc();
        } catch (final IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Ground objects (config flag 0x10) are numbered from slot 0 and all others after them, both
     * into the same objects array. objectSlots records each file entry's slot so that createObject
     * can find earlier copies.
     */
    private static void buildObjects() {
        try {
            objectCount = objectIds.length;
            // The first loop counts ground entries into otherSlot, so non-ground slots start after
            // them. Example with flags [0x10, 0, 0x10]: entries 0 and 2 take slots 0 and 1, and
            // entry 1 takes slot 2.
            int groundSlot = 0;
            int otherSlot = 0;
            objects = new Anchor[objectCount];
            objectSlots = new int[objectCount];
            System.out.println(new StringBuffer().append("showObjectIndex==").append(objectCount).toString());
            for (int i = 0; i < objectCount; i++) {
                // Every config must have at least two bytes. A shorter one throws, and the catch
                // leaves every entry unbuilt.
                if ((RandomUtil.toUnsigned(objectConfigs[i][1]) & 0x10) != 0) {
                    otherSlot++;
                }
            }
            for (int i = 0; i < objectCount; i++) {
                if ((RandomUtil.toUnsigned(objectConfigs[i][1]) & 0x10) != 0) {
                    // The slot is recorded before the object is created, so later entries with the
                    // same id can find it in createObject.
                    objectSlots[i] = groundSlot;
                    initGroundObject(groundSlot, i);
                    groundSlot++;
                } else {
                    objectSlots[i] = otherSlot;
                    initObject(otherSlot, i);
                    otherSlot++;
                }
            }
            // Once applyConfig has copied what each object needs, the raw configs are released.
            for (int i = 0; i < objectCount; i++) {
                objectConfigs[i] = null;
            }
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        // Runs even after a failed build, so the menu sprites are still loaded.
        reloadMenuSprites();
    }

    /**
     * applyConfig may leave the object active, but the setActive(false) after it makes each built
     * ground object start inactive.
     */
    private static void initGroundObject(final int slot, final int index) {
        if (objects[slot] == null) {
            createObject(slot, index);
            objects[slot].applyConfig(objectPositions[index], objectConfigs[index]);
        }
        objects[slot].setActive(false);
    }

    /**
     * Performs the same steps as loadSprites.
     */
    private static void reloadMenuSprites() {
        if (sharedSprite == null) {
            sharedSprite = loadSprite("300");
        }
        sharedSprite.setActive(false);
        for (int i = 0; i < sharedSprites.length; i++) {
            if (i == 0) {
                sharedSprites[i] = loadSprite("301");
            } else {
                sharedSprites[i] = Anchor.copyOf(sharedSprites[0]);
            }
            sharedSprites[i].setActive(false);
        }
        if (extraSprite == null) {
            extraSprite = loadSprite("97");
        }
        extraSprite.setActive(false);
    }

    private static void initObject(final int slot, final int index) {
        createObject(slot, index);
        objects[slot].applyConfig(objectPositions[index], objectConfigs[index]);
    }

    /**
     * Example with ids [7, 9, 7]: entry 2 finds entry 0 and copies objects[objectSlots[0]] instead
     * of reading "/n/7.hy" again. This works because buildObjects handles entries in index order,
     * so the earlier slot is already filled.
     */
    private static void createObject(final int slot, final int index) {
        try {
            // Reuse the graphics of an earlier object with the same id
            if (index > 0) {
                for (int i = index - 1; i >= 0; i--) {
                    if (objectIds[index] == objectIds[i]) {
                        objects[slot] = Anchor.copyOf(objects[objectSlots[i]]);
                        return;
                    }
                }
            }
            objects[slot] = loadSprite(objectIds[index] + "");
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sprite file layout: an unsigned part count with 6 bytes per part, then an unsigned frame
     * count with an unsigned row count and 6 bytes per row, then the animations. Any failure
     * returns null.
     */
    public static Anchor loadSprite(final String name) {
        try {
            DataInputStream dataInputStream = new DataInputStream((name.getClass().getResourceAsStream(("/n/" + name) + ".hy")));
            byte[][] partData = new byte[dataInputStream.readUnsignedByte()][6];
            for (int i = 0; i < partData.length; i++) {
                for (int j = 0; j < 6; j++) {
                    partData[i][j] = dataInputStream.readByte();
                }
            }
            byte[][][] frameData = new byte[dataInputStream.readUnsignedByte()][][];
            for (int frame = 0; frame < frameData.length; frame++) {
                int rowCount = dataInputStream.readUnsignedByte();
                frameData[frame] = new byte[rowCount][6];
                for (int row = 0; row < rowCount; row++) {
                    for (int j = 0; j < 6; j++) {
                        frameData[frame][row][j] = dataInputStream.readByte();
                    }
                }
            }
            byte[][] animData = new byte[dataInputStream.readUnsignedByte()][];
            for (int anim = 0; anim < animData.length; anim++) {
                // Run-length coded: the first half holds repeat counts, the second half the frame ids
                byte[] encoded = new byte[dataInputStream.readUnsignedByte()];
                final int length = encoded.length;
                int count = 0;
                for (int j = 0; j < length; j++) {
                    encoded[j] = dataInputStream.readByte();
                    if (j < encoded.length >> 1) {
                        count += encoded[j];
                    }
                }
                animData[anim] = new byte[count];
                count = 0;
                for (int j = 0; j < encoded.length >> 1; j++) {
                    for (int repeat = 0; repeat < encoded[j]; repeat++) {
                        animData[anim][count++] = encoded[(encoded.length >> 1) + j];
                    }
                }
            }
            // The image is read from "/n/<name>.png" through loadImage, which appends the
            // extension.
            Anchor sprite = new Anchor(loadImage("/n/" + name), partData, frameData, animData);
            dataInputStream.close();
            System.gc();
            return sprite;
        } catch (final Exception exception) {
            return null;
        }
    }

    /**
     * Layout: an int byte count and the text bytes, then a short row count with a short length and
     * that many shorts per row. Failures are swallowed, which can leave both fields partly set.
     */
    public static void loadTextData() {
        try {
            DataInputStream dataInputStream = new DataInputStream(("/d/".getClass().getResourceAsStream(("/d/zk.hy"))));
            textData = new byte[dataInputStream.readInt()];
            for (int i = 0; i < textData.length; i++) {
                textData[i] = dataInputStream.readByte();
            }
            textIndex = new short[dataInputStream.readShort()][];
            for (int i = 0; i < textIndex.length; i++) {
                int length = dataInputStream.readShort();
                textIndex[i] = new short[length];
                for (int j = 0; j < length; j++) {
                    textIndex[i][j] = dataInputStream.readShort();
                }
            }
            dataInputStream.close();
            System.gc();
        } catch (final Exception exception) {
        }
    }

    /**
     * Returns null on any failure, so callers receive a null image instead of an exception.
     */
    public static Image loadImage(final String name) {
        try {
            return Image.createImage("" + name + ".png");
        } catch (Exception exception) {
            return null;
        }
    }

    public static Image getImage(final String name) {
        return loadImage(name);
    }

    public static byte getObjectType(final int type) {
        if (type == 0) {
            return (byte) 1;
        }
        if (type >= 20 && type <= 36) {
            return (byte) 1;
        }
        if (type == 39) {
            return (byte) 1;
        }
        if (type >= 43 && type <= 59) {
            return (byte) 1;
        }
        return (byte) 1;
    }

    /**
     * -1 leaves the music untouched. The volume is applied again after startTrack, even to a
     * player that was already running.
     */
    public static void playTrack(final byte track) {
        if (track == -1) {
            return;
        }
        startTrack(track);
        switch (volumeLevel) {
            case 0:
                return;
            default:
                setVolume(volumeLevel * 12);
                return;
        }
    }

    /**
     * When volumeLevel is 0, startTrack has already stopped the player.
     */
    public static void stopMusicIfPlaying() {
        if (volumeLevel != 0) {
            stopPlayer();
        }
    }

    /**
     * A player is created only when none exists. While one is running, only currentTrack changes
     * and the old track keeps playing, so stopMusicIfPlaying must run first to switch tracks. A
     * loop count of -1 repeats indefinitely.
     */
    private static void startTrack(final byte track) {
        currentTrack = track;
        if (volumeLevel == 0) {
            stopPlayer();
            return;
        }
        if (player == null) {
            try {
                InputStream inputStream = ("/u/" + currentTrack + ".mid").getClass().getResourceAsStream(("/u/" + currentTrack + ".mid"));
                player = Manager.createPlayer(inputStream, "audio/midi");
                player.realize();
                player.prefetch();
                player.setLoopCount(-1);
                setVolume(volumeLevel * 12);
                player.start();
                inputStream.close();
            } catch (Exception e) {
            }
        }
    }

    private static void setVolume(final int volume) {
        try {
            if (player != null) {
                VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
                if (volumeControl != null) {
                    volumeControl.setLevel(volume);
                    volumeControl.setMute(false);
                }
            }
        } catch (final Exception exception) {
        }
    }

    /**
     * The volume drops to 0 before a started player stops. Closing the player and setting it to
     * null lets the next startTrack build a new one.
     */
    private static void stopPlayer() {
        if (player == null) {
            return;
        }
        try {
            if (player.getState() == Player.STARTED) {
                setVolume(0);
            }
            player.stop();
            player.close();
            player = null;
        } catch (MediaException me) {
        }
    }
}
