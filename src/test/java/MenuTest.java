/*
 * Checks the in-game menu by key presses. LSOFT opens scene 5, where subPage selects pages 1 to 5;
 * OK enters a page body and RSOFT leaves it. Both moves are tracked through the private
 * PlayerState.pageMode, read by reflection. The second test adds a stone, inlays it through the
 * popup and stone picker, then removes it, and checks the bag and hero 0's stat 2 both ways.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The in-game menu: its pages, the option popup with the stone picker, the system page. */
@RunWith(GameRunner.class)
public class MenuTest extends GameHarness {
    @Before
    public void free() throws Exception {
        play();
    }

    /**
     * pageMode has no public accessor, so get reads it by name: 1 inside a page body, 0 on the
     * page strip.
     */
    private static int pageMode() throws Exception {
        return (Integer) get(PlayerState.class, "pageMode");
    }

    @Test
    public void leftSoftKeyOpensTheMenuAndEveryPageIsEnteredAndLeft() throws Exception {
        key(LSOFT);
        assertEquals("menu", 5, MainCanvas.curScene);
        // After page 5 the fifth RIGHT wraps back to page 1, which the assert after the loop
        // checks.
        for (int page = 1; page <= 5; page++) {
            assertEquals(page, PlayerState.subPage);
            key(OK);
            assertEquals("page " + page + " entered", 1, pageMode());
            frames(2);
            key(RSOFT);
            assertEquals("page " + page + " left", 0, pageMode());
            key(RIGHT);
        }
        assertEquals("wraps to the first page", 1, PlayerState.subPage);
        key(RSOFT);
        assertEquals("back to free roam", 10, MainCanvas.curScene);
    }

    @Test
    public void popupInlaysAStonePickedFromStonesOnlyAndRemovesItBack() throws Exception {
        // Adds one stone 2 to itemList, so the picker has exactly one stone to offer.
        BattleManager.addItem(2, 1, BattleManager.itemList, 96);
        int hp = BattleManager.finalStats[0][2];
        key(LSOFT);
        key(OK);
        key(FIRE);
        assertEquals("popup offers inlay", 31, PlayerState.entries[0]);
        key(OK);
        assertEquals("stone picker", 4, PlayerState.subPage);
        assertEquals("stones only", 1, PlayerState.listCount);
        assertEquals(2, PlayerState.listItems[0][0]);
        key(OK);
        assertEquals("back on the treasure page", 1, PlayerState.subPage);
        assertEquals("inlaid", 2, BattleManager.equipIds[0][0]);
        assertEquals("left the bag", 0, count(2));
        // Stone 2 adds 9 to hero 0's stat 2, and removing it must take exactly that back.
        assertEquals("stone 2 adds 9 HP", hp + 9, BattleManager.finalStats[0][2]);
        key(FIRE);
        assertEquals("popup offers removal", 32, PlayerState.entries[0]);
        key(OK);
        assertEquals(-1, BattleManager.equipIds[0][0]);
        assertEquals("back in the bag", 1, count(2));
        assertEquals(hp, BattleManager.finalStats[0][2]);
    }
}
