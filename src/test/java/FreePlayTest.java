/*
 * Exercises free roam from the state play() leaves: the hero on map 1 after the opening dialogue.
 * Movement comes from key masks held over frames at 4 pixels a frame, and positions are checked in
 * pixels against a 16-pixel cell grid. Scene 10 is free roam, 9 a talk and 7 loading. Some tests
 * rewrite map data directly, through the ResourceHub arrays or a script written with script(), to
 * set up the objects or events they check.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Free roam on map 1 (and 2): walking, talking, doors, pickups, objects, trigger tiles, flight. */
@RunWith(GameRunner.class)
public class FreePlayTest extends GameHarness {
    @Before
    public void free() throws Exception {
        play();
    }

    /**
     * Moves the hero to a pixel position with facing 1, which is down in the order
     * State.setLeadHeroFacing documents.
     */
    private static void place(int x, int y) {
        hero().place(x, y, (byte) 1);
    }

    /** Holds the key until the frame in which the scene changes or a toast opens. */
    private static void walkUntilStopped(int mask, int max) throws Exception {
        int scene = MainCanvas.curScene;
        for (int i = 0; i < max && MainCanvas.curScene == scene && !UiRenderer.toastVisible; i++) {
            key(mask);
        }
        // Keys are cleared so the held mask does not leak into the frames that follow.
        MainCanvas.clearKeys();
    }

    @Test
    public void heldKeysWalkAndTheTopWallBlocks() throws Exception {
        int x = hero().x;
        walk(RIGHT, 5);
        // 5 frames at 4 pixels each.
        assertEquals("4 pixels a frame", x + 20, hero().x);
        // 20 frames are enough to reach the wall; the next 5 frames check that y no longer
        // changes.
        walk(UP, 20);
        int y = hero().y;
        walk(UP, 5);
        assertEquals("blocked", y, hero().y);
        // 16 is one cell, so the box must stay below the top row.
        assertTrue("stopped below the wall row, y=" + y, hero().boxTop() >= 16);
    }

    @Test
    public void fireBesideTheNpcStartsItsTalk() throws Exception {
        // 20 frames right, 80 pixels from the start, put the hero beside the NPC.
        walk(RIGHT, 20);
        assertTrue("beside the NPC", hero().x >= 170);
        key(FIRE);
        assertTrue(Dialog.isOpen());
        assertEquals(9, MainCanvas.curScene);
        assertEquals("\u8fd9\u9897\u79cd\u5b50\u9001\u7ed9\u4f60\uff0c\u79cd\u5728\u836f\u56ed\u91cc\u5427\u3002", DeviceInfo.toastMessage);
        answer();
        assertEquals("\u83b7\u5f97\u7269\u54c1", toast());
        assertEquals("seed 100 given", 1, count(100));
        dismiss();
        frames(2);
        assertEquals("talk over", 10, MainCanvas.curScene);
        // A second FIRE on the same spot must neither reopen the talk nor give another seed.
        key(FIRE);
        frames(2);
        assertFalse("the seed is given once", Dialog.isOpen());
        assertEquals(1, count(100));
    }

    @Test
    public void aTalkStartedByATapKeepsItsFirstLineUntilTheNextTap() throws Exception {
        walk(RIGHT, 20);
        // The press is held across 3 frames; holding it alone must not advance past the first
        // line.
        Midlet.gameCanvas.pointerPressed(580, 290);
        frames(3);
        assertTrue("the first line stays under the finger", Dialog.isOpen());
        Midlet.gameCanvas.pointerReleased(580, 290);
        // A new press elsewhere on screen advances the talk to the item toast.
        Midlet.gameCanvas.pointerPressed(300, 100);
        frames(1);
        assertEquals("\u83b7\u5f97\u7269\u54c1", toast());
    }

    @Test
    public void theDoorLeadsToMapTwo() throws Exception {
        // Placed left of the door, so walking right enters it and starts the loading scene.
        place(500, 300);
        walkUntilStopped(RIGHT, 20);
        assertEquals("loading", 7, MainCanvas.curScene);
        toScene(10, 30);
        assertEquals(2, MainCanvas.worldId);
        assertEquals(2, MainCanvas.mapIndex);
        assertTrue("hero at the arrival point", hero().x >= 40 && hero().x <= 60);
    }

    /** Two ground objects and one other, then no ground object: each entry is built in a slot of its own. */
    @Test
    public void worldObjectsOfEitherKindGetSlotsOfTheirOwn() throws Exception {
        // Flag bytes for the three objects in each round, written into byte 1 of each config.
        int[][] kinds = { { 0x12, 0x12, 0x0A }, { 0x0A, 0x0A, 0x0A } };
        for (int[] flags : kinds) {
            ResourceHub.objectIds = new short[] { 1, 4, 7 };
            ResourceHub.objectPositions = new short[][] { { 10, 50 }, { 20, 50 }, { 30, 50 } };
            ResourceHub.objectConfigs = new byte[3][];
            for (int i = 0; i < 3; i++) {
                ResourceHub.objectConfigs[i] = new byte[] { 1, (byte) flags[i], 0, 0, 0, 0, 0 };
            }
            ResourceHub.initObjects();
            int xs = 0;
            for (int i = 0; i < 3; i++) {
                // Each x divided by 10 sets one bit: 1<<1 | 1<<2 | 1<<3 = 2 + 4 + 8 = 14. If two
                // entries shared a slot, or one were built outside slots 0 to 2, a bit would be
                // missing.
                xs |= 1 << ResourceHub.objects[i].x / 10;
            }
            assertEquals("objects at x 10, 20 and 30", 14, xs);
        }
    }

