/*
 * Drives the garden page by key presses on the running game and checks the plot rows in
 * GardenScreen.plots, bag counts and toasts. Each test starts from free play through play() in the
 * @Before method. grow() writes a plot row directly, so growth, watering and harvest can be tested
 * without planting first. The timer test relies on a thread that advances plots only while
 * GardenScreen.timersActive is true, so it waits with sleeps rather than frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The garden page: planting, growth on the timer thread, watering, harvest and unlocking. */
@RunWith(GameRunner.class)
public class GardenTest extends GameHarness {
    @Before
    public void free() throws Exception {
        play();
    }

    /**
     * Replaces the plot's row with a growing state: slot 0 is 1 (growing, as the planting test
     * reads), slots 1 and 5 hold left, slot 4 the seed id, and slot 3 is read from itemData[1] at
     * seed % 100, column 4; e.g. seed 101 reads itemData[1][1][4].
     */
    private static void grow(int plot, int seed, long left) {
        long[] state = { 1, left, 1, BattleManager.itemData[1][seed % 100][4], seed, left };
        GardenScreen.plots[plot] = state;
    }

    @Test
    public void seedFromTheBagIsPlantedThroughTheGardenPopup() throws Exception {
        for (int plot = 0; plot < 4; plot++) {
            // A fresh game has plots 0 to 2 empty (0) and plot 3 locked (-1).
            assertEquals("plot " + plot, plot < 3 ? 0 : -1, GardenScreen.plots[plot][0]);
        }
        key(GARDEN);
        assertEquals(3, PlayerState.subPage);
        key(FIRE);
        assertEquals("plant", 126, PlayerState.entries[0]);
        key(OK);
        assertTrue("seed picker", GardenScreen.inSeedPicker);
        // The count of two matches the starting seeds 101 and 102; the bag's other items are left
        // out of the picker.
        assertEquals("seeds only", 2, PlayerState.listCount);
        key(OK);
        assertEquals("\u79cd\u690d\u6210\u529f", toast());
        assertEquals("growing", 1, GardenScreen.plots[0][0]);
        assertEquals(101, GardenScreen.plots[0][4]);
        assertEquals("the seed left the bag", 0, count(101));
        assertEquals(3, PlayerState.subPage);
    }

    @Test
    public void timerThreadRipensAndHarvestFillsTheBag() throws Exception {
        // Timers are switched off and the thread is given time to see it before the plot is
        // written, so the 300 ms check below sees no tick.
        GardenScreen.timersActive = false;
        Thread.sleep(100);
        grow(1, 101, 100);
        Thread.sleep(300);
        assertEquals("no growth while timers are off", 100, GardenScreen.plots[1][1]);
        GardenScreen.timersActive = true;
        // Polls up to 100 times at 20 ms, about two seconds, for the 100 left on plot 1 to run out
        // and the state to become 2.
        for (int i = 0; i < 100 && GardenScreen.plots[1][0] != 2; i++) {
            Thread.sleep(20);
        }
        assertEquals("ripe", 2, GardenScreen.plots[1][0]);
        // Gives the thread time to raise harvestReady after the plot ripens.
        Thread.sleep(200);
        assertTrue(ResourceHub.harvestReady);
        key(GARDEN);
        // RIGHT moves the selection from plot 0 to plot 1, the ripe one.
        key(RIGHT);
        key(FIRE);
        assertEquals("harvest", 131, PlayerState.entries[0]);
        key(OK);
        assertEquals("\u6536\u83b7\u6210\u529f", toast());
        assertEquals("product 119 in the bag", 1, count(119));
        assertEquals(0, GardenScreen.plots[1][0]);
        assertFalse(ResourceHub.harvestReady);
    }

    @Test
    public void wateringCostsThreeEnergyAUnitAndShortensTheTime() throws Exception {
        // With 180000 left, two units of water should take off 120000; the bound of 50000 leaves
        // room for timer ticks while the keys are handled.
        grow(0, 102, 180000);
        key(GARDEN);
        key(FIRE);
        assertEquals("water", 129, PlayerState.entries[0]);
        key(OK);
        assertTrue(GardenScreen.waterPanelOpen);
        key(RIGHT);
        key(OK);
        // From the starting 100 energy, two units at three each leave 94.
        assertEquals("2 units", 94, PlayerState.energy);
        long left = GardenScreen.plots[0][1];
        assertTrue("2 minutes less: " + left, left <= 60000 && left > 50000);
        // Two energy is less than one unit costs, so this attempt must leave both energy and the
        // plot's time unchanged.
        PlayerState.energy = 2;
        key(FIRE);
        key(OK);
        key(OK);
        assertEquals("\u7075\u6c14\u4e0d\u8db3", toast());
        assertEquals(2, PlayerState.energy);
        assertTrue("time kept", GardenScreen.plots[0][1] > 50000);
        // Dismissing the shortage toast opens scene 3, the yes/no prompt used by the unlock test.
        dismiss();
        assertEquals("offers to buy \u7075\u6c14", 3, MainCanvas.curScene);
    }

    @Test
    public void lockedPlotOpensForFiveSoulStonesThroughThePrompt() throws Exception {
        key(GARDEN);
        // Three RIGHTs select plot 3, the first locked one.
        keys(RIGHT, 3);
        key(FIRE);
        assertEquals("yes/no prompt", 3, MainCanvas.curScene);
        key(OK);
        assertEquals(5, MainCanvas.curScene);
        assertEquals(0, GardenScreen.plots[3][0]);
        assertEquals(95, BattleManager.getSoul());
        BattleManager.setSoul(3);
        // DOWN moves from plot 3 to plot 7, so the garden grid is four plots wide.
        key(DOWN);
        key(FIRE);
        key(OK);
        assertEquals("\u7075\u77f3\u4e0d\u8db3", toast());
        assertEquals("plot 7 stays locked", -1, GardenScreen.plots[7][0]);
        assertEquals(3, BattleManager.getSoul());
    }
}
