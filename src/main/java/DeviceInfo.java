/*
 * Runs a byte-coded event script for the current world. loadScript reads each event as a byte row
 * (type first, then parameters) plus a text table. Trigger methods (map entry, tile types, trigger
 * ids) pick a starting row and hand control to updateEvent, which executes rows through the shared
 * currentEvent index until a row needs time and clears scriptRunning. A matching poll method
 * (actor move, walk, camera scroll, shake, speech wait, fade, bubble or parallel block) then calls
 * nextEvent when its effect completes, so the next updateEvent call carries on from the following
 * row. All state is static, so one script runs at a time, and loadScript must have filled
 * eventData before any trigger or update method reads it.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class DeviceInfo {
    /**
     * Object indices recorded, in order, by parallel type-63 events the first time each picture
     * appears, with activeCount as the next free position. updateParallelMode zeroes all ten
     * entries when a parallel block finishes, so one block can record at most ten such pictures.
     */
    public static int[] unitAnims = new int[10];
    public static int activeCount = 0;
    /**
     * Set when a parallel picture first appears; cleared when a speech wait ends, by event 45, or
     * when a parallel block finishes.
     */
    public static boolean positionChanged = false;
    /**
     * Filled by event 44 (one random pick per parameter pair) or by type 68 (palette colours); set
     * to null when a speech wait ends or by event 45.
     */
    public static int[] nextActorIds = { 0 };
    /**
     * Counted up by updateSpeechWait while no dialog is open, and compared with speechDuration
     * there and by parallel type 68; reset to 0 whenever a wait ends.
     */
    public static int speechTimer = 0;
    /**
     * Level threshold set by event 43. -1 means unset, and then event 19 always hands out its
     * reward; once set, a lead hero at or above this level skips event-19 rewards.
     */
    public static short unlockLevel = -1;
    /**
     * Index of the row being run; -1 means none. Triggers store the trigger row here and then call
     * nextEvent, so execution always starts on the row after the trigger itself.
     */
    private static int currentEvent = -1;
    /**
     * Mode chosen by the last event-0 row or trigger. While it is 1, updateMapInfo does nothing;
     * events 4 and 32 set it back to 0, and loadScript sets it to -1.
     */
    private static byte currGameMode = -1;
    public static String[] unlockHintNames = null;
    public static String[] flagHintDescs;
    public static String toastMessage = "";
    public static String[] miscTexts;
    private static int textCount;
    /**
     * Text table read from the end of the script file; events 2 and 29 index into it with the
     * parameters they carry.
     */
    private static String[] toastMessages;
    private static int eventCount;
    /**
     * One byte row per event: index 0 is the type, and the remaining bytes follow a per-type
     * layout read by the cases of updateEvent and the trigger methods. Some types accept optional
     * trailing bytes and test the row length to decide which layout applies.
     */
    private static byte[][] eventData;
    public static byte flagValue;
    /**
     * Set by event 58 and cleared by event 59.
     */
    public static boolean gameOver = false;
    public static boolean keyForced = false;
    /**
     * Parameter block for parallel types 63 to 69. Index 0 is 1 while the effect runs and 0 once
     * it is done; the other entries depend on the type. updateParallelMode points this field at
     * each pending slot in turn, so per-type code reads and writes that slot directly.
     */
    public static int[] eventParams = new int[10];
    /**
     * Up to 30 copied parameter blocks of ten ints, one per row between a 61 and its closing 62.
     * Event 61 allocates them, and they are dropped once every slot has finished.
     */
    private static int[][] pendingEvents;
    /**
     * Event type of each pending slot, written for every row in the block, including rows that did
     * not mark themselves waiting.
     */
    private static byte[] pendingEvType;
    private static int pendingCount;
    /**
     * True from the closing 62 row until every pending slot finishes. While it is set,
     * markParallelEvent does nothing and updateSpeechWait never ends its wait.
     */
    public static boolean parallelMode = false;
    /**
     * Set by markParallelEvent when a parallel-type row runs during event 61's collection pass.
     * Event 61 tests it to decide whether that row's eventParams are copied into the pending slot.
     */
    private static boolean eventWaits = false;
    /**
     * Loop condition of updateEvent: nextEvent and skipEvent set it, and endRun clears it.
     */
    private static boolean scriptRunning = false;
    public static boolean fastMode = false;
    /**
     * Scene saved by event 40 with a non-zero parameter and restored by a later event 40 with
     * parameter 0.
     */
    private static int savedScene = 0;
    /**
     * transition and waitingNext track the speech bubble placed by updateBubble; fragmentsShowing
     * tracks the sprite placed by showFragments.
     */
    private static boolean transition = false;
    private static boolean fragmentsShowing = false;
    private static boolean waitingNext = false;
    /**
     * Object index shared by startActorMove and startActorAnimWait, so only one of those two waits
     * can be active at a time.
     */
    private static int actorIndex = -100;
    private static int actorDx = 0;
    private static int actorDy = 0;
    /**
     * Target shared by actor moves and party walks; startActorMove and startWalk both overwrite
     * it.
     */
    private static int moveTargetX = 0;
    private static int moveTargetY = 0;
    /**
     * A value of 0 makes updateActorMove keep the camera on the moving object every tick; any
     * other value leaves the camera alone.
     */
    private static byte actorCameraMode = 0;
    private static boolean actorMoving = false;
    private static boolean waitingActor = false;
    private static boolean walking = false;
    /**
     * Per-position arrival flags and per-tick steps for startWalk and updateWalk, indexed by team
     * position 0 through teamCount. With six entries, BattleManager.teamCount must stay at most 5.
     */
    private static boolean[] actorArrived = new boolean[6];
    private static int[] aniStepXs = new int[6];
    private static int[] aniStepYs = new int[6];
    /**
     * Animation applied to a walker on arrival; -1 falls back to that hero's entry in
     * formationAnims.
     */
    private static byte arrivalAnim = -1;
    /**
     * Offset from the walk target for each hero id 0 to 3, used by event 16. Id 0 ends 14 units
     * toward smaller y, ids 1 and 2 end 23 units to either side, and id 3 ends 14 toward larger y.
     * Hero ids in teamIds must therefore stay within 0 to 3.
     */
    private static final byte[][] formationOffsets = { { 0, -14 }, { -23, 0 }, { 23, 0 }, { 0, 14 } };
    /**
     * Zero offsets used by event 12 and while flying, so every walker goes to the exact target.
     */
    private static final byte[][] stackedOffsets = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
    /**
     * Default arrival animation per hero id, in the same id order as formationOffsets.
     */
    private static final byte[] formationAnims = { 1, 3, 2, 0 };
    /**
     * Offset table chosen by the last startWalk call; updateWalk reads it again on every tick.
     */
    private static byte[][] teamOffsets;
    private static int mapStepX = 0;
    private static int mapStepY = 0;
    /**
     * Camera scroll target for startMapScroll. mapTargetX also serves as the resting camera x for
     * both shake mechanisms: startShake and type 67 overwrite it with the current camera x, and a
     * finished shake snaps back to it.
     */
    private static int mapTargetX = 0;
    private static int mapTargetY = 0;
    private static boolean mapScrolling = false;
    /**
     * True only for scrolls started by event 1, where updateMapScroll resumes the script on
     * arrival. Scrolls started by startWalk leave it false, so only the walk decides when to
     * resume.
     */
    private static boolean waitingMapScroll = false;
    /**
     * Shake counter and amplitude, shared by startShake/updateShake and parallel type 67.
     */
    private static int partyShakes = 0;
    private static int partyShakeLevel = 0;
    private static boolean partyShake = false;
    public static boolean speechWaiting = false;
    /**
     * Ticks to wait before updateSpeechWait resumes the script; -1 waits until something else
     * clears speechWaiting.
     */
    public static int speechDuration = 0;
    public static int textAnimationTimer = 0;
    public static boolean fading = false;
    /**
     * Ticks left in the fade started by event 6; updateFade resumes the script once this drops
     * below 0.
     */
    public static int fadeCount = -1;

    /**
     * Advances to the next row and re-enables the updateEvent loop. Every wait-completion method
     * calls this, so the script resumes right after the row that started the wait.
     */
    public static void nextEvent() {
        currentEvent++;
        scriptRunning = true;
    }

    private static void startParallelMode() {
        parallelMode = true;
    }

    /**
     * Records a wait only during event 61's collection pass, while parallelMode is still false.
     * Once the block is running, parallel rows are driven by updateParallelMode instead.
     */
    private static void markParallelEvent() {
        if (parallelMode)
            return;

        eventWaits = true;
    }

    /**
     * Skips one row; used by event 99 so that, from row 10, execution continues at row 12.
     */
    public static void skipEvent() {
        currentEvent += 2;
        scriptRunning = true;
    }

    public static void endRun() {
        scriptRunning = false;
    }

    /**
     * Starts the first type-3 row whose map byte equals MainCanvas.mapIndex and whose flag pairs
     * all hold. The layout is [3, map, flagCount, flagId, value, ...]. Nothing happens while
     * currGameMode is 1.
     */
    public static void updateMapInfo() {
        if (currGameMode != 1) {
            for (int i = 0; i < eventCount; i++) {
                if (eventData[i][0] == 3) {
                    byte flagCount;
                    byte[][] flagConditions = new byte[flagCount = eventData[i][2]][2];
                    for (int j = 0; j < flagCount; j++) {
                        // Pairs sit at 3+2j and 4+2j; with flagCount 2 they fill indices 3 to 6.
                        flagConditions[j][0] = eventData[i][3 + (j << 1)];
                        flagConditions[j][1] = eventData[i][4 + (j << 1)];
                    }
                    // The first matching row wins, and the scan stops.
                    if (eventData[i][1] == MainCanvas.mapIndex && allFlagsMatch(flagConditions)) {
                        currentEvent = i;
                        nextEvent();
                        return;
                    }
                }
            }
            return;
        }
    }

    /**
     * Looks up script rows for a tile type. Type-8 rows have no flag list. Type-42 rows keep
     * flagCount at index 3 and pairs from index 4, which shifts the destination fields by
     * 2*flagCount. With flagCount 1, the world is at index 2, the x range at 6-7, the y range at
     * 8-9, the facing at 10 and the optional level requirement at 11.
     */
    public static void handleTile(byte cellType) {
        for (int i = 0; i < eventCount; i++) {
            if (eventData[i][0] == 42 || eventData[i][0] == 8) {
                byte flagCount;
                if (eventData[i][0] == 42)
                    flagCount = eventData[i][3];
                else
                    flagCount = 0;
                byte[][] flagConditions = new byte[flagCount][2];
                // A row of length 10+2*flagCount carries a minimum lead-hero level at its last
                // index. When the tile matches and BattleManager.getLevel(0) is below that level,
                // only a toast is shown and the run ends. Shorter rows have no level requirement.
                if (eventData[i][1] == cellType && (eventData[i].length != 10 + (flagCount << 1) || BattleManager.getLevel(0) < eventData[i][9 + (flagCount << 1)])) {
                    if (eventData[i].length == 10 + (flagCount << 1)
                            && BattleManager.getLevel(0) < eventData[i][9 + (flagCount << 1)]) {
                        UiRenderer.showToast("\u7b49\u7ea7\u4e0d\u8db3\uff01", 12758616);
                        endRun();
                        return;
                    }
                }
                for (int j = 0; j < flagCount; j++) {
                    flagConditions[j][0] = eventData[i][4 + (j << 1)];
                    flagConditions[j][1] = eventData[i][5 + (j << 1)];
                }
                // A matching row either teleports or runs its script, and the scan stops at the
                // first row with this tile type.
                if (eventData[i][1] == cellType) {
                    // noFlagMatches is true when no listed flag holds its value, and also for
                    // type-8 rows with an empty list. The hero is then sent to the destination
                    // world at a random position within the given ranges. If any listed flag
                    // matches, the script after this row runs instead.
                    if (noFlagMatches(flagConditions)) {

                        MainCanvas.worldId = eventData[i][2];
                        BattleManager.cursorX = RandomUtil.nextInt(eventData[i][4 + (flagCount << 1)],
                                eventData[i][5 + (flagCount << 1)]);
                        BattleManager.cursorY = RandomUtil.nextInt(eventData[i][6 + (flagCount << 1)],
                                eventData[i][7 + (flagCount << 1)]);
                        BattleManager.startFacing = eventData[i][8 + (flagCount << 1)];
                        MainCanvas.startTransition(7);
                        endRun();
                        return;
                    } else {
                        currentEvent = i;
                        nextEvent();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Runs the first type-14 row whose trigger id matches and whose flag pairs all hold (count at
     * index 2, pairs from index 3). It switches to mode 1 and scene 9, recalls a flying hero
     * first, and starts the script after the row.
     */
    public static void updateTriggerMap(byte triggerID) {
        for (int i = 0; i < eventCount; i++) {
            if (eventData[i][0] == 14) {
                if (eventData[i][1] == triggerID) {
                    byte flagCount;
                    byte[][] flagConditions = new byte[flagCount = eventData[i][2]][2];
                    for (int j = 0; j < flagCount; j++) {
                        flagConditions[j][0] = eventData[i][3 + (j << 1)];
                        flagConditions[j][1] = eventData[i][4 + (j << 1)];
                    }
                    if (flagCount == 0 || allFlagsMatch(flagConditions)) {
                        currGameMode = 1;
                        if (MainCanvas.isFlying)
                            BattleManager.returnHero();

                        MainCanvas.setScene(9);
                        currentEvent = i;
                        nextEvent();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Executes the row at currentEvent and each following row until one ends the run or returns.
     * Cases leave in one of three ways. break falls through to the shared nextEvent at the bottom.
     * continue re-tests scriptRunning without that advance, so the case must already have called
     * nextEvent, skipEvent or endRun. return leaves the method; if the case called nextEvent
     * first, scriptRunning stays true and the next row runs on the following updateEvent call.
     */
    public static void updateEvent() {
        while (scriptRunning) {

            // Repaints and sleeps before each row, so even a chain of instant rows repaints
            // between steps.
            MainCanvas.repaintAndSleep(10);
            // Debug output of the row type and index at each step.
            System.out.println("执行脚本事件====" + eventData[currentEvent][0]);
            System.out.println("执行脚本事件=Event_Index===" + currentEvent);
            switch (eventData[currentEvent][0]) {
                // Event 0 switches the game mode. 0 returns to scene 10 and ends the run; 1 starts
                // a map-view section only when its conditions hold; 2 starts a scripted battle;
                // any other value is ignored.
                case 0:
                    currGameMode = eventData[currentEvent][1];
                    System.out.println("currGameMode" + currGameMode);
                    switch (currGameMode) {
                        case 0:
                            System.out.println("11111111111111");
                            BattleManager.refreshCursor(false);
                            BattleManager.saveCells();
                            MainCanvas.setScene(10);
                            endRun();
                            return;
                        case 1:
                            byte flagCount;
                            // Mode-1 layout is [0, 1, sceneFlag, flagCount, pairs..., x0, x1, y0,
                            // y1]. With flagCount 0, the x range is at indices 4-5 and the y range
                            // at 6-7.
                            byte[][] flagConditions = new byte[flagCount = eventData[currentEvent][3]][2];
                            for (int k = 0; k < flagCount; k++) {
                                flagConditions[k][0] = eventData[currentEvent][4 + (k << 1)];
                                flagConditions[k][1] = eventData[currentEvent][5 + (k << 1)];
                            }
                            // Fails when a non-empty flag list does not fully hold or the scene
                            // flag at index 2 is clear. skipToNextMode then searches forward for
                            // the next mode-0 or eligible mode-1 row.
                            if (!allFlagsMatch(flagConditions) && flagCount != 0
                                    || !MainCanvas.isSceneFlagSet(eventData[currentEvent][2])) {
                                skipToNextMode(false);
                                return;
                            }
                            // Subtracts 320 and 180 from the chosen point to get the camera
                            // origin, the same offsets every camera placement in this class uses.
                            // A point at (400, 300) gives origin (80, 120).
                            ScreenLayout.setCamera(RandomUtil.nextInt(
                                    eventData[currentEvent][4 + (flagCount << 1)],
                                    eventData[currentEvent][5 + (flagCount << 1)]) - 320,
                                    RandomUtil.nextInt(
                                            eventData[currentEvent][6 + (flagCount << 1)],
                                            eventData[currentEvent][7 + (flagCount << 1)]) - 180);
                            MainCanvas.setScene(9);
                            // Returns right after nextEvent, so the script stays runnable and
                            // carries on from the next row on the following call.
                            nextEvent();
                            return;
                        case 2:
                            MainCanvas.inBattle = true;
                            // Battle setup: the round count comes from index 2 and the two
                            // scripted enemy levels from indices 3 and 4.
                            BattleScene.rounds = eventData[currentEvent][2];
                            BattleScene.scriptEnemyLevels[0] = eventData[currentEvent][3];
                            BattleScene.scriptEnemyLevels[1] = eventData[currentEvent][4];
                            MainCanvas.startTransition(7);
                            nextEvent();
                            return;
                        default:
                            nextEvent();
                            continue;
                    }
                // Event 1 moves the camera. A 3-byte row [1, scriptId, speed] targets the first
                // object with that script id, or (0, 0) if none matches. A longer row picks a
                // random point from the index pairs 1-2 and 3-4, with the speed at index 5. A
                // speed of 0 or below jumps at once and continues; a positive speed scrolls that
                // many units per tick and waits for updateMapScroll.
                case 1:
                    int x = 0;
                    int y = 0;
                    int distance = 0;
                    byte state = 0;
                    if (eventData[currentEvent].length == 3) {
                        for (byte j = 0; j < ResourceHub.objectCount; j++) {
                            if (ResourceHub.objects[j].getScriptId() == eventData[currentEvent][1]) {
                                x = ResourceHub.objects[j].x;
                                y = ResourceHub.objects[j].y;
                                break;
                            }
                        }
                        state = eventData[currentEvent][2];
                    } else {
                        x = RandomUtil.nextInt(eventData[currentEvent][1],
                                eventData[currentEvent][2]);
                        y = RandomUtil.nextInt(eventData[currentEvent][3],
                                eventData[currentEvent][4]);
                        state = eventData[currentEvent][5];
                    }
                    if (state <= 0) {
                        ScreenLayout.setCamera(x - 320, y - 180);
                        break;
                    } else {
                        startMapScroll(x, y, state, true);
                        endRun();
                        return;
                    }
                // Event 2 shows a popup text. The text is a random index between the values at
                // indices 2 and 3, the display mode comes from index 1, and an optional fifth byte
                // is passed along (0 when absent).
                case 2:
                    toastMessage = toastMessages[RandomUtil.nextInt(eventData[currentEvent][2],
                            eventData[currentEvent][3])];
                    MainCanvas.setPopText(toastMessage, eventData[currentEvent][1],
                            eventData[currentEvent].length > 4 ? eventData[currentEvent][4] : 0);
                    MainCanvas.dirty = true;
                    endRun();
                    return;
                // Event 4 returns to mode 0 and scene 10 after saving the cells, and ends the run.
                case 4:
                    if (currGameMode != 0) {
                        currGameMode = 0;
                    }
                    BattleManager.saveCells();
                    MainCanvas.setScene(10);
                    MainCanvas.dirty = false;
                    endRun();
                    return;
                // Event 5 picks a screen effect by the subtype at index 1. Subtypes 0, 5, 6 and 7
                // are flashes that differ only in the last code passed to setFlash; 1 is a shake
                // whose direction flips when index 4 is non-zero; 2 is a pause; 8 is a black
                // shake. Other subtypes do nothing, and every subtype ends the run.
                case 5:
                    MainCanvas.dirty = true;
                    if (eventData[currentEvent][1] == 0) {
                        MainCanvas.setFlash(eventData[currentEvent][2], eventData[currentEvent][3],
                                eventData[currentEvent][4], (byte) -4);
                    } else if (eventData[currentEvent][1] == 1) {
                        if (eventData[currentEvent][4] == 0) {
                            MainCanvas.setShake(RandomUtil.nextInt(eventData[currentEvent][2],
                                    eventData[currentEvent][3]));
                        } else {
                            MainCanvas.setShake(-RandomUtil.nextInt(eventData[currentEvent][2],
                                    eventData[currentEvent][3]));
                        }
                    } else if (eventData[currentEvent][1] == 2) {
                        MainCanvas.setPause(eventData[currentEvent][2], eventData[currentEvent][3]);
                    } else if (eventData[currentEvent][1] == 5) {
                        MainCanvas.setFlash(eventData[currentEvent][2], eventData[currentEvent][3],
                                eventData[currentEvent][4], (byte) -9);
                    } else if (eventData[currentEvent][1] == 6) {
                        MainCanvas.setFlash(eventData[currentEvent][2], eventData[currentEvent][3],
                                eventData[currentEvent][4], (byte) -10);
                    } else if (eventData[currentEvent][1] == 7) {
                        MainCanvas.setFlash(eventData[currentEvent][2], eventData[currentEvent][3],
                                eventData[currentEvent][4], (byte) -11);
                    } else if (eventData[currentEvent][1] == 8) {
                        MainCanvas.setBlackShake(RandomUtil.nextInt(eventData[currentEvent][2],
                                eventData[currentEvent][3]));
                    }
                    endRun();
                    return;
                case 6:
                    // Event 6: updateFade resumes the script after fadeCount+1 calls. A count of 3
                    // goes 2, 1, 0, -1 and resumes on the fourth call.
                    fadeCount = eventData[currentEvent][1];
                    fading = true;
                    // 淡出效果
                    endRun();
                    return;
                case 7:

                    // Event 7: a count above 1 plays the animation and the script continues at
                    // once; 0 or 1 sets the animation and ends the run.
                    if (eventData[currentEvent][2] > 1) {
                        MainCanvas.playAnimation(eventData[currentEvent][1], eventData[currentEvent][2]);
                    } else {
                        MainCanvas.setAnimation(eventData[currentEvent][1],
                                eventData[currentEvent][2]);
                        MainCanvas.dirty = true;
                        endRun();
                        return;
                    }
                    break;
                case 8:
                    // Event 8 row: [8, tile, world, required progress, x0, x1, y0, y1, facing,
                    // optional level]. The level check applies only to 10-byte rows. If story
                    // progress has reached the value at index 3, the hero is moved and the run
                    // ends; otherwise the row is skipped.
                    if (eventData[currentEvent].length == 10
                            && BattleManager.getLevel(0) < eventData[currentEvent][9]) {
                        UiRenderer.showToast("\u7b49\u7ea7\u4e0d\u8db3\uff01", 12758616);
                        endRun();
                        return;
                    }

                    if (eventData[currentEvent][3] <= MainCanvas.getStoryProgress()) {
                        MainCanvas.worldId = eventData[currentEvent][2];
                        BattleManager.cursorX = RandomUtil.nextInt(eventData[currentEvent][4],
                                eventData[currentEvent][5]);
                        BattleManager.cursorY = RandomUtil.nextInt(eventData[currentEvent][6],
                                eventData[currentEvent][7]);
                        BattleManager.startFacing = eventData[currentEvent][8];
                        System.out.println("Hero.initHeroPx = " + BattleManager.cursorX);
                        System.out.println("Hero.initHeroPy = " + BattleManager.cursorY);
                        MainCanvas.startTransition(7);
                        endRun();
                        return;
                    } else {
                        // 进入下一个
                        nextEvent();
                        continue;
                    }

                case 9:
                    // Event 9 shows the first object whose script id matches, switches its
                    // animation when index 2 is not negative, and waits in updateActorAnimEnd for
                    // that animation to finish.
                    for (int i = 0; i < ResourceHub.objectCount; i++) {
                        if (ResourceHub.objects[i].getScriptId() == eventData[currentEvent][1]) {
                            if (eventData[currentEvent][2] >= 0)
                                ResourceHub.objects[i].setAnimIndex(eventData[currentEvent][2]);
                            ResourceHub.objects[i].setActive(true);
                            startActorAnimWait(i);
                            endRun();
                            return;
                        }
                    }
                    continue;
                case 10: // 10事件是角色移动
                    // Layout: [10, scriptId, x0, x1, y0, y1, anim, speed, cameraMode]. A speed of
                    // 0 or below places the object and continues. Otherwise a per-axis step of
                    // that size, pointing toward the target, goes to startActorMove and the run
                    // waits.
                    for (int i = 0; i < ResourceHub.objectCount; i++) {
                        if (ResourceHub.objects[i].getScriptId() == eventData[currentEvent][1]) {
                            int x1 = RandomUtil.nextInt(eventData[currentEvent][2],
                                    eventData[currentEvent][3]);
                            int y1 = RandomUtil.nextInt(eventData[currentEvent][4],
                                    eventData[currentEvent][5]);
                            if (eventData[currentEvent][6] >= 0)
                                ResourceHub.objects[i].setAnimIndex(eventData[currentEvent][6]);
                            if (eventData[currentEvent][7] <= 0) {
                                ResourceHub.objects[i].setX(x1);
                                ResourceHub.objects[i].setY(y1);
                                if (eventData[currentEvent][8] == 0)
                                    ScreenLayout.setCamera(x1 - 320, y1 - 180);
                                ResourceHub.objects[i].setActive(true);
                                nextEvent();
                                return;
                            } else {
                                // The step signs are fixed here: an object at x 100 heading to 40
                                // at speed 4 gets stepX -4, and one heading from 100 to 160 gets
                                // +4.
                                int stepX = eventData[currentEvent][7];
                                if (ResourceHub.objects[i].x - x1 > 0)
                                    stepX = -eventData[currentEvent][7];
                                int stepY = eventData[currentEvent][7];
                                if (ResourceHub.objects[i].y - y1 > 0)
                                    stepY = -eventData[currentEvent][7];
                                startActorMove(i, x1, y1, stepX, stepY, eventData[currentEvent][8]);
                                endRun();
                                return;
                            }
                        }
                    }
                    continue;
                case 11:
                    // Event 11 jumps to the chosen index, and the shared nextEvent then advances
                    // once more, so [11, 20, 20] runs row 21 next.
                    currentEvent = RandomUtil.nextInt(eventData[currentEvent][1],
                            eventData[currentEvent][2]);
                    break;
                case 12:
                case 16:
                    // Events 12 and 16 move the party to a random target. Index 5 is the step (0
                    // places everyone at once and continues), index 6 the arrival animation, and
                    // index 7 whether the camera scrolls along (0 does). Event 16 keeps formation
                    // spacing; event 12 stacks everyone on the target.
                    startWalk(RandomUtil.nextInt(eventData[currentEvent][1],
                            eventData[currentEvent][2]), RandomUtil.nextInt(
                            eventData[currentEvent][3], eventData[currentEvent][4]),
                            eventData[currentEvent][5], eventData[currentEvent][6],
                            eventData[currentEvent][7],
                            eventData[currentEvent][0] == 16);

                    if (eventData[currentEvent][5] == 0) {
                        break;
                    } else {
                        endRun();
                        return;
                    }
                case 13:
                    // Event 13 shows a speech bubble over the matching object and waits for
                    // cutsceneEnding.
                    for (int i = 0; i < ResourceHub.objectCount; i++) {
                        if (ResourceHub.objects[i].getScriptId() == eventData[currentEvent][1]) {

                            updateBubble(ResourceHub.objects[i], eventData[currentEvent][2], true);
                            endRun();
                            return;
                        }
                    }
                    continue;
                case 15:
                    // Event 15 hides the first matching object and continues.
                    for (int i = 0; i < ResourceHub.objectCount; i++) {
                        if (ResourceHub.objects[i].getScriptId() == eventData[currentEvent][1]) {
                            ResourceHub.objects[i].setActive(false);
                            nextEvent();
                            return;
                        }
                    }
                    continue;
                case 17:
                    // Hero ids are stored in scripts as -(id+1), so a parameter of 2 passes -3.
                    // Events 18, 19, 54 and 56 use the same encoding.
                    BattleManager.addHero((byte) -(eventData[currentEvent][1] + 1));
                    break;
                case 18:
                    BattleManager.removeTeamHero((byte) -(eventData[currentEvent][1] + 1));
                    BattleManager.removeRosterHero((byte) -(eventData[currentEvent][1] + 1));
                    break;
                case 19:
                    // Event 19 gives a reward unless event 43 set an unlock level and the lead
                    // hero has reached it; in that case the row is skipped.
                    if (BattleManager.getLevel(0) >= unlockLevel && unlockLevel != -1) {
                        nextEvent();
                        continue;
                    } else {
                        MainCanvas.giveRewardAndWait((byte) -(eventData[currentEvent][1] + 1),
                                RandomUtil.nextInt(eventData[currentEvent][2],
                                        eventData[currentEvent][3]));
                        MainCanvas.dirty = true;
                        endRun();
                        return;
                    }
                case 20:
                    // Event 20: the value 1 switches to scene 15 and mode 0 without being stored;
                    // any other value becomes MainCanvas.storyProgress.
                    if (eventData[currentEvent][1] == 1) {
                        MainCanvas.setScene(15);
                        currGameMode = 0;
                        endRun();
                        return;
                    }
                    MainCanvas.storyProgress = eventData[currentEvent][1];
                    break;
                case 21:
                    // Event 21 plays a fragment effect either at a random point (rows longer than
                    // 3, which continue at once) or at the first object matching index 1, with the
                    // animation at index 2.
                    if (eventData[currentEvent].length > 3) {
                        showFragments(RandomUtil.nextInt(eventData[currentEvent][1],
                                eventData[currentEvent][2]), RandomUtil.nextInt(
                                eventData[currentEvent][3], eventData[currentEvent][4]),
                                eventData[currentEvent][5]);
                    } else {
                        for (int i = 0; i < ResourceHub.objectCount; i++) {
                            if (ResourceHub.objects[i].getScriptId() == eventData[currentEvent][1]) {
                                showFragments(ResourceHub.objects[i].x,
                                        ResourceHub.objects[i].y, eventData[currentEvent][2]);
                                nextEvent();
                                return;
                            }
                        }
                        continue;
                    }
                    break;
                case 24:
                    // Event 24 marks the id at index 1 as collected when index 2 is 0 and clears
                    // it otherwise. Events 28, 36 and 55 use the same set-on-0 rule for their own
                    // flag sets.
                    if (eventData[currentEvent][2] == 0)
                        MainCanvas.markCollected(eventData[currentEvent][1]);
                    else
                        MainCanvas.clearCollected(eventData[currentEvent][1]);
                    nextEvent();
                    continue;
                case 25:
                    if (!MainCanvas.isFlying) {
                        BattleManager.placeHero();
                    }
                    nextEvent();
                    continue;
                case 26:
                    if (MainCanvas.isFlying) {
                        BattleManager.returnHero();
                    }
                    nextEvent();
                    continue;
                // Types 27 and 100 do nothing here; type-27 rows are applied by applyObjectEvents
                // when the script loads.
                case 27:
                case 100:
                    nextEvent();
                    continue;
                case 28:

                    if (eventData[currentEvent][2] == 0)
                        MainCanvas.setBranchFlag(eventData[currentEvent][1]);
                    else
                        MainCanvas.clearBranchFlag(eventData[currentEvent][1]);
                    nextEvent();
                    continue;
                case 29:
                    // Event 29 offers a choice. Index 1 is the option count, and consecutive texts
                    // start from a random base, so [29, 3, 10, 10] shows texts 10, 11 and 12.
                    // Event 31 later branches on MainCanvas.optionIndex.
                    String options[] = new String[eventData[currentEvent][1]];
                    for (int i = 0; i < eventData[currentEvent][1]; i++) {
                        options[i] = toastMessages[RandomUtil.nextInt(
                                eventData[currentEvent][2], eventData[currentEvent][3]) + i];
                    }
                    MainCanvas.setOption(options);
                    endRun();
                    return;
                case 30:
                    // Event 30 skips the number of rows at index 2 when the branch flag at index 1
                    // is clear. From row 50 with a skip of 3, it continues at row 54 when the flag
                    // is clear and at row 51 when it is set.
                    if (!MainCanvas.isBranchFlagSet(eventData[currentEvent][1])) {
                        currentEvent += eventData[currentEvent][2];
                    }
                    nextEvent();
                    continue;
                case 31:
                    // Event 31 adds the offset stored at index optionIndex+1, then the shared
                    // advance follows. Option 0 at row 40 with offset 5 continues at row 46.
                    currentEvent += eventData[currentEvent][MainCanvas.optionIndex + 1];
                    break;
                // Event 32 returns to mode 0 and scene 10, sets the lead hero's facing to 3, and
                // ends the run.
                case 32:
                    currGameMode = 0;
                    MainCanvas.setScene(10);
                    State.setLeadHeroFacing(3);
                    endRun();
                    return;
                case 33:
                    nextEvent();
                    continue;
                case 34:
                    nextEvent();

                    continue;
                // Event 35 with parameters starts a shake with the level at index 1 and the count
                // at index 2. A count of -1 keeps shaking and lets the script continue; any other
                // count waits for updateShake. A 1-byte row stops a running shake and restores the
                // saved camera x.
                case 35:
                    if (eventData[currentEvent].length > 1) {
                        startShake(eventData[currentEvent][1], eventData[currentEvent][2]);
                        if (eventData[currentEvent][2] == -1) {
                            break;
                        } else {
                            endRun();
                            return;
                        }
                    } else {
                        ScreenLayout.setCameraX(mapTargetX, true);
                        partyShake = false;
                    }
                    break;
                case 36:
                    if (eventData[currentEvent][2] == 0)
                        MainCanvas.setSceneFlag(eventData[currentEvent][1]);
                    else
                        MainCanvas.clearSceneFlag(eventData[currentEvent][1]);
                    nextEvent();

                    continue;
                case 38:

                    endRun();

                    // endRun comes first, so the continue ends the loop.
                    MainCanvas.startTransition(13);
                    continue;
                // Event 39 stops the run without advancing.
                case 39:
                    endRun();
                    continue;
                // Event 40 with 0 restores the scene saved earlier; any other value saves the
                // current scene and starts transition 18.
                case 40:
                    if (eventData[currentEvent][1] == 0) {
                        MainCanvas.setScene(savedScene);
                    } else {
                        savedScene = MainCanvas.curScene;
                        MainCanvas.startTransition(18);
                    }
                    nextEvent();
                    continue;

                case 41:
                    nextEvent();
                    continue;
                case 43:
                    // Threshold later read by event 19.
                    unlockLevel = eventData[currentEvent][1];
                    break;
                // Event 44 fills nextActorIds with one random value per pair starting at index 3
                // (the count is at index 2), then starts a speech wait of index-1 ticks. A wait of
                // -1 continues at once and leaves speechWaiting on until event 45 clears it.
                case 44:

                    nextActorIds = new int[eventData[currentEvent][2]];
                    for (int i = 0; i < nextActorIds.length; i++) {
                        nextActorIds[i] = RandomUtil.nextInt(
                                eventData[currentEvent][3 + (i << 1)],
                                eventData[currentEvent][4 + (i << 1)]);
                    }
                    startSpeechWait(eventData[currentEvent][1]);
                    if (eventData[currentEvent][1] == -1) {
                        break;
                    } else {
                        endRun();
                        return;
                    }
                // Event 45 closes any open speech wait without resuming anything.
                case 45:

                    speechDuration = 0;
                    speechTimer = 0;
                    nextActorIds = null;
                    speechWaiting = false;
                    positionChanged = false;
                    break;
                case 50:
                    // Event 50 sets a hero's level, refills columns 2 and 3 of that hero's current
                    // stats from the final stats, and zeroes the hero's experience; index 2
                    // selects the hero for all four writes.
                    BattleManager.setLevel(eventData[currentEvent][1], eventData[currentEvent][2]);
                    BattleManager.currentStats[eventData[currentEvent][2]][2] = BattleManager.finalStats[eventData[currentEvent][2]][2];
                    BattleManager.currentStats[eventData[currentEvent][2]][3] = BattleManager.finalStats[eventData[currentEvent][2]][3];
                    BattleManager.heroExp[eventData[currentEvent][2]] = 0;
                    break;
                case 51:
                    MainCanvas.setFlash(eventData[currentEvent][1], eventData[currentEvent][2],
                            eventData[currentEvent][3], (byte) -9);
                    MainCanvas.dirty = true;
                    endRun();
                    return;
                case 52:
                    BattleManager.setEquippedCount(eventData[currentEvent][1]);
                    break;
                case 54:
                    // Events 54 and 56 pass the encoded hero id, the value at index 2 and a random
                    // amount from indices 3-4, cast to short.
                    BattleManager.equipItem((byte) (-eventData[currentEvent][1] - 1),
                            eventData[currentEvent][2],
                            (short) RandomUtil.nextInt(eventData[currentEvent][3],
                                    eventData[currentEvent][4]));
                    break;
                case 55:
                    if (eventData[currentEvent][2] == 0)
                        MainCanvas.setEventFlag(eventData[currentEvent][1]);
                    else
                        MainCanvas.clearEventFlag(eventData[currentEvent][1]);
                    nextEvent();
                    continue;
                case 56:
                    BattleManager.unequipItem((byte) (-eventData[currentEvent][1] - 1),
                            eventData[currentEvent][2],
                            (short) RandomUtil.nextInt(eventData[currentEvent][3],
                                    eventData[currentEvent][4]));
                    break;
                case 57:
                    MainCanvas.showBattlePicture();
                    endRun();
                    return;
                // Event 58 sets gameOver, restarts State with the mode from index 1 and starts the
                // next animation; index 2 of 0 continues, otherwise the run waits. Event 59 resets
                // State and clears gameOver.
                case 58:
                    gameOver = true;
                    State.count = 0;
                    State.update();
                    State.mode = eventData[currentEvent][1];
                    MainCanvas.startNextAnimation();
                    if (eventData[currentEvent][2] == 0) {
                        break;
                    }
                    endRun();
                    return;
                case 59:
                    State.reset();
                    gameOver = false;

                    break;
                case 60:
                    // Event 60 forces a held key through keyCodeToActionCode; index 2 of 0
                    // continues, otherwise the run waits.
                    keyForced = true;
                    MainCanvas.heldKeys = keyCodeToActionCode(eventData[currentEvent][1]);
                    if (eventData[currentEvent][2] == 0) {
                        break;
                    }
                    endRun();
                    return;
                case 61:
                    // Event 61 opens a parallel block and runs each row up to the matching 62
                    // once, through a nested updateEvent call. Rows of types 63 to 69 only fill
                    // eventParams, mark themselves waiting and end the run, so their parameters
                    // are copied into the next pending slot. One block holds at most 30 rows.
                    if (pendingEvents == null) {
                        pendingEvents = new int[30][10];
                        pendingEvType = new byte[30];
                    }
                    int blockIndex = currentEvent + 1;
                    while (eventData[blockIndex][0] != 62) {
                        // 同时进行事件
                        currentEvent = blockIndex;
                        eventWaits = false;
                        scriptRunning = true;
                        // The nested call runs while parallelMode is still false, so
                        // markParallelEvent records the wait, and the call returns once that row
                        // ends the run.
                        updateEvent();
                        if (eventWaits) {
                            pendingEvType[pendingCount] = eventData[currentEvent][0];
                            for (byte k = 0; k < 10; k++) {
                                pendingEvents[pendingCount][k] = eventParams[k];
                            }
                        }
                        // A row that did not mark a wait leaves a zero first entry in its freshly
                        // allocated slot, which updateParallelMode treats as finished.
                        pendingEvType[pendingCount] = eventData[currentEvent][0];
                        pendingCount++;
                        blockIndex++;
                    }
                    // Points at the row before the 62, so the shared nextEvent lands on it; case
                    // 62 then starts parallel mode and ends the run.
                    currentEvent = blockIndex - 1;
                    break;
                case 62:
                    startParallelMode();
                    endRun();
                    return;
                case 63:
                    // Type 63 fields: [1] script id, [2] argument for tickAndCheck, [3] and [4]
                    // position, [5] animation, and [6] set to 1 so the first parallel tick places
                    // the object.
                    eventParams[0] = 1;
                    eventParams[1] = eventData[currentEvent][1];
                    eventParams[2] = eventData[currentEvent][2];
                    eventParams[3] = RandomUtil.nextInt(eventData[currentEvent][3],
                            eventData[currentEvent][4]);
                    eventParams[4] = RandomUtil.nextInt(eventData[currentEvent][5],
                            eventData[currentEvent][6]);
                    eventParams[5] = eventData[currentEvent][7];
                    eventParams[6] = 1;
                    markParallelEvent();
                    endRun();
                    return;
                case 64:
                    // Type 64 fields: [1] script id, [2] and [3] target, [4] animation (ignored
                    // when negative), [5] step (0 or below places at once), [6] camera follows
                    // when 0.
                    eventParams[0] = 1;
                    eventParams[1] = eventData[currentEvent][1];
                    eventParams[2] = RandomUtil.nextInt(eventData[currentEvent][2],
                            eventData[currentEvent][3]);
                    eventParams[3] = RandomUtil.nextInt(eventData[currentEvent][4],
                            eventData[currentEvent][5]);
                    eventParams[4] = eventData[currentEvent][6];
                    eventParams[5] = eventData[currentEvent][7];
                    eventParams[6] = eventData[currentEvent][8];
                    markParallelEvent();
                    endRun();
                    return;
                case 65:
                    // Type 65: a row longer than 3 plays a sequence at a random point ([1]=0, [2]
                    // and [3] position, [4] animation); a shorter row plays it at an object
                    // ([1]=1, [2] script id, [3] animation). [5]=1 marks the first tick.
                    if (eventData[currentEvent].length > 3) {
                        eventParams[0] = 1;
                        eventParams[1] = 0;
                        eventParams[2] = RandomUtil.nextInt(eventData[currentEvent][1],
                                eventData[currentEvent][2]);
                        eventParams[3] = RandomUtil.nextInt(eventData[currentEvent][3],
                                eventData[currentEvent][4]);
                        eventParams[4] = eventData[currentEvent][5];
                    } else {
                        eventParams[0] = 1;
                        eventParams[1] = 1;
                        eventParams[2] = eventData[currentEvent][1];
                        eventParams[3] = eventData[currentEvent][2];
                    }
                    eventParams[5] = 1;
                    markParallelEvent();
                    endRun();
                    return;
                case 66:
                    // Type 66 counts [1] ticks down and holds back later slots while it runs.
                    eventParams[0] = 1;
                    eventParams[1] = eventData[currentEvent][1];
                    markParallelEvent();
                    endRun();
                    return;
                case 67:
                    // Type 67 shakes the camera x around its current value; the level and count
                    // are also copied into the shared shake fields that updateParallelModeEvent
                    // reads.
                    eventParams[0] = 1;
                    eventParams[1] = eventData[currentEvent][1];
                    eventParams[2] = eventData[currentEvent][2];
                    partyShakeLevel = eventParams[1];
                    partyShakes = eventParams[2];
                    mapTargetX = ScreenLayout.getCameraX();
                    markParallelEvent();
                    endRun();
                    return;
                case 68:
                    // Type 68 waits [1] ticks of speech time. Entries [2] to [5] below 100 are
                    // counted, and nextActorIds takes palette colours from that many leading
                    // entries, so small values must come first: 3, 8, 200, 200 gives
                    // paletteColors[3] and paletteColors[8].
                    eventParams[0] = 1;
                    eventParams[1] = eventData[currentEvent][1];
                    eventParams[2] = eventData[currentEvent][2];
                    eventParams[3] = eventData[currentEvent][3];
                    eventParams[4] = eventData[currentEvent][4];
                    eventParams[5] = eventData[currentEvent][5];
                    speechDuration = eventParams[1];
                    int validCount = 0;
                    for (int k = 2; k <= 5; k++) {
                        if (eventParams[k] < 100)
                            validCount++;
                    }
                    nextActorIds = new int[validCount];
                    for (int k = 0; k < validCount; k++) {
                        nextActorIds[k] = GameInfo.paletteColors[eventParams[k + 2]];
                    }
                    speechWaiting = true;
                    markParallelEvent();
                    endRun();
                    return;
                case 69:
                    // Type 69 hides the first object whose script id matches [1].
                    eventParams[0] = 1;
                    eventParams[1] = eventData[currentEvent][1];
                    markParallelEvent();
                    endRun();
                    return;
                case 70:
                    // Events 70 to 72 switch a global flag on when index 1 is 0 and off otherwise.
                    if (eventData[currentEvent][1] == 0) {
                        fastMode = true;
                    } else {
                        fastMode = false;
                    }
                    nextEvent();
                    continue;
                case 71:
                    if (eventData[currentEvent][1] == 0) {
                        System.out.println("免费-----------");
                        MainCanvas.freeVersion = true;
                    } else {
                        MainCanvas.freeVersion = false;
                    }
                    nextEvent();
                    continue;
                case 72:
                    if (eventData[currentEvent][1] == 0) {
                        GardenScreen.gardenOpen = true;
                    } else {
                        GardenScreen.gardenOpen = false;
                    }
                    break;
                case 99:
                    // Event 99 gates on a feature: when the feature is off, the run stops on this
                    // row; when it is on, the next row is skipped.
                    if (!MainCanvas.featureON(eventData[currentEvent][1])) {
                        endRun();
                        return;
                    } else {
                        skipEvent();
                        continue;
                    }
                default:
                    break;
            }
            // Shared advance for every case that breaks.
            nextEvent();
        }
    }

    /**
     * Maps script key numbers 0 to 6 to the values stored in MainCanvas.heldKeys; any other number
     * gives the same value as 0.
     */
    private static int keyCodeToActionCode(byte keyCode) {
        switch (keyCode) {
            case 0:
                return 65536;
            case 1:
                return 4096;
            case 2:
                return 8192;
            case 3:
                return 16384;
            case 4:
                return 32768;
            case 5:
                return 131072;
            case 6:
                return 262144;

        }
        return 65536;
    }

    /**
     * Ticks every pending parallel slot while parallelMode is set. Each active slot's type is
     * written into the current row's type byte and its array becomes eventParams, because
     * updateParallelModeEvent switches on that byte and writes through eventParams. Both are
     * restored afterwards, so the script row itself keeps its type.
     */
    public static void updateParallelMode() {
        if (!parallelMode)
            return;

        boolean allDone = true;
        byte savedType = eventData[currentEvent][0];
        int[] savedParams = eventParams;
        for (int i = 0; i < pendingCount; i++) {
            if (pendingEvents[i][0] > 0) { // 不为空事件
                eventData[currentEvent][0] = pendingEvType[i];
                eventParams = pendingEvents[i];
                eventWaits = true;
                allDone = false;
                // An active type-66 slot ends the scan, so slots after a running wait are not
                // ticked until it expires, while slots before it keep running.
                if (pendingEvType[i] == 66) {
                    updateParallelModeEvent(i);
                    break;
                } else {
                    updateParallelModeEvent(i);
                }
            }
        }

        eventData[currentEvent][0] = savedType;
        eventParams = savedParams;
        // allDone stays true only when no slot had a non-zero first entry. The block state, sprite
        // counter and recorded picture indices are then cleared, and the script resumes after the
        // 62 row.
        if (allDone) {
            eventWaits = false;
            parallelMode = false;
            pendingEvents = null;
            pendingEvType = null;
            pendingCount = 0;
            activeCount = 0;
            ResourceHub.spareCount = 0;
            positionChanged = false;
            for (int i = 0; i < unitAnims.length; i++) {
                unitAnims[i] = 0;
            }
            nextEvent();
        }
    }

    /**
     * Advances one pending slot by one tick. Finished effects fall through to the shared clearing
     * at the end, and effects still running return early. During this call eventParams and
     * pendingEvents[eventIndex] are the same array, so either write marks the slot done.
     */
    private static void updateParallelModeEvent(int eventIndex) {
        if (!parallelMode)
            return;

        switch (eventData[currentEvent][0]) {
            case 63: // 演出——出现图片
                for (int j = 0; j < ResourceHub.objectCount; j++) {
                    if (ResourceHub.objects[j].getScriptId() == eventParams[1]) { // 对应图片资源
                        // On the first tick only, records the object index, places and shows the
                        // object, and clears the first-tick marker so later ticks only animate it.
                        if (eventParams[6] == 1) {
                            // 创建图片精灵列表
                            unitAnims[activeCount] = j;
                            ResourceHub.objects[j].place(eventParams[3], eventParams[4],
                                    (byte) eventParams[5]);
                            ResourceHub.objects[j].setActive(true);
                            eventParams[6] = 0;
                            activeCount++;
                            positionChanged = true;
                        }
                        // 播放精灵列表动画
                        if (ResourceHub.objects[j].tickAndCheck(eventParams[2])) {
                            ResourceHub.objects[j].setActive(false);
                            eventParams[0] = 0;
                            pendingEvents[eventIndex][0] = 0;
                        }
                        return;
                    }
                }
                return;
            case 64: // 演出——移动图片
                for (int j = 0; j < ResourceHub.objectCount; j++) {
                    if (ResourceHub.objects[j].getScriptId() == eventParams[1]) {
                        int x1 = eventParams[2];
                        int y1 = eventParams[3];
                        if (eventParams[4] >= 0)
                            ResourceHub.objects[j].setAnimIndex((byte) eventParams[4]);
                        if (eventParams[5] <= 0) {
                            ResourceHub.objects[j].setX(x1);
                            ResourceHub.objects[j].setY(y1);
                            if (eventParams[6] == 0)
                                ScreenLayout.setCamera(x1 - 320, y1 - 180);
                            ResourceHub.objects[j].setActive(true);
                            eventParams[0] = 0;
                            pendingEvents[eventIndex][0] = 0;
                            return;
                        } else {
                            // Step signs are recomputed each tick from the current position, and
                            // each axis snaps to the target once within one step; x going from 10
                            // to 0 at step 4 passes 6, 2, 0.
                            int stepX = eventParams[5];
                            if (ResourceHub.objects[j].x - x1 > 0)
                                stepX = -eventParams[5];
                            int stepY = eventParams[5];
                            if (ResourceHub.objects[j].y - y1 > 0)
                                stepY = -eventParams[5];
                            if (Math.abs(ResourceHub.objects[j].x - x1) <= Math.abs(stepX))
                                ResourceHub.objects[j].setX(x1);
                            else
                                ResourceHub.objects[j].moveX(stepX);

                            if (Math.abs(ResourceHub.objects[j].y - y1) <= Math.abs(stepY))
                                ResourceHub.objects[j].setY(y1);
                            else
                                ResourceHub.objects[j].moveY(stepY);
                            if (eventParams[6] == 0)
                                ScreenLayout.setCamera(ResourceHub.objects[j].x - 320,
                                        ResourceHub.objects[j].y - 180);
                            if (ResourceHub.objects[j].x == x1 && ResourceHub.objects[j].y == y1) {
                                eventParams[0] = 0;
                                pendingEvents[eventIndex][0] = 0;
                                return;
                            }
                            return;
                        }
                    }
                }
                return;
            case 65: // 演出——设置并播放序列
                // Sequences use the shared sprite at the slot's own index, so each pending slot
                // has its own sprite. Point sequences also raise ResourceHub.spareCount on their
                // first tick.
                if (eventParams[1] != 0) {
                    for (int j = 0; j < ResourceHub.objectCount; j++) {
                        if (ResourceHub.objects[j].getScriptId() == eventParams[2]) {
                            if (eventParams[5] == 1) {
                                ResourceHub.sharedSprites[eventIndex].place(
                                        ResourceHub.objects[j].x, ResourceHub.objects[j].y,
                                        (byte) eventParams[3]);
                                ResourceHub.sharedSprites[eventIndex].setActive(true);
                                eventParams[5] = 0;
                            }
                            break;
                        }
                    }
                } else {
                    if (eventParams[5] == 1) {
                        ResourceHub.spareCount++;
                        ResourceHub.sharedSprites[eventIndex].place(
                                eventParams[2], eventParams[3], (byte) eventParams[4]);
                        ResourceHub.sharedSprites[eventIndex].setActive(true);
                        eventParams[5] = 0;
                    }
                }
                // The sequence ticks by 1; when it reports the end, the sprite is hidden and the
                // slot finishes.
                if (ResourceHub.sharedSprites[eventIndex].tickAndCheck(1)) {
                    ResourceHub.sharedSprites[eventIndex].setActive(false);
                } else {
                    return;
                }
                break;
            case 66:
                // Countdown: with [1] at 3, the slot finishes on the third tick.
                eventParams[1]--;
                if (eventParams[1] <= 0) {

                } else {
                    return;
                }
                break;
            case 67: // 演出——震屏
                // Camera x alternates between the base and base+level by the parity of the count.
                // Level 4 with count 3 gives base+4, base, base+4, base, then restores the base
                // and finishes on the fourth tick.
                ScreenLayout.setCameraX(mapTargetX + partyShakeLevel * (partyShakes % 2), false);
                partyShakes--;
                if (partyShakes >= 0) {
                } else {
                    ScreenLayout.setCameraX(mapTargetX, true);
                    break;
                }
                return;
            case 68: // 演出——等待
                // speechTimer is advanced by updateSpeechWait, which type 68 enabled by setting
                // speechWaiting. This slot finishes once the timer exceeds the duration, and never
                // for -1.
                if (speechDuration == -1 || speechTimer <= speechDuration) {
                    return;
                } else {
                    nextActorIds = null;
                    speechWaiting = false;
                    positionChanged = false;
                    speechTimer = 0;
                    break;
                }
            case 69: // 演出——删除图片
                for (int k = 0; k < ResourceHub.objectCount; k++) {
                    if (ResourceHub.objects[k].getScriptId() == eventParams[1]) {
                        ResourceHub.objects[k].setActive(false);
                        break;
                    }
                }
                break;
            default:
                return;
        }
        eventParams[0] = 0;
        pendingEvents[eventIndex][0] = 0;
    }

    /**
     * Scans forward from the row after currentEvent for the next event-0 row. Mode 0 stops there
     * and ends the run. Mode 1 starts its section only if its flag list and scene flag hold;
     * otherwise the scan resumes past it. Other modes are passed over. With no suitable row,
     * currentEvent becomes -1.
     */
    public static void skipToNextMode(boolean placeAtCursor) {
        for (int i = currentEvent + 1; i < eventCount; i++) {
            if (eventData[i][0] == 0) {
                currGameMode = eventData[i][1];
                switch (currGameMode) {
                    case 0:
                        currentEvent = i;
                        BattleManager.refreshCursor(placeAtCursor);
                        MainCanvas.setScene(10);
                        endRun();
                        return;
                    case 1:
                        byte flagCount;
                        byte[][] flagConditions = new byte[flagCount = eventData[i][3]][2];
                        for (int k = 0; k < flagCount; k++) {
                            flagConditions[k][0] = eventData[i][4 + (k << 1)];
                            flagConditions[k][1] = eventData[i][5 + (k << 1)];
                        }
                        if (allFlagsMatch(flagConditions) && MainCanvas.isSceneFlagSet(eventData[i][2])) {
                            // As in updateTriggerMap, a flying hero is recalled before the camera
                            // moves.
                            if (MainCanvas.isFlying) {
                                BattleManager.returnHero();
                            }
                            ScreenLayout.setCamera(RandomUtil.nextInt(
                                    eventData[i][4 + (flagCount << 1)], eventData[i][5 + (flagCount << 1)]) - 320,
                                    RandomUtil.nextInt(eventData[i][6 + (flagCount << 1)],
                                            eventData[i][7 + (flagCount << 1)]) - 180);
                            MainCanvas.setScene(9);
                            MainCanvas.setScene(9);
                            currentEvent = i;
                            nextEvent();
                            return;
                        } else {
                            currentEvent = i;
                            // The recursion continues the scan from row i+1.
                            skipToNextMode(placeAtCursor);
                            return;
                        }
                    default:
                        break;
                }
            }
        }
        currentEvent = -1;
    }

    /**
     * Drops the loaded script and its texts; the message tables read by loadMessages stay loaded.
     */
    public static void dispose() {
        currentEvent = -1;

        textCount = 0;

        toastMessages = null;
        eventCount = 0;
        eventData = null;
    }

    /**
     * Prepares the script for MainCanvas.worldId. The message tables are read once on first use,
     * then /s/e<worldId>.hy replaces the current script (e3.hy for world 3), and type-27 and
     * type-37 rows are applied to objects immediately.
     */
    public static void createMapInfo() {
        if (flagHintDescs == null) {
            loadMessages();
        }
        loadScript("e" + MainCanvas.worldId);
        applyObjectEvents();
    }

    /**
     * Load-time object setup. Type-37 rows [37, flagCount, pairs..., scriptId, x0, x1, y0, y1,
     * anim] show and place objects, and type-27 rows [27, flagCount, pairs..., scriptId] hide
     * them. Each row applies only when all its flags hold, and later rows override earlier ones
     * for the same object.
     */
    private static void applyObjectEvents() {
        for (int i = 0; i < eventCount; i++) {
            if (eventData[i][0] == 37) {
                byte flagCount;
                byte[][] flagConditions = new byte[flagCount = eventData[i][1]][2];
                for (int j = 0; j < flagCount; j++) {
                    flagConditions[j][0] = eventData[i][2 + (j << 1)];
                    flagConditions[j][1] = eventData[i][3 + (j << 1)];
                }
                if (allFlagsMatch(flagConditions)) {
                    applyObjectEvent(i, flagCount << 1, eventData[i][0]);
                }
            } else if (eventData[i][0] == 27) {
                byte flagCount;
                byte flagConditions[][] = new byte[flagCount = eventData[i][1]][2];
                for (int j = 0; j < flagCount; j++) {
                    flagConditions[j][0] = eventData[i][2 + (j << 1)];
                    flagConditions[j][1] = eventData[i][3 + (j << 1)];
                }
                if (allFlagsMatch(flagConditions)) {
                    applyObjectEvent(i, flagCount << 1, eventData[i][0]);
                }
            }
        }
    }

    /**
     * flagBytes is 2*flagCount and shifts every field after the flag pairs. Every object with the
     * matching script id is changed, not just the first one.
     */
    private static void applyObjectEvent(int eventIndex, int flagBytes, int eventType) {
        for (int j = 0; j < ResourceHub.objectCount; j++) {
            if (ResourceHub.objects[j].getScriptId() == eventData[eventIndex][2 + flagBytes]) {
                if (eventType == 37) {
                    ResourceHub.objects[j].setActive(true);
                    ResourceHub.objects[j].place(
                            RandomUtil.nextInt(eventData[eventIndex][3 + flagBytes],
                                    eventData[eventIndex][4 + flagBytes]),
                            RandomUtil.nextInt(eventData[eventIndex][5 + flagBytes],
                                    eventData[eventIndex][6 + flagBytes]), eventData[eventIndex][7 + flagBytes]);
                } else {
                    ResourceHub.objects[j].setActive(false);
                }
            }
        }
    }

    /**
     * Places the shared bubble sprite 25 units left of and 55 units toward smaller y from the
     * actor's position and marks it as showing. waitForEnd makes cutsceneEnding resume the script
     * when the sprite finishes.
     */
    public static void updateBubble(Anchor actor, byte bubbleIndex, boolean waitForEnd) {
        ResourceHub.sharedSprite.place(actor.x - 25, actor.y - 55, bubbleIndex);
        ResourceHub.sharedSprite.setActive(true);
        transition = true;
        waitingNext = waitForEnd;
    }

    /**
     * Ticks the bubble while it is being waited on. It ends when its animation completes or the
     * sprite is no longer visible, and then the script resumes. Returns whether the wait is still
     * open.
     */
    public static boolean cutsceneEnding() {
        if (transition && waitingNext) {
            if (ResourceHub.sharedSprite.tickAndCheck(1)
                    || !ResourceHub.sharedSprite.updateVisible()) {
                ResourceHub.sharedSprite.setActive(false);
                nextEvent();
                transition = false;
                waitingNext = false;
            }
        }
        return waitingNext;
    }

    /**
     * Hides a showing bubble and drops its wait without resuming the script.
     */
    public static void resetPendingTransition() {
        if (transition) {
            ResourceHub.sharedSprite.setActive(false);
            transition = false;
            waitingNext = false;
        }
    }

    /**
     * Uses the shared sprite at ResourceHub.spareCount, so the slot depends on how many point
     * sequences parallel blocks have started; spareCount is reset when a block ends.
     */
    private static void showFragments(int x, int y, byte animIndex) {
        ResourceHub.sharedSprites[ResourceHub.spareCount].place(x, y, animIndex);
        ResourceHub.sharedSprites[ResourceHub.spareCount].setActive(true);
        fragmentsShowing = true;
    }

    /**
     * Ticks the fragment sprite and returns whether it is still showing. It never resumes the
     * script, because event 21 continues on its own.
     */
    public static boolean updateFragmentSprite() {
        if (fragmentsShowing) {
            if (ResourceHub.sharedSprites[ResourceHub.spareCount].tickAndCheck(1) || !ResourceHub.sharedSprites[ResourceHub.spareCount].updateVisible()) {
                ResourceHub.sharedSprites[ResourceHub.spareCount].setActive(false);
                fragmentsShowing = false;
            }
        }
        return fragmentsShowing;
    }

    // 设置角色移动参数
    private static void startActorMove(int actorNo, int targetX, int targetY, int stepX,
                                       int stepY, byte cameraMode) {
        // Stores the move for updateActorMove; the step signs were already chosen by the caller.
        actorIndex = actorNo;
        actorDx = stepX;
        actorDy = stepY;
        moveTargetX = targetX;
        moveTargetY = targetY;
        actorCameraMode = cameraMode;
        actorMoving = true;
    }

    // 角色移动
    public static boolean updateActorMove() {

        // Each axis moves by its fixed step and snaps to the target once within one step; x going
        // from 100 to 90 with step -4 passes 96, 92, 90. Arrival on both axes resumes the script.
        if (actorMoving) {
            if (Math.abs(ResourceHub.objects[actorIndex].x - moveTargetX) <= Math
                    .abs(actorDx))
                ResourceHub.objects[actorIndex].setX(moveTargetX);
            else
                ResourceHub.objects[actorIndex].moveX(actorDx);

            if (Math.abs(ResourceHub.objects[actorIndex].y - moveTargetY) <= Math
                    .abs(actorDy))
                ResourceHub.objects[actorIndex].setY(moveTargetY);
            else
                ResourceHub.objects[actorIndex].moveY(actorDy);

            if (actorCameraMode == 0)
                ScreenLayout.setCamera(ResourceHub.objects[actorIndex].x - 320,
                        ResourceHub.objects[actorIndex].y - 180);

            if (ResourceHub.objects[actorIndex].x == moveTargetX
                    && ResourceHub.objects[actorIndex].y == moveTargetY) {
                nextEvent();
                actorMoving = false;
            }
        }
        return actorMoving;
    }

    // 设置等待序列帧动画结束
    private static void startActorAnimWait(int actorNo) {
        actorIndex = actorNo;
        waitingActor = true;
    }

    // 等待角色动画结束
    public static boolean updateActorAnimEnd() {
        // Resumes the script once tickAndCheck(1) reports that the object's animation has
        // finished.
        if (waitingActor) {
            if (ResourceHub.objects[actorIndex].tickAndCheck(1)) {
                nextEvent();
                waitingActor = false;
            }
        }
        return waitingActor;
    }

    /**
     * Sets up a party walk. Unless flying, each team position j walks to the target plus
     * teamOffsets[teamIds[j]]; with formation offsets and target (200, 100), hero id 1 aims at
     * (177, 100). A step of 0 places everyone at once. Otherwise, speed 0 also starts a camera
     * scroll that does not hold the script, and walking is set so updateWalk drives the move.
     */
    private static void startWalk(int targetX, int targetY, int stepDx, byte aniIndex, byte speed,
                                  boolean isActor) {
        moveTargetX = targetX;
        moveTargetY = targetY;
        arrivalAnim = aniIndex;

        if (!MainCanvas.isFlying) {
            if (isActor) {
                teamOffsets = formationOffsets;
            } else {
                teamOffsets = stackedOffsets;
            }

            if (stepDx == 0) {
                // teamCount is the last team position, so the loop includes it.
                for (int j = 0; j <= BattleManager.teamCount; j++) {
                    // 立即赋值
                    ResourceHub.objects[BattleManager.teamIds[j]].setX(moveTargetX
                            + teamOffsets[BattleManager.teamIds[j]][0]);
                    ResourceHub.objects[BattleManager.teamIds[j]].setY(moveTargetY
                            + teamOffsets[BattleManager.teamIds[j]][1]);
                    ResourceHub.objects[BattleManager.teamIds[j]].setActive(true);
                    if (arrivalAnim > -1) {
                        ResourceHub.objects[BattleManager.teamIds[j]].setAnimIndex(arrivalAnim);
                    } else {
                        ResourceHub.objects[BattleManager.teamIds[j]]
                                .setAnimIndex(formationAnims[BattleManager.teamIds[j]]);
                    }
                }
                if (speed == 0) {
                    ScreenLayout.setCamera(targetX - 320, targetY - 180);
                }
                return;
            }

            if (speed == 0) {
                startMapScroll(targetX, targetY, stepDx, false);
            }

            for (int j = 0; j <= BattleManager.teamCount; j++) {
                actorArrived[j] = false;
                int stepX = moveTargetX + teamOffsets[BattleManager.teamIds[j]][0]
                        - ResourceHub.objects[BattleManager.teamIds[j]].x;
                int stepY = moveTargetY + teamOffsets[BattleManager.teamIds[j]][1]
                        - ResourceHub.objects[BattleManager.teamIds[j]].y;
                // The dominant axis picks the walk animation. Mostly vertical moves use 4 toward
                // smaller y and 5 otherwise; other moves, including ties, use 6 toward smaller x
                // and 7 otherwise. Both axes step by stepDx with their own sign.
                if (Math.abs(stepX) < Math.abs(stepY)) {
                    if (moveTargetX + teamOffsets[BattleManager.teamIds[j]][0] < ResourceHub.objects[BattleManager.teamIds[j]].x) {
                        aniStepXs[j] = -stepDx;
                    } else {
                        aniStepXs[j] = stepDx;
                    }
                    if (moveTargetY + teamOffsets[BattleManager.teamIds[j]][1] < ResourceHub.objects[BattleManager.teamIds[j]].y) {
                        ResourceHub.objects[BattleManager.teamIds[j]].setAnimIndex((byte) 4);
                        aniStepYs[j] = -stepDx;
                    } else {
                        ResourceHub.objects[BattleManager.teamIds[j]].setAnimIndex((byte) 5);
                        aniStepYs[j] = stepDx;
                    }
                } else {
                    if (moveTargetY + teamOffsets[BattleManager.teamIds[j]][1] < ResourceHub.objects[BattleManager.teamIds[j]].y) {
                        aniStepYs[j] = -stepDx;
                    } else {
                        aniStepYs[j] = stepDx;
                    }
                    if (moveTargetX + teamOffsets[BattleManager.teamIds[j]][0] < ResourceHub.objects[BattleManager.teamIds[j]].x) {
                        ResourceHub.objects[BattleManager.teamIds[j]].setAnimIndex((byte) 6);
                        aniStepXs[j] = -stepDx;
                    } else {
                        ResourceHub.objects[BattleManager.teamIds[j]].setAnimIndex((byte) 7);
                        aniStepXs[j] = stepDx;
                    }
                }
            }
        } else {// 表示主角在

            // The flying branch moves only object 0, with no offsets and no animation change.
            teamOffsets = stackedOffsets;
            if (stepDx == 0) {
                // 立即赋值
                ResourceHub.objects[0].setX(moveTargetX);
                ResourceHub.objects[0].setY(moveTargetY);
                ResourceHub.objects[0].setActive(true);
                if (speed == 0) {
                    ScreenLayout.setCamera(targetX - 320, targetY - 180);
                }

                return;
            }
            if (speed == 0) {
                startMapScroll(targetX, targetY, stepDx, false);
            }
            actorArrived[0] = false;
            int dx = targetX - ResourceHub.objects[0].x; // target x 位置偏移量
            int dy = targetY - ResourceHub.objects[0].y;
            if (Math.abs(dx) < Math.abs(dy)) {

                if (targetX < ResourceHub.objects[0].x) {
                    aniStepXs[0] = -stepDx;
                } else {
                    aniStepXs[0] = stepDx;
                }

                if (targetY < ResourceHub.objects[0].y) {
                    aniStepYs[0] = -stepDx;
                } else {
                    aniStepYs[0] = stepDx;
                }

            } else {

                if (targetY < ResourceHub.objects[0].y) {
                    aniStepYs[0] = -stepDx;
                } else {
                    aniStepYs[0] = stepDx;
                }

                if (targetX < ResourceHub.objects[0].x) {
                    aniStepXs[0] = -stepDx;
                } else {
                    aniStepXs[0] = stepDx;
                }
            }
        }
        walking = true;
    }

    /**
     * On each tick, every member not yet arrived steps each axis, or snaps once within one step,
     * and on arrival takes arrivalAnim or its hero's default. The script resumes once allArrived
     * sees every position through teamCount, or, while flying, when object 0 reaches the target.
     * Returns whether the walk is still running.
     */
    public static boolean updateWalk() {

        boolean arriving;
        if (walking) {
            arriving = false;
            if (!MainCanvas.isFlying) {
                for (int i = 0; i <= BattleManager.teamCount; i++) {
                    if (!actorArrived[i]) {
                        if (Math.abs(ResourceHub.objects[BattleManager.teamIds[i]].x
                                - (moveTargetX + teamOffsets[BattleManager.teamIds[i]][0])) <= Math
                                .abs(aniStepXs[i])) {
                            ResourceHub.objects[BattleManager.teamIds[i]].setX(moveTargetX
                                    + teamOffsets[BattleManager.teamIds[i]][0]);
                        } else {
                            ResourceHub.objects[BattleManager.teamIds[i]]
                                    .moveX(aniStepXs[i]);
                        }

                        if (Math.abs(ResourceHub.objects[BattleManager.teamIds[i]].y
                                - (moveTargetY + teamOffsets[BattleManager.teamIds[i]][1])) <= Math
                                .abs(aniStepYs[i])) {
                            ResourceHub.objects[BattleManager.teamIds[i]].setY(moveTargetY
                                    + teamOffsets[BattleManager.teamIds[i]][1]);
                        } else {
                            ResourceHub.objects[BattleManager.teamIds[i]]
                                    .moveY(aniStepYs[i]);
                        }

                        if (ResourceHub.objects[BattleManager.teamIds[i]].x == moveTargetX
                                + teamOffsets[BattleManager.teamIds[i]][0]
                                && ResourceHub.objects[BattleManager.teamIds[i]].y == moveTargetY
                                + teamOffsets[BattleManager.teamIds[i]][1]) {
                            actorArrived[i] = true;
                            if (arrivalAnim > -1) {
                                ResourceHub.objects[BattleManager.teamIds[i]]
                                        .setAnimIndex(arrivalAnim);
                            } else {
                                ResourceHub.objects[BattleManager.teamIds[i]]
                                        .setAnimIndex(formationAnims[BattleManager.teamIds[i]]);
                            }
                        }
                    }
                }
                arriving = allArrived();
                if (arriving) {
                    nextEvent();
                    walking = false;
                }
            } else {

                if (!actorArrived[0]) {
                    if (Math.abs(ResourceHub.objects[0].x - moveTargetX) <= Math
                            .abs(aniStepXs[0])) {
                        ResourceHub.objects[0].setX(moveTargetX);
                    } else {
                        ResourceHub.objects[0].moveX(aniStepXs[0]);
                    }

                    if (Math.abs(ResourceHub.objects[0].y - moveTargetY) <= Math
                            .abs(aniStepYs[0])) {
                        ResourceHub.objects[0].setY(moveTargetY);
                    } else {
                        ResourceHub.objects[0].moveY(aniStepYs[0]);
                    }

                    if (ResourceHub.objects[0].x == moveTargetX) {
                        if (ResourceHub.objects[0].y == moveTargetY) {
                            actorArrived[0] = true;
                            nextEvent();
                            walking = false;
                        }
                    }
                }
            }
        }
        return walking;
    }

    /**
     * Checks positions 0 through teamCount inclusive, matching the loops in startWalk and
     * updateWalk.
     */
    private static boolean allArrived() {
        boolean arriving = true;
        for (int i = 0; i <= BattleManager.teamCount; i++) {
            if (!actorArrived[i]) {
                arriving = false;
                break;
            }
        }
        return arriving;
    }

    /**
     * Turns a world point into a clamped camera origin (subtracting 320 and 180, then applying
     * ScreenLayout.clampX and clampY) and picks per-axis step signs from the current camera.
     * isCamera decides whether arrival resumes the script.
     */
    private static void startMapScroll(int targetX, int targetY, int stepDx, boolean isCamera) {
        targetX -= 320;
        targetX = ScreenLayout.clampX(targetX);
        targetY -= 180;
        targetY = ScreenLayout.clampY(targetY);
        mapTargetX = targetX;
        mapTargetY = targetY;
        mapStepX = stepDx;
        if (mapTargetX - ScreenLayout.getCameraX() < 0) {
            mapStepX = -stepDx;
        }
        mapStepY = stepDx;
        if (mapTargetY - ScreenLayout.getCameraY() < 0) {
            mapStepY = -stepDx;
        }
        waitingMapScroll = isCamera;
        mapScrolling = true;

    }

    // 摄像头移动
    public static boolean updateMapScroll() {

        // Each axis snaps to the target once within one step and otherwise moves by its step;
        // scrolling stops when both axes match.
        if (mapScrolling) {
            if (Math.abs(ScreenLayout.getCameraX() - mapTargetX) <= Math.abs(mapStepX)) {
                ScreenLayout.setCameraX(mapTargetX, true);
            } else {

                ScreenLayout.setCameraX(ScreenLayout.getCameraX() + mapStepX, true);
            }
            if (Math.abs(ScreenLayout.getCameraY() - mapTargetY) <= Math.abs(mapStepY)) {
                ScreenLayout.setCameraY(mapTargetY);
            } else {

                ScreenLayout.setCameraY(ScreenLayout.getCameraY() + mapStepY);
            }

            if (ScreenLayout.getCameraX() == mapTargetX && ScreenLayout.getCameraY() == mapTargetY) {
                if (waitingMapScroll) {
                    nextEvent();
                }
                mapScrolling = false;

            }
        }
        return mapScrolling;
    }

    // 震屏
    private static void startShake(int level, int count) {
        // Saves the current camera x as the base the shake returns to.
        partyShake = true;
        partyShakeLevel = level;
        partyShakes = count;
        mapTargetX = ScreenLayout.getCameraX();
    }

    // A negative count shakes until stopped by event 35
    public static boolean updateShake() {
        // A positive count alternates base+level and base by parity, then restores the base and
        // resumes the script after count+1 ticks. A negative count takes its parity from -count
        // and keeps decreasing, wrapping to -1 at -10000.
        if (partyShake) {
            if (partyShakes < 0) {
                ScreenLayout.setCameraX(mapTargetX + partyShakeLevel * (-partyShakes % 2), false);
                partyShakes--;
                if (partyShakes == -10000) {
                    partyShakes = -1;
                }
            } else {
                ScreenLayout.setCameraX(mapTargetX + partyShakeLevel * (partyShakes % 2), false);
                partyShakes--;
                if (partyShakes < 0) {
                    ScreenLayout.setCameraX(mapTargetX, true);
                    nextEvent();
                    partyShake = false;
                }
            }
        }
        return partyShake;
    }

    /**
     * Sets up the wait polled by updateSpeechWait; the timer keeps its current value.
     */
    private static void startSpeechWait(int duration) {
        speechDuration = duration;
        speechWaiting = true;
    }

    // 等待动画
    public static boolean updateSpeechWait() {
        // The timer only counts while no dialog is open. With duration 30, the wait ends on the
        // 31st counted tick. A duration of -1 never ends it here, and while a parallel block runs,
        // type 68 in updateParallelModeEvent clears the wait instead.
        if (speechWaiting) {
            if (!MainCanvas.dialogOpen) {
                speechTimer++;
            }

            if (speechDuration == -1 || speechTimer <= speechDuration || parallelMode) {

            } else {
                nextActorIds = null;
                speechWaiting = false;
                positionChanged = false;
                speechTimer = 0;
                nextEvent();
            }
        }
        return speechWaiting;
    }

    /**
     * Each tick also advances the fragment sprite and counts the fade down; below 0, the fade
     * state is reset and the script resumes.
     */
    public static boolean updateFade() {
        if (fading) {
            updateFragmentSprite();
            fadeCount--;
            if (fadeCount < 0) {
                resetFadeState();
                nextEvent();
            }
        }
        return fading;
    }

    /**
     * Clears every wait flag polled by the update methods, so none of them will resume the script;
     * speechWaiting, parallelMode and the shake counters keep their values.
     */
    public static void resetEventState() {

        fading = false;
        partyShake = false;
        mapScrolling = false;
        waitingMapScroll = false;
        walking = false;
        actorMoving = false;
        waitingActor = false;
        transition = false;
        fragmentsShowing = false;
        waitingNext = false;
    }

    // ======== 载入游戏剧情文件 ========
    private static void loadMessages() {
        // Reads three message tables from /s/n.hy in a fixed order: flag hint descriptions, unlock
        // hint names, then misc texts. Each table starts with an unsigned byte count (0 to 255)
        // followed by that many modified-UTF-8 strings.
        try {

            String path = new String("/s/");
            // The resource path is absolute, so the class used for the lookup does not change
            // where the file is found.
            DataInputStream dataInputStream =
                    new DataInputStream(path.getClass().getResourceAsStream("/s/n.hy"));
            flagHintDescs = new String[dataInputStream.readUnsignedByte()];
            for (int i = 0; i < flagHintDescs.length; i++) {
                flagHintDescs[i] = dataInputStream.readUTF();
            }
            unlockHintNames = new String[dataInputStream.readUnsignedByte()];
            for (int i = 0; i < unlockHintNames.length; i++) {
                unlockHintNames[i] = dataInputStream.readUTF();
            }
            miscTexts = new String[dataInputStream.readUnsignedByte()];
            for (int i = 0; i < miscTexts.length; i++) {
                miscTexts[i] = dataInputStream.readUTF();
            }
            dataInputStream.close();
            System.gc();
        } catch (IOException e) {

        }
    }

    /**
     * Resets run state, then reads the script file in order: a signed-byte header length and that
     * many header bytes into BattleManager, an int event count, each row as an unsigned-byte
     * length (0 to 255) plus its bytes, and finally an int text count plus UTF strings.
     */
    private static void loadScript(String scriptName) {
        fading = false;

        currentEvent = -1;
        currGameMode = -1;


        String path = "/s/";
        System.out.println("导入脚本===" + path + scriptName + ".hy");
        try {

            DataInputStream dataInputStream =
                    new DataInputStream(scriptName.getClass().getResourceAsStream(
                            path + scriptName + ".hy"));
            BattleManager.scriptHeaderLength = dataInputStream.readByte();
            BattleManager.scriptHeaderBytes = new byte[BattleManager.scriptHeaderLength];
            for (int i = 0; i < BattleManager.scriptHeaderLength; i++) {
                BattleManager.scriptHeaderBytes[i] = dataInputStream.readByte();
            }

            // 事件结构：[类型, 参数1, 参数2, 参数3, 参数4, ...]

            eventCount = dataInputStream.readInt();
            eventData = new byte[eventCount][];
            for (int i = 0; i < eventCount; i++) {
                int len = dataInputStream.readUnsignedByte();
                eventData[i] = new byte[len];
                for (int j = 0; j < len; j++) {
                    eventData[i][j] = dataInputStream.readByte();
                }
            }
            // 对白引用表
            textCount = dataInputStream.readInt();
            toastMessages = new String[textCount];
            for (int i = 0; i < textCount; i++) {
                toastMessages[i] = dataInputStream.readUTF();
            }
            dataInputStream.close();
            System.gc();
        } catch (IOException ex) {

        }

    }

    /**
     * True when every (flagId, value) pair equals MainCanvas.eventFlags[flagId]; empty lists pass.
     * With {(5, 1)} and eventFlags[5] == 1, this returns true while noFlagMatches returns false.
     */
    private static boolean allFlagsMatch(byte flagConditions[][]) {
        if (flagConditions.length == 0)
            return true;
        for (int i = 0; i < flagConditions.length; i++) {
            if (MainCanvas.eventFlags[flagConditions[i][0]] != flagConditions[i][1]) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when no pair matches; an empty list also returns true, which lets type-8 rows in
     * handleTile always teleport.
     */
    private static boolean noFlagMatches(byte flagConditions[][]) {
        for (int i = 0; i < flagConditions.length; i++) {
            if (MainCanvas.eventFlags[flagConditions[i][0]] == flagConditions[i][1]) {
                return false;
            }
        }
        return true;
    }

    // ======== 淡出效果 ========

    private static void resetFadeState() {
        fading = false;// 清除淡出状态
        MainCanvas.backImage = null; // 释放淡出快照
        // Cleared together with the fade so text timing starts from zero afterwards.
        textAnimationTimer = 0;
        MainCanvas.popupCount = 0; // 重置弹窗数量
        MainCanvas.bIsSMSed = false; // 重置 SMS 标记
        MainCanvas.fadeAlpha = 50; // 重置透明度索引
        MainCanvas.isSendSMS = false; // 重置发送状态
    }
}