    @Test
    public void theChestGivesItsItemOnce() throws Exception {
        place(120, 240);
        // Walking up from y 240 until the toast opens brings the hero onto the chest.
        walkUntilStopped(UP, 20);
        assertEquals("\u83b7\u5f97\u7269\u54c1", toast());
        assertEquals(1, count(2));
        assertFalse("collected flag 3 set", MainCanvas.isNotCollected(3));
        dismiss();
        // Walking back and forth over the chest must not give the item again.
        walk(UP, 12);
        walk(DOWN, 12);
        assertFalse("no second pickup", UiRenderer.toastVisible);
        assertEquals(1, count(2));
    }

    @Test
    public void touchedObjectIsAchievedAndStaysGone() throws Exception {
        int energy = PlayerState.energy;
        place(300, 240);
        // 10 frames up is 40 pixels, enough to touch the object above.
        walk(UP, 10);
        assertTrue(MainCanvas.isAchieved(4));
        assertFalse(ResourceHub.objects[6].isActive());
        assertEquals("its spark turns into 3 \u7075\u6c14", energy + 3, PlayerState.energy);
        // Reloading the map through the loading scene checks that the achieved state survives
        // rebuilding the objects.
        MainCanvas.startTransition(7);
        toScene(10, 30);
        assertFalse("inactive after reloading", ResourceHub.objects[6].isActive());
        place(300, 240);
        // 15 frames up moves 60 pixels, from 240 to 180, so a y under 190 shows the hero passed
        // where the object stood.
        walk(UP, 15);
        assertTrue("the vanished object no longer blocks: hero y=" + hero().y, hero().y < 190);
    }

    @Test
    public void triggerTileWantsTheLevelOfItsOwnEvent() throws Exception {
        place(280, 64);
        walkUntilStopped(RIGHT, 20);
        assertEquals("\u7b49\u7ea7\u4e0d\u8db3\uff01", toast());
        // The right edge must stay under 320 plus one 16-pixel cell, the bound this test sets for
        // stopping before the tile.
        assertTrue("stopped before the tile", hero().boxRight() < 320 + 16);
        assertEquals(1, MainCanvas.worldId);
        dismiss();
        // Here tile 9 leads to map 2 from level 1, and only an event of tile 10 wants level 60.
        int[][] events = { { 42, 10, 2, 0, 40, 40, 40, 40, 1, 60 }, { 42, 9, 2, 0, 50, 50, 50, 50, 1, 1 } };
        // Loading script 94 puts these two events in place of the map's, so the second walk is
        // judged by them.
        script(94, events);
        place(280, 64);
        walkUntilStopped(RIGHT, 20);
        assertEquals("tile 9 takes its own event: " + toast(), 7, MainCanvas.curScene);
    }

    @Test
    public void flightLandsOnlyOnOpenGround() throws Exception {
        key(FLY);
        assertTrue(MainCanvas.isFlying);
        // 25 frames up, 100 pixels, carry the flying hero over the wall row that blocks walking.
        walk(UP, 25);
        assertEquals("over the wall row", 0, hero().y / 16);
        // Landing on the wall row is refused with a toast, and the hero stays airborne.
        key(FLY);
        assertEquals("\u8fd9\u91cc\u4e0d\u80fd\u964d\u843d", toast());
        assertTrue("still flying", MainCanvas.isFlying);
        dismiss();
        // 10 frames down, 40 pixels, bring the hero off the wall row.
        walk(DOWN, 10);
        key(FLY);
        assertFalse("landed", MainCanvas.isFlying);
        assertNull(toast());
        // Both remainders are non-negative, so a sum of 0 means x and y are each multiples of 16.
        assertEquals("snapped to the cell", 0, hero().x % 16 + hero().y % 16);
    }

    @Test
    public void talkingWhileFlyingLandsTheHeroInSight() throws Exception {
        key(FLY);
        // 20 frames right reach the same NPC as in fireBesideTheNpcStartsItsTalk, this time while
        // flying.
        walk(RIGHT, 20);
        key(FIRE);
        assertTrue("the talk starts", Dialog.isOpen());
        assertFalse("landed", MainCanvas.isFlying);
        assertTrue("the hero is still shown", hero().isActive());
    }

    @Test
    public void monsterCatchingTheHeroStartsABattleUnlessFlying() throws Exception {
        // The flag, world and cursor values are set before startTransition(7), so the reload
        // enters map 2 with them.
        MainCanvas.setEventFlag(1);
        MainCanvas.worldId = 2;
        BattleManager.cursorX = 300;
        BattleManager.cursorY = 200;
        MainCanvas.startTransition(7);
        toScene(10, 30);
        key(FLY);
        // 20 frames airborne without a battle show that flight keeps the monster from starting
        // one.
        frames(20);
        assertEquals("no battle while flying", 10, MainCanvas.curScene);
        key(FLY);
        assertFalse(MainCanvas.isFlying);
        // Once landed, the catch must start loading within 40 frames.
        toScene(7, 40);
        assertEquals("level of the catching monster", 3, BattleScene.baseLevel);
        // 13 frames after loading are enough for the battle view to exist.
        frames(13);
        assertNotNull(Midlet.gameCanvas.battleView);
    }
}
