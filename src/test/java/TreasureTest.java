/*
 * Checks the treasure step MenuScreen.resultIndex and what it adds: each step adds one row of
 * MenuScreen.resultTable to hero 0's finalStats and raises a skill tier in levelTable column 12.
 * Refining a ripe seed-100 plot from the garden advances it by one and shows the result and then
 * the changed tiers. Script event 52 sets it straight to 3 with neither shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The treasure steps: refining a ripe seed-100 plot, and script event 52. */
@RunWith(GameRunner.class)
public class TreasureTest extends GameHarness {
    @Before
    public void free() throws Exception {
        play();
    }

    /** finalStats rises by rows 0..steps-1 of resultTable (columns 2, 3, 0, 1 for stats 0-3). */
    private static void assertStepsAdded(short[] before, int steps) {
        // Table columns map to stats in the order 2, 3, 0, 1: stat 0 sums column 2, stat 1 column
        // 3, and so on; e.g. steps 3 adds rows 0 to 2 to each stat.
        int[] column = { 2, 3, 0, 1 };
        for (int stat = 0; stat < 4; stat++) {
            int sum = 0;
            for (int row = 0; row < steps; row++) {
                sum += MenuScreen.resultTable[row][column[stat]];
            }
            assertEquals("stat " + stat, before[stat] + sum, BattleManager.finalStats[0][stat]);
        }
    }

    @Test
    public void refiningARipeSeed100PlotAdvancesTheTreasure() throws Exception {
        // A ripe plot (state 2) holding seed 100 with nothing left to grow is what offers refine.
        long[] ripe = { 2, 0, 1, 118, 100, 120000 };
        GardenScreen.plots[0] = ripe;
        short[] before = BattleManager.finalStats[0].clone();
        key(GARDEN);
        key(FIRE);
        assertEquals("refine", 132, PlayerState.entries[0]);
        key(OK);
        assertEquals(1, MenuScreen.resultIndex);
        assertStepsAdded(before, 1);
        // Refining uses up the plot, setting its state back to 0.
        assertEquals("plot used up", 0, GardenScreen.plots[0][0]);
        assertEquals("treasure page", 1, PlayerState.subPage);
        assertTrue("result shown", MenuScreen.showResult);
        key(FIRE);
        assertTrue("changed tiers shown", MenuScreen.showDialog);
        assertEquals("skill 0 at tier 1", 1, BattleManager.levelTable[0][12]);
        key(FIRE);
        assertFalse(MenuScreen.showDialog);
    }

    @Test
    public void event52SetsTheStepSilently() throws Exception {
        short[] before = BattleManager.finalStats[0].clone();
        // {52, 3} sets the step to 3 in one event, so stats rise by rows 0 to 2 at once.
        int[][] events = { { 3, 1, 0 }, { 52, 3 }, { 4 } };
        script(93, events);
        DeviceInfo.updateMapInfo();
        frames(2);
        assertEquals(3, MenuScreen.resultIndex);
        assertStepsAdded(before, 3);
        assertEquals("skill 1 at tier 2", 2, BattleManager.levelTable[1][12]);
        assertFalse("silent", MenuScreen.showDialog || MenuScreen.showResult);
        // Event 52 also refills HP to the raised maximum.
        assertEquals("HP refilled", BattleManager.finalStats[0][2], BattleManager.currentStats[0][2]);
    }
}
