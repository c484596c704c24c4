/*
 * Runs hand-written event lists through the script engine: script() attaches a list and its texts
 * under an id, and DeviceInfo.updateMapInfo or talking to an NPC triggers them. Each test reads
 * the outcome from Dialog, the toast text, the camera or the hero position. YES and NOT_YET are
 * the toasts for the opening's two answers, so they show which branch ran.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The script engine: the opening, choice jumps, flag conditions, the paid gate and waiters. */
@RunWith(GameRunner.class)
public class ScriptTest extends GameHarness {
    private static final String YES = "\u597d\uff0c\u6709\u5fd7\u6c14\uff01";
    private static final String NOT_YET = "\u4e0d\u6025\uff0c\u4fee\u884c\u4e4b\u8def\u5f88\u957f\u3002";

    @Test
    public void openingRunsToFreePlay() throws Exception {
        newGame();
        answer();
        waitDialog();
        // waitDialog lets the scripted walk finish before the next line opens, so the hero is
        // already at x 90.
        assertEquals("the walk ended before the next line", 90, hero().x);
        answer();
        choose(0);
        waitDialog();
        assertEquals(YES, DeviceInfo.toastMessage);
        answer();
        answer();
        frames(2);
        assertFalse(Dialog.isOpen());
        assertEquals("flag 0 set", 1, MainCanvas.eventFlags[0]);
        assertEquals("the pet joined", 1, BattleManager.rosterCount);
        assertEquals(10, MainCanvas.curScene);
        int x = hero().x;
        walk(RIGHT, 3);
        assertTrue("the player has control", hero().x > x);
    }

    @Test
    public void secondAnswerJumpsToItsBranch() throws Exception {
        newGame();
        answer();
        answer();
        choose(1);
        waitDialog();
        assertEquals(NOT_YET, DeviceInfo.toastMessage);
    }

    @Test
    public void headerRunsOnlyWhenItsFlagMatches() throws Exception {
        play();
        // Per the asserts, the header {3, 1, 1, 5, 1} lets the list run only when flag 5 is 1; a
        // text line follows, then the end marker 4.
        int[][] events = { { 3, 1, 1, 5, 1 }, { 2, 0, 0, 0 }, { 4 } };
        script(90, events, "flag");
        DeviceInfo.updateMapInfo();
        frames(5);
        assertFalse("flag 5 is 0: no run", Dialog.isOpen());
        MainCanvas.setEventFlag(5);
        DeviceInfo.updateMapInfo();
        frames(1);
        assertTrue("flag 5 is 1: runs", Dialog.isOpen());
    }

    /** The same gate behind the NPC's talk (scriptId 5) and behind a map header. */
    private static final int[][] GATE = { { 14, 5, 0 }, { 99, 5 }, { 2, 0, 0, 0 }, { 2, 0, 1, 1 }, { 4 },
        { 3, 1, 0 }, { 99, 5 }, { 2, 0, 0, 0 }, { 2, 0, 1, 1 }, { 4 } };

    @Test
    public void unpaidGateHaltsAndLeavesThePlayerFree() throws Exception {
        play();
        // Text 0, "skipped", belongs to the line right after gate 99, and text 1, "after", to the
        // line behind it.
        script(91, GATE, "skipped", "after");
        // Walks far enough right to face the NPC, so FIRE talks to it and runs the scriptId 5
        // section.
        walk(RIGHT, 20);
        key(FIRE);
        frames(5);
        assertFalse("halted at 99: no dialogue", Dialog.isOpen());
        assertEquals("\u6b64\u529f\u80fd\u9700\u8981\u8d2d\u4e70", toast());
        dismiss();
        int x = hero().x;
        // Moving left after the toast shows the halted script left the player with control.
        walk(LEFT, 3);
        assertTrue("the player can move on (scene " + MainCanvas.curScene + ")", hero().x < x);
    }

    @Test
    public void paidGateSkipsTheEventAfterIt() throws Exception {
        play();
        // Records feature 5 as bought, so gate 99 with argument 5 passes and skips the event after
        // it.
        Billing.recordPurchase(5);
        script(91, GATE, "skipped", "after");
        DeviceInfo.updateMapInfo();
        waitDialog();
        assertEquals("the event after 99 is skipped", "after", DeviceInfo.toastMessage);
    }

    @Test
    public void cameraScrollResumesTheScriptWhenItArrives() throws Exception {
        play();
        int[][] events = { { 3, 1, 0 }, { 1, 0, 0, 0, 0, 4 }, { 2, 0, 0, 0 }, { 4 } };
        script(92, events, "arrived");
        // Starting the camera at (127, 119) makes the scroll to (0, 0) long enough that three
        // frames end part way.
        ScreenLayout.setCamera(127, 119);
        DeviceInfo.updateMapInfo();
        frames(3);
        assertFalse("still scrolling", Dialog.isOpen());
        assertTrue("camera moving", ScreenLayout.getCameraX() < 127 && ScreenLayout.getCameraX() > 0);
        waitDialog();
        assertEquals("camera at the target", 0, ScreenLayout.getCameraX() + ScreenLayout.getCameraY());
    }

    @Test
    public void arrowsDoNotMoveTheHeroWhileASideBySideBlockWaits() throws Exception {
        play();
        // The block between 61 and 62 waits, so arrows must not move the hero until it ends, which
        // 45 frames allow.
        script(96, new int[][] { { 3, 1, 0 }, { 61 }, { 66, 60 }, { 62 }, { 4 } });
        DeviceInfo.updateMapInfo();
        // Starts the block at once, before the walk that must be held.
        DeviceInfo.updateEvent();
        int x = hero().x;
        walk(RIGHT, 20);
        assertEquals("held while the block waits", x, hero().x);
        frames(45);
        walk(RIGHT, 3);
        assertTrue("free once it is over", hero().x > x);
    }
}
