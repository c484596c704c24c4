/*
 * Checks the battle rules through the running game: the damage formula on its own, experience and
 * levelling with and without the level cap, and whole battles. Each battle is driven by keys or
 * taps until the scene leaves 8. A won battle returns to free roam (scene 10); a lost scripted
 * battle ends in game over, from which a key returns to the title and a new game is started.
 * Battle tests begin from play(), so they fight from free roam on map 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The damage rule, levelling, and a battle fought to the end. */
@RunWith(GameRunner.class)
public class BattleTest extends GameHarness {
    @Test
    public void damageIsScaledAttackLessHalfTheDefenceAtLeastOne() {
        // Reading the third argument as a percent scale on the attack: 100 * 150 / 100 = 150, less
        // 40 / 2 = 20, gives 130.
        assertEquals(130, BattleScene.damage(100, 40, 150));
        // 21 less 40 / 2 leaves exactly 1, a result the formula reaches without the floor.
        assertEquals(1, BattleScene.damage(21, 40, 100));
        // 10 less 100 / 2 is negative, so the floor of 1 applies.
        assertEquals(1, BattleScene.damage(10, 100, 100));
    }

    @Test
    public void experienceLevelsUpCarryingTheRestUpToTheCap() throws Exception {
        newGame();
        // Exactly enough experience to climb from level 1 to level 3; the extra 5 passed to addExp
        // must remain afterwards as carried experience.
        int needed = BattleManager.expForLevel(1) + BattleManager.expForLevel(2);
        BattleManager.heroLevels[0] = 1;
        BattleManager.heroExp[0] = 0;
        BattleManager.addExp(0, needed + 5);
        assertEquals("two levels", 3, BattleManager.getLevel(0));
        assertEquals("the rest carried", 5, BattleManager.getExp(0));
        assertEquals("stats follow the level", BattleManager.computeStat(3, 0, 2), BattleManager.finalStats[0][2]);
        // The same gain again with unlockLevel set to 2 must stop at level 2 instead of 3.
        DeviceInfo.unlockLevel = 2;
        BattleManager.heroLevels[0] = 1;
        BattleManager.heroExp[0] = 0;
        BattleManager.addExp(0, needed + 5);
        assertEquals("capped", 2, BattleManager.getLevel(0));
    }

    /** A level-1 monster's battle, past the loading scene. */
    private static void startBattle() throws Exception {
        play();
        BattleScene.baseLevel = 1;
        MainCanvas.encounterPending = true;
        MainCanvas.startTransition(7);
        toScene(8, 15);
    }

    @Test
    public void battleFoughtWithFireIsWonForExperience() throws Exception {
        startBattle();
        int exp = BattleManager.getExp(0);
        // Toasts that open during the battle are closed with SPARE so that OK keeps choosing the
        // default action; the 200-frame bound stops the loop if the battle never ends.
        for (int i = 0; i < 200 && MainCanvas.curScene == 8; i++) {
            key(UiRenderer.toastVisible ? SPARE : OK);
        }
        assertEquals("back in free roam", 10, MainCanvas.curScene);
        assertFalse("won", DeviceInfo.gameOver);
        assertNull(Midlet.gameCanvas.battleView);
        assertTrue("experience gained", BattleManager.getExp(0) > exp);
    }

    @Test
    public void battleFoughtWithTapsOnTheRoundButtonIsWon() throws Exception {
        startBattle();
        for (int i = 0; i < 200 && MainCanvas.curScene == 8; i++) {
            // Press and release happen in separate frames, so each tap on the round button is
            // taken as a whole click.
            Midlet.gameCanvas.pointerPressed(580, 290);
            frames(1);
            Midlet.gameCanvas.pointerReleased(580, 290);
            frames(1);
        }
        assertEquals("back in free roam", 10, MainCanvas.curScene);
        assertFalse("won", DeviceInfo.gameOver);
    }

    @Test
    public void lostScriptBattleEndsTheGameAndANewGameStartsOnTheMap() throws Exception {
        play();
        int[][] events = { { 3, 1, 0 }, { 0, 2, 1, 120, 120 }, { 55, 9, 0 }, { 4 } };
        script(95, events);
        DeviceInfo.updateMapInfo();
        toScene(7, 5);
        toScene(8, 15);
        for (int i = 0; i < 300 && MainCanvas.curScene == 8; i++) {
            key(OK);
        }
        assertTrue("lost: game over", DeviceInfo.gameOver);
        // Frames pass with no key to show that game over waits for input instead of timing out.
        frames(40);
        assertEquals("the script stopped at the battle", 0, MainCanvas.eventFlags[9]);
        assertTrue("only a key leaves the game over", DeviceInfo.gameOver && MainCanvas.curScene == 10);
        key(FIRE);
        assertEquals("back on the title", -2, MainCanvas.curScene);
        // Entry 0 is the new game; after it, no battle may be carried over from the lost one.
        title(0);
        frames(13);
        assertNull("a new game starts without a battle", Midlet.gameCanvas.battleView);
        toScene(10, 30);
        assertEquals(1, MainCanvas.mapIndex);
    }
}
