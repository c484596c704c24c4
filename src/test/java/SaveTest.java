/*
 * Plays one save and two reloads in a single test. It changes the bag, a collected flag, a garden
 * plot, experience, position and energy, then saves from the system page. A new game must then
 * reset each of these, and Continue must bring back the saved values, the pet and the map
 * position. The order matters, since the new game is checked before Continue reads the save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Saving from the system page, a new game that resets, and Continue restoring the save. */
@RunWith(GameRunner.class)
public class SaveTest extends GameHarness {
    @Test
    public void continueRestoresWhatANewGameReset() throws Exception {
        play();
        // This contact supplies the item 2 and collected flag 3 that both reloads check.
        MainCanvas.handleContact(5, 64);
        dismiss();
        long[] growing = { 1, 90000, 1, 119, 101, 60000 };
        GardenScreen.plots[1] = growing;
        BattleManager.addExp(0, 77);
        walk(DOWN, 5);
        int x = hero().x;
        int y = hero().y;
        PlayerState.energy = 150;
        key(LSOFT);
        // LEFT from page 1 wraps to page 5, the system page.
        key(LEFT);
        assertEquals("system page", 5, PlayerState.subPage);
        key(OK);
        key(OK);
        assertEquals("\u4fdd\u5b58\u6210\u529f", toast());
        dismiss();

        toTitle();
        title(0);
        toScene(10, 40);
        assertEquals("item reset", 0, count(2));
        assertTrue("collected flag reset", MainCanvas.isNotCollected(3));
        assertEquals("garden reset", 0, GardenScreen.plots[1][0]);
        assertEquals("exp reset", 0, BattleManager.getExp(0));

        toTitle();
        title(1);
        toScene(10, 40);
        assertEquals("item", 1, count(2));
        assertFalse("collected flag", MainCanvas.isNotCollected(3));
        assertEquals("planted", 101, GardenScreen.plots[1][4]);
        assertEquals("exp", 77, BattleManager.getExp(0));
        assertEquals("energy", 150, PlayerState.energy);
        assertEquals(1, MainCanvas.mapIndex);
        assertEquals("x", x, hero().x);
        assertEquals("y", y, hero().y);
        assertEquals("pet", 1, BattleManager.rosterCount);
        // Continue must skip the opening dialogue that a new game starts.
        assertFalse("no opening replay", Dialog.isOpen());
    }
}
