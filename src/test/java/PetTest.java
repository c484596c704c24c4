/*
 * Exercises the pet page of the menu: petPage() opens it on roster index 1, and toggle() moves
 * along the roster row to deploy or recall a pet, checked against BattleManager's team arrays
 * through inTeam(). Other tests feed a product, inlay a stone into the pet's slot, and read one
 * pixel of the harness's private screen image to see which action box is highlighted. Each test
 * begins in free play with hero 1 as the only pet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The pet page: entry, deploy and recall, feeding and inlays. */
@RunWith(GameRunner.class)
public class PetTest extends GameHarness {
    @Before
    public void free() throws Exception {
        play();
    }

    /** Menu open on the pet page body (roster index 1 selected). */
    private static void petPage() throws Exception {
        // LSOFT opens the menu on page 1, RIGHT selects page 2 (the pet page) and OK enters its
        // body; without a pet the OK is refused.
        key(LSOFT);
        key(RIGHT);
        key(OK);
    }

    private static boolean inTeam(int hero) {
        // teamIds holds teamCount + 1 members, so the bound is inclusive; teamCount 1 means the
        // hero and one pet.
        for (int i = 0; i <= BattleManager.teamCount; i++) {
            if (BattleManager.teamIds[i] == hero) {
                return true;
            }
        }
        return false;
    }

    /** From the pet row: select roster index pet, take the deploy/recall action, back up. */
    private static void toggle(int pet) throws Exception {
        // Five LEFTs bring the selection back to roster index 1, then pet - 1 RIGHTs select roster
        // index pet; e.g. toggle(3) presses RIGHT twice.
        keys(LEFT, 5);
        keys(RIGHT, pet - 1);
        key(DOWN);
        key(FIRE);
        // A refused action leaves a toast up, so the caller dismisses it and steps back up itself.
        if (UiRenderer.toastVisible) {
            return;
        }
        key(UP);
    }

    @Test
    public void withoutAPetThePageCannotBeEntered() throws Exception {
        // With hero 1 gone from team and roster there is no pet, so OK does not enter the body and
        // RIGHT still moves along the page strip to page 3.
        BattleManager.removeTeamHero((byte) 1);
        BattleManager.removeRosterHero((byte) 1);
        petPage();
        key(RIGHT);
        assertEquals("still choosing pages", 3, PlayerState.subPage);
    }

    @Test
    public void deployAndRecallChangeTheTeamOfAtMostTwoPets() throws Exception {
        // Hero 3 joins the team and hero 4 only the roster, since two pets already fight.
        BattleManager.addHero((byte) 3);
        BattleManager.addHero((byte) 4);
        assertTrue("team of hero, pet 1, pet 3", inTeam(1) && inTeam(3) && !inTeam(4));
        petPage();
        toggle(3);
        assertEquals("\u6700\u591a2\u53ea\u7075\u5ba0\u51fa\u6218", toast());
        assertFalse(inTeam(4));
        dismiss();
        key(UP);
        // Recalling roster index 2 (hero 3) frees a place, so the next toggle(3) can deploy hero
        // 4.
        toggle(2);
        assertFalse("roster pet 2 (hero 3) recalled", inTeam(3));
        assertEquals(1, BattleManager.teamCount);
        toggle(3);
        assertTrue("roster pet 3 (hero 4) deployed", inTeam(4));
    }

    @Test
    public void feedingAProductRaisesThePetStat() throws Exception {
        BattleManager.addItem(120, 1, BattleManager.itemList, 96);
        int hp = BattleManager.finalStats[1][2];
        petPage();
        // DOWN reaches the action boxes and RIGHT selects feed, the second one.
        key(DOWN);
        key(RIGHT);
        key(FIRE);
        assertTrue("product list", PetScreen.feedListOpen);
        assertEquals("products only", 1, PlayerState.listCount);
        key(OK);
        assertTrue("use dialog", PlayerState.useActive);
        key(DOWN);
        key(FIRE);
        assertEquals("\u4f7f\u7528\u6210\u529f", toast());
        assertEquals("product 120 adds 4 HP", hp + 4, BattleManager.finalStats[1][2]);
        assertEquals("eaten", 0, count(120));
    }

    @Test
    public void stoneInlaidIntoAPetSlotChangesItsBuffs() throws Exception {
        BattleManager.addItem(2, 1, BattleManager.itemList, 96);
        petPage();
        // Two DOWNs pass the action boxes and reach the pet's first inlay slot, equipIds[1][0].
        keys(DOWN, 2);
        key(FIRE);
        assertEquals("inlay", 31, PlayerState.entries[0]);
        key(OK);
        key(OK);
        assertEquals("back on the pet page", 2, PlayerState.subPage);
        assertEquals(2, BattleManager.equipIds[1][0]);
        assertEquals("stone 2: 9 on stat 2", 9, BattleScene.unitBuffs[1][2]);
        assertEquals(0, count(2));
    }

    @Test
    public void stoneWithoutAnOrderValueStillAddsItsOwnBonus() throws Exception {
        // itemData is static and shared by every test that runs in the same JVM, so the changed
        // order value is restored in finally.
        short order = BattleManager.itemData[0][2][3];
        BattleManager.itemData[0][2][3] = 0;
        try {
            int hp = BattleManager.finalStats[1][2];
            BattleManager.equipItem((byte) 1, (byte) 1, (short) 2);
            assertEquals("stone 2 in slot 1 adds 9", hp + 9, BattleManager.finalStats[1][2]);
        } finally {
            BattleManager.itemData[0][2][3] = order;
        }
    }

    /** True when the screen shows the highlight's gold edge left of the action box at x + 3. */
    private static boolean lit(int x) throws Exception {
        // Reads one pixel at (x, 185) of the harness's last frame and compares its RGB, with alpha
        // masked off, to the highlight edge colour.
        int[] rgb = new int[1];
        ((Image) get(GameHarness.class, "screen")).getRGB(rgb, 0, 1, x, 185, 1, 1);
        return (rgb[0] & 0xFFFFFF) == 10325552;
    }

    @Test
    public void leftAndRightMoveTheHighlightBetweenTheActionBoxes() throws Exception {
        petPage();
        key(DOWN);
        // The deploy/recall box is tested at x 317 and the feed box at 367; exactly one may be
        // lit.
        assertTrue("deploy/recall lit", lit(317) && !lit(367));
        key(RIGHT);
        assertTrue("feed lit", lit(367) && !lit(317));
        key(FIRE);
        assertTrue("feed list", PetScreen.feedListOpen);
    }
}
