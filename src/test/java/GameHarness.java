import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

/**
 * Drives the game the way its MIDlet thread does, one frame at a time: update, then paint into an
 * offscreen 640x360 image (paint also refreshes sprite boxes and closes toasts, as on the device).
 * Runs inside GameRunner's emulator; the game is started once per JVM without startApp.
 */
abstract class GameHarness {
    /**
     * Masks ORed into heldKeys; OK is FIRE | LSOFT (65568 + 131072 = 196640).
     */
    static final int LEFT = 4112, RIGHT = 8256, UP = 16388, DOWN = 33024, FIRE = 65568, OK = 196640;
    static final int LSOFT = 131072, RSOFT = 262144, FLY = 8, GARDEN = 512, SPARE = 128;
    private static Image screen;
    private static Method paint;

    static void boot() throws Exception {
        // screen doubles as the booted flag, so the game starts once and later tests reuse it.
        if (screen != null) {
            return;
        }
        // Set before startUp, whose image and data loading go through the device and the MIDlet
        // class loader.
        MIDletBridge.setCurrentMIDlet(new Midlet());
        Midlet.gameCanvas = new MainCanvas();
        MainCanvas.startUp();
        assertNotNull("images load through the device", PlayerState.uiImage);
        assertNotNull("data loads through the MIDlet class loader", ResourceHub.textIndex);
        // getDeclaredMethod with setAccessible lets frames call paint whatever its access is.
        paint = MainCanvas.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        screen = Image.createImage(640, 360);
    }

    /** Back on the title splash with no save, no purchase and no leftover waits or keys. */
    static void reset() throws Exception {
        toTitle();
        set(Billing.class, "purchased", new boolean[128]);
        try {
            // Throws when there is no save; that case is ignored.
            RecordStore.deleteRecordStore("save");
        } catch (Exception none) {
        }
    }

    /** Back on the title splash, the save kept. */
    static void toTitle() throws Exception {
        boot();
        // Objects are null before the first game, so backToTitle is only called after one has run.
        if (ResourceHub.objects != null) {
            MainCanvas.backToTitle();
        }
        // Game state lives in statics shared by every test in the JVM, so each flag a test can
        // leave set is cleared here.
        MainCanvas.curScene = -2;
        MainCanvas.menuOpen = MainCanvas.inBattle = MainCanvas.encounterPending = MainCanvas.isFlying = false;
        MainCanvas.worldId = 1;
        set(MainCanvas.class, "effectTimer", 0);
        set(MainCanvas.class, "rewardWait", false);
        set(MainCanvas.class, "pictureShown", false);
        set(MainCanvas.class, "wasWaiting", false);
        DeviceInfo.resetEventState();
        set(DeviceInfo.class, "scriptRunning", false);
        set(DeviceInfo.class, "parallelMode", false);
        DeviceInfo.keyForced = DeviceInfo.gameOver = false;
        Dialog.showOptions(null);
        UiRenderer.toastVisible = UiRenderer.bannerVisible = false;
        MenuScreen.showResult = MenuScreen.showDialog = false;
        MainCanvas.clearKeys();
    }

    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Same order as the MIDlet thread: update, paint, then the frame counter.
            Midlet.gameCanvas.update();
            paint();
            MainCanvas.frameCount++;
        }
    }

    static void paint() throws Exception {
        try {
            paint.invoke(Midlet.gameCanvas, screen.getGraphics());
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so a failing paint reports its own exception.
            throw (Exception) e.getCause();
        }
    }

    static void press(int mask) {
        // Adds to heldKeys without clearing earlier bits; walk releases them through clearKeys.
        MainCanvas.heldKeys |= mask;
    }

    /** One key press and the frame that takes it. */
    static void key(int mask) throws Exception {
        press(mask);
        frames(1);
    }

    static void keys(int mask, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            key(mask);
        }
    }

    /** Frames until the scene is reached, at most max. */
    static void toScene(int scene, int max) throws Exception {
        // Runs at most max frames, then fails if the scene was not reached.
        for (int i = 0; i < max && MainCanvas.curScene != scene; i++) {
            frames(1);
        }
        assertEquals("scene", scene, MainCanvas.curScene);
    }

    /** Title splash -> entry list -> entry n (0 new game, 1 continue, 2 help ...) chosen. */
    static void title(int entry) throws Exception {
        key(OK);
        assertTrue("entry list open", MainCanvas.menuOpen);
        // Moving up titleIndex times lands on entry 0, so the downward presses count from there.
        keys(UP, (Integer) get(MainCanvas.class, "titleIndex"));
        keys(DOWN, entry);
        key(OK);
    }

    /** A new game on map 1, the opening dialogue open. */
    static void newGame() throws Exception {
        reset();
        title(0);
        toScene(10, 40);
    }

    /** A new game with the opening answered (first choice): free roam, the pet joined. */
    static void play() throws Exception {
        newGame();
        // The opening's fixed sequence: two lines, the first choice, then two more lines.
        answer();
        answer();
        choose(0);
        answer();
        answer();
        frames(2);
        assertFalse("opening over", Dialog.isOpen());
    }

    static void waitDialog() throws Exception {
        for (int i = 0; i < 100 && !Dialog.isOpen(); i++) {
            frames(1);
        }
        assertTrue("a dialogue is open", Dialog.isOpen());
    }

    static void answer() throws Exception {
        waitDialog();
        key(FIRE);
    }

    static void choose(int option) throws Exception {
        waitDialog();
        keys(DOWN, option);
        key(FIRE);
    }

    /** The text of the toast on screen, else null. */
    static String toast() throws Exception {
        return UiRenderer.toastVisible ? (String) get(UiRenderer.class, "toastText") : null;
    }

    static void dismiss() throws Exception {
        // At most 8 SPARE presses; a toast still open after them fails the test.
        for (int i = 0; i < 8 && UiRenderer.toastVisible; i++) {
            key(SPARE);
        }
        assertFalse("toast closed", UiRenderer.toastVisible);
    }

    static Anchor hero() {
        return ResourceHub.objects[BattleManager.teamIds[0]];
    }

    static void walk(int mask, int frames) throws Exception {
        press(mask);
        frames(frames);
        MainCanvas.clearKeys();
    }

    /** Writes script /s/e<id>.hy (events, texts) on the class path and loads it over the map's. */
    static void script(int id, int[][] events, String... texts) throws Exception {
        // Written beside the compiled classes, so the file is on the class path the game loads
        // from.
        File dir = new File(new File(GameHarness.class.getResource("/GameHarness.class").toURI()).getParentFile(), "s");
        dir.mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "e" + id + ".hy")));
        // Header bytes 1 and 0, an int count, then each event as a length byte and its values.
        // writeByte keeps only the low 8 bits of each value.
        out.writeByte(1);
        out.writeByte(0);
        out.writeInt(events.length);
        for (int[] event : events) {
            out.writeByte(event.length);
            for (int b : event) {
                out.writeByte(b);
            }
        }
        out.writeInt(texts.length);
        for (String text : texts) {
            // writeUTF writes a 2-byte length, then modified UTF-8.
            out.writeUTF(text);
        }
        out.close();
        int map = MainCanvas.worldId;
        // worldId holds the script id only while createMapInfo runs, then the current map is put
        // back.
        MainCanvas.worldId = id;
        DeviceInfo.createMapInfo();
        MainCanvas.worldId = map;
    }

    static int count(int item) {
        int row = PlayerState.find(item);
        // An item missing from the list counts as 0.
        return row < 0 ? 0 : BattleManager.itemList[row][1];
    }

    static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
