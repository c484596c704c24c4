/*
 * Runs the whole game on one thread. run loads every resource, then in each pass of about 50 ms
 * calls update, which dispatches on curScene, and repaints. paint draws the same scene, then the
 * yes/no prompt, the HUD, the toast and the banner. Keys and touches arrive as bits in heldKeys,
 * and consumeKey takes them, so a press acts once. The script engine calls the static callbacks to
 * open dialogues, effects, rewards or pictures, and each one sets a wait that updateScriptWaits
 * clears before calling DeviceInfo.nextEvent. transferGame writes or reads every saved field in
 * one fixed order, for both saveGame and loadGame.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The one canvas: a 50 ms game loop over the scenes (-2 title, 4 text page, 3 yes/no prompt, 5
 * menu, 7 loading, 8 battle, 9 script, 10 free roam, 13/15 script hand-over, 18 temporary),
 * key and touch bits, the script engine's callbacks, the flag stores and the saved game.
 */
public final class MainCanvas extends Canvas implements Runnable {

    /**
     * Bit set built from keyBit. The key callbacks set and clear bits, and consumeKey and
     * clearKeys remove them during update.
     */
    public static int heldKeys = 0;
    /**
     * Goes up once per loop pass, after the repaint; the shake offset and the battle blink read
     * its low bits.
     */
    public static int frameCount = 0;
    /**
     * Scene code from the class comment. update and paintScene switch on it, and any code they
     * don't list falls to the world branch.
     */
    public static int curScene = -2;
    public static boolean menuOpen = false;
    public static boolean confirmShown = false;
    public static boolean overlayShown = false;
    public static boolean partyOnTop = false;
    public static int darkBackground = 0;
    public static boolean dirty = false;
    public static boolean isNewGame = false;
    public static boolean isLoadGame = false;
    public static boolean fullReset = false;
    public static boolean isFlying = false;
    public static boolean inBattle = false;
    public static boolean encounterPending = false;
    public static boolean dialogOpen = false;
    public static boolean freeVersion = false;
    public static boolean isSendSMS = false;
    public static boolean bIsSMSed = false;
    public static boolean redirectOnShortage = true;
    public static boolean redirectAllowed = true;
    public static int fadeAlpha = 50;
    public static int popupCount = 0;
    public static Image backImage = null;
    /**
     * Story progress, set by script event 20; it picks the task text and gates doors and items.
     */
    public static int storyProgress = 0;
    /**
     * Map id loaded by loadMap. newGame sets it to 1, and it is the first value transferGame
     * writes.
     */
    public static int worldId = 1;
    /**
     * Set to worldId each time loadMap runs.
     */
    public static int mapIndex = -1;
    /**
     * Dialog writes the index of the chosen row here when a choice is answered.
     */
    public static int optionIndex = 0;
    public static int slotCount = 128;
    public static long startTime;
    /**
     * The achieved store: triggered objects whose id is set here stay inactive.
     */
    public static byte[] achievedFlags = new byte[128];
    public static long[] unitTimers;
    public static long[] unitStartTimes;
    public static long[] unitEnds;
    public static long[] unitLimits;
    /**
     * One of the four stores cleared by clearStores and saved by transferGame; put ignores indices
     * outside its 128 slots.
     */
    public static byte[] eventFlags = new byte[128];
    /**
     * Marked when a pickup contact (code 64) is taken; isNotCollected reads it back.
     */
    private static byte[] collectedFlags = new byte[128];
    private static byte[] branchFlags = new byte[128];
    private static byte[] sceneFlags = new byte[128];

    /**
     * Set only from the moment updateTransition builds a battle until the battle's release. While
     * it is set, scenes 7 and 8 update and paint nothing but the battle.
     */
    public BattleScene battleView = null;

    private static Image titleImage;
    /**
     * The order matches the switch in updateTitle: 0 new game, 1 load, 2 and 3 text pages, 4 music
     * toggle, and anything else quits.
     */
    private static final String[] titleEntries = {
        "\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u5e2e\u52a9", "\u5173\u4e8e", "\u97f3\u4e50", "\u9000\u51fa"
    };
    private static int titleIndex = 0;
    private static String[] pageLines;
    /**
     * First line shown on scene 4; paint shows at most 14 lines from here.
     */
    private static int pageTop = 0;
    /**
     * Target of the pending transition; 7 means the loading ends in a battle or a map load.
     */
    private static int nextScene = 10;
    /**
     * The scene that was current before loading began; a won script battle returns to it.
     */
    private static int returnScene = 10;
    /**
     * Frames spent in scene 7; the load happens on frame 12, roughly 600 ms at 50 ms a frame.
     */
    private static int transitionTimer = 0;
    private static int tipId = 0;
    /**
     * Last walking direction (0 up, 1 down, 2 left, 3 right, as updatePlayer maps keys). It picks
     * the idle animation and is saved as startFacing.
     */
    private static int facing = 1;
    /**
     * Screen effect of events 5/51: -4, -9, -10, -11 flashes, 1 shake, 2 black shake, 3 pause.
     */
    private static int effectKind = 0;
    /**
     * Frames left of the current effect; when it runs down to zero, the script resumes.
     */
    private static int effectTimer = 0;
    /**
     * Set by giveRewardAndWait; it holds the script until the reward toast is gone.
     */
    private static boolean rewardWait = false;
    /**
     * Whether the per-frame waiters were busy last frame, so player input stays blocked for one
     * more frame.
     */
    private static boolean wasWaiting = false;
    /**
     * While set, the world is covered by BattleScene.backgroundImage until a confirm key or a tap.
     */
    private static boolean pictureShown = false;
    private static String confirmText = "";
    private static int confirmAction = 0;
    private static int confirmArg = 0;
    /**
     * Scene restored when the prompt closes, and painted beneath it in the meantime.
     */
    private static int confirmReturn = 10;

    public MainCanvas() {
        // Full-screen mode drops the title and command areas, so paint covers the whole display.
        setFullScreenMode(true);
    }

    public void run() {
        // Resources are loaded before the first update, which depends on them.
        startUp();
        // The loop lasts while this canvas is the registered one. Replacing Midlet.gameCanvas ends
        // the thread, which then clears GardenScreen.running.
        while (Midlet.gameCanvas == this) {
            long start = System.currentTimeMillis();
            try {
                update();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the time spent in update is subtracted. If update took 12 ms, 38 ms are
            // requested, so a frame lasts 50 ms plus painting.
            repaintAndSleep((int) (50 - (System.currentTimeMillis() - start)));
            frameCount++;
        }
        GardenScreen.running = false;
    }

    static void startUp() {
        ResourceHub.loadTextData();
        ResourceHub.loadImages();
        ResourceHub.loadSprites();
        HudOverlay.hudSheet = ResourceHub.loadImage("/u/hud_lr");
        HudOverlay.sideSheet = ResourceHub.loadImage("/u/hud_ud");
        HudOverlay.buttonImage = ResourceHub.loadImage("/u/btn");
        HudOverlay.buttonPressedImage = ResourceHub.loadImage("/u/btn_p");
        HudOverlay.labelSheet = ResourceHub.loadImage("/u/label");
        titleImage = ResourceHub.loadImage("/u/title");
        PlayerState.loadImages();
        BattleManager.initBaseStats();
        new GardenScreen();
        // Start on the title scene once everything is loaded.
        curScene = -2;
    }

    public static void repaintAndSleep(int ms) {
        MainCanvas canvas = Midlet.gameCanvas;
        if (canvas != null) {
            canvas.repaint();
            // serviceRepaints blocks until paint has run, so each frame is drawn before the thread
            // sleeps.
            canvas.serviceRepaints();
        }
        try {
            // Sleeps at least 5 ms even on a slow frame; for example 50 - 62 = -12 becomes 5.
            Thread.sleep(ms < 5 ? 5 : ms);
        } catch (InterruptedException e) {
        }
    }

    // ===== keys =====

    protected void keyPressed(int keyCode) {
        // Bits are OR-ed in, so several keys can be held at once.
        heldKeys |= keyBit(keyCode);
    }

    protected void keyReleased(int keyCode) {
        // While script event 60 forces a key, releases are ignored, so the injected bit survives
        // until updateWorld clears it.
        if (!DeviceInfo.keyForced) {
            heldKeys &= ~keyBit(keyCode);
        }
    }

    protected void pointerPressed(int x, int y) {
        HudOverlay.setTouch(x, y);
    }

    protected void pointerDragged(int x, int y) {
        HudOverlay.setTouch(x, y);
    }

    protected void pointerReleased(int x, int y) {
        // Lifting the pointer resets all touch state, not only the position.
        HudOverlay.resetAll();
    }

    /**
     * Number key n is bit 1 << n, * is 1024, # is 2048, then LEFT 4096, RIGHT 8192, UP 16384,
     * DOWN 32768, FIRE 65536 and the soft keys 131072 (left) and 262144 (right).
     */
    private int keyBit(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            // Uses the consecutive MIDP codes for digits; key 5 gives 1 << 5 = 32.
            return 1 << (keyCode - KEY_NUM0);
        }
        switch (keyCode) {
            case KEY_STAR:
                return 1024;
            case KEY_POUND:
                return 2048;
            // Raw codes -6 and -7 are taken as the left and right soft keys before game actions
            // are asked for.
            case -6:
                return 131072;
            case -7:
                return 262144;
        }
        // getGameAction throws IllegalArgumentException for a code it doesn't know; that is
        // caught, and such a key sets no bit.
        try {
            switch (getGameAction(keyCode)) {
                case LEFT:
                    return 4096;
                case RIGHT:
                    return 8192;
                case UP:
                    return 16384;
                case DOWN:
                    return 32768;
                case FIRE:
                    return 65536;
            }
        } catch (IllegalArgumentException e) {
        }
        return 0;
    }

    /**
     * True when any bit of the mask is held; only the mask's bits are cleared.
     */
    public static boolean consumeKey(int mask) {
        // Masks combine keys. For example 65568 is FIRE (65536) plus 5 (32): either one matches,
        // and both bits are cleared.
        if ((heldKeys & mask) != 0) {
            heldKeys &= ~mask;
            return true;
        }
        return false;
    }

    public static boolean isKeyPressed(int mask) {
        return (heldKeys & mask) != 0;
    }

    public static boolean anyKeyHeld() {
        return heldKeys != 0;
    }

    public static void clearKeys() {
        heldKeys = 0;
    }

    // ===== frame =====

    void update() {
        switch (curScene) {
            case -2:
                updateTitle();
                break;
            case 3:
                updateConfirm();
                break;
            case 4:
                updateTextPage();
                break;
            case 5:
                PlayerState.update();
                break;
            case 7:
            case 8:
                // During a battle, scene 7 updates the battle just as scene 8 does.
                updateTransition();
                break;
            case 13:
            case 15:
                // Hand-over scenes switch to 9 and resume the script within the same frame.
                setScene(9);
                DeviceInfo.nextEvent();
                break;
            default:
                updateWorld();
                break;
        }
    }

    /**
     * Scenes 9, 10 and 18: the per-frame waiters, the canvas's own script waits, player control
     * in scene 10 when nothing is waiting, then the script engine.
     */
    private static void updateWorld() {
        // Before any map is loaded, the world scenes do nothing.
        if (ResourceHub.objects == null) {
            return;
        }
        // After game over, State.count rises each frame. Past 30 frames, 198688 (left soft key,
        // FIRE, # or 5) either goes back to the title (mode 0) or resumes the script.
        if (DeviceInfo.gameOver) {
            State.update();
            if (State.count > 30 && consumeKey(198688)) {
                if (State.mode == 0) {
                    backToTitle();
                    return;
                }
                DeviceInfo.nextEvent();
            }
        }
        dialogOpen = Dialog.isOpen();
        DeviceInfo.updateParallelMode();
        // The single | does not short-circuit, so every waiter advances each frame even when an
        // earlier one is already busy.
        boolean busy = DeviceInfo.updateWalk() | DeviceInfo.updateMapScroll() | DeviceInfo.updateShake() | DeviceInfo.updateFade()
                | DeviceInfo.updateSpeechWait() | DeviceInfo.updateActorMove() | DeviceInfo.updateActorAnimEnd()
                | DeviceInfo.cutsceneEnding() | DeviceInfo.updateFragmentSprite() | DeviceInfo.parallelMode;
        // A waiter that ends this frame has resumed the script, so last frame's answer counts too.
        boolean waited = busy;
        // Adding last frame's answer keeps the player still for the frame in which a waiter
        // resumed the script.
        busy |= wasWaiting | updateScriptWaits();
        wasWaiting = waited;
        if (DeviceInfo.keyForced) {
            // Script event 60: the injected key acts for one frame, then the script goes on.
            if (curScene == 10) {
                updatePlayer();
            }
            DeviceInfo.keyForced = false;
            clearKeys();
            DeviceInfo.nextEvent();
        } else if (curScene == 10 && !busy && !DeviceInfo.gameOver && !UiRenderer.toastVisible && !UiRenderer.bannerVisible) {
            updatePlayer();
        }
        // The script engine runs every frame, after the waits and after the player.
        DeviceInfo.updateEvent();
    }

    /**
     * True while the dialogue, a screen effect, a reward or the battle picture holds the script,
     * and in the frame that resumes it.
     */
    private static boolean updateScriptWaits() {
        // The dialogue comes first, so no other wait ticks while it is open.
        if (Dialog.isOpen()) {
            Dialog.update();
            return true;
        }
        if (effectTimer > 0) {
            // With the pre-decrement, an effect of 3 frames resumes the script on its third call.
            if (--effectTimer == 0) {
                DeviceInfo.nextEvent();
            }
            return true;
        }
        if (rewardWait) {
            if (!UiRenderer.toastVisible) {
                rewardWait = false;
                DeviceInfo.nextEvent();
            }
            return true;
        }
        if (pictureShown) {
            if (consumeKey(198688) || HudOverlay.isTouchOnScreen()) {
                HudOverlay.resetTouch();
                pictureShown = false;
                DeviceInfo.nextEvent();
            }
            return true;
        }
        return false;
    }

    /**
     * Free roam: the soft keys, the three round keys (0 task, 3 fly, 9 garden), walking through
     * the collision rules, FIRE on what the hero touches, the camera and the monsters.
     */
    private static void updatePlayer() {
        // The lead hero is the object indexed by the first team slot.
        Anchor hero = ResourceHub.objects[BattleManager.teamIds[0]];
        // The left soft key (131072) opens PlayerState page 1, and the right soft key (262144)
        // offers the -6 top-up.
        if (consumeKey(131072)) {
            PlayerState.open(1, false);
            return;
        }
        if (consumeKey(262144)) {
            startTask(-6, false);
            return;
        }
        if (consumeKey(1)) {
            // Key 0 (bit 1) shows the task text indexed by storyProgress; when the table is
            // missing or too short, the text is empty.
            String task = DeviceInfo.flagHintDescs != null && storyProgress < DeviceInfo.flagHintDescs.length ? DeviceInfo.flagHintDescs[storyProgress] : "";
            UiRenderer.showBanner("\u5f53\u524d\u4efb\u52a1", 16776960, task, 16777215);
            return;
        }
        // Key 9 (bit 512) opens PlayerState page 3; key 3 (bit 8) switches between dropHero and
        // placeHero depending on isFlying.
        if (consumeKey(512)) {
            PlayerState.open(3, true);
            return;
        }
        if (consumeKey(8)) {
            if (isFlying) {
                BattleManager.dropHero();
            } else {
                BattleManager.placeHero();
            }
        }
        // Held, not consumed, so walking continues while a key stays down. 16388 is UP or 2, 33024
        // DOWN or 8, 4112 LEFT or 4, 8256 RIGHT or 6; the first match in that order wins.
        int dir = isKeyPressed(16388) ? 0 : isKeyPressed(33024) ? 1 : isKeyPressed(4112) ? 2 : isKeyPressed(8256) ? 3 : -1;
        byte anim;
        if (dir >= 0) {
            facing = dir;
            // Rows 0-3 stand, 4-7 walk and 8-11 fly, by direction. Flying left gives 8 + 2 = 10,
            // whether moving or not.
            anim = (byte) ((isFlying ? 8 : 4) + dir);
        } else {
            anim = (byte) ((isFlying ? 8 : 0) + facing);
        }
        // The animation is set only when it changes, so a running one is not restarted every
        // frame.
        if (!hero.isAnimIndex(anim)) {
            hero.setAnimIndex(anim);
        }
        if (dir >= 0) {
            hero.state = (byte) dir;
            BattleManager.resetUnitAction(hero);
        }
        // Contacts are tested only while FIRE or 5 is held, starting at object index 3. A talk
        // contact consumes the key itself, so at most one talk runs per press.
        if (isKeyPressed(65568)) {
            for (int i = 3; i < ResourceHub.objectCount; i++) {
                int code = CollisionResolver.checkContact(hero, ResourceHub.objects[i]);
                if (code != -1) {
                    handleContact(i, code);
                }
            }
            // Cleared here too, so a press that started no talk does not repeat next frame.
            consumeKey(65568);
        }
        // The camera follows the hero before the monsters move against its new position.
        ScreenLayout.followActor(hero);
        CollisionResolver.updateMonsters(hero);
    }

    /**
     * A contact of the hero: 8 talks (with FIRE) and 32 enters, both running the script block of
     * the object's trigger id; 64 picks the item up once (collectedFlags) and gives it.
     */
    public static void handleContact(int index, int code) {
        Anchor other = ResourceHub.objects[index];
        switch (code) {
            case 8:
                if (consumeKey(65568)) {
                    // The trigger id is cast to a byte before it reaches the script table.
                    DeviceInfo.updateTriggerMap((byte) other.getScriptId());
                }
                break;
            case 32:
                DeviceInfo.updateTriggerMap((byte) other.getEnterTarget());
                break;
            case 64:
                // The pickup is marked before the reward is given.
                markCollected(other.collectedIndex);
                giveReward(other.itemKind, 1);
                break;
        }
    }

    /**
     * Kind 0 is 灵石, kind 1 is 灵气, any other kind is the id of the item given.
     */
    private static void giveReward(int kind, int amount) {
        if (kind == 0) {
            BattleManager.addSoul(amount);
            UiRenderer.showToast("\u83b7\u5f97\u7075\u77f3" + amount, 12758616);
        } else if (kind == 1) {
            PlayerState.energy += amount;
            UiRenderer.showToast("\u83b7\u5f97\u7075\u6c14" + amount, 12758616);
        } else {
            BattleManager.addItem(kind, amount, BattleManager.itemList, 96);
            UiRenderer.showToast("\u83b7\u5f97\u7269\u54c1", 12758616);
        }
    }

    /**
     * The spark of an interactive object turns into 灵气.
     */
    public void addEnergy(int amount) {
        PlayerState.energy += amount;
    }

    // ===== scenes =====

    public static void setScene(int scene) {
        curScene = scene;
    }

    /**
     * Goes through the loading scene 7 to the given scene; for 7 itself the loading ends in a
     * battle when inBattle or encounterPending is set, else in map worldId.
     */
    public static void startTransition(int scene) {
        if (curScene != 7) {
            // Inside the loading scene the earlier return scene is kept, so a chained transition
            // does not record 7 as the place to return to.
            returnScene = curScene;
        }
        nextScene = scene;
        transitionTimer = 0;
        tipId = RandomUtil.nextInt(0, 6);
        curScene = 7;
    }

    private void updateTransition() {
        // While a battle exists, the loading timer is not advanced.
        if (battleView != null) {
            battleView.update();
            if (battleView.isOver()) {
                boolean won = battleView.isWon();
                // Read before inBattle is cleared below; only script battles go back to
                // returnScene.
                boolean scripted = inBattle;
                battleView.release();
                battleView = null;
                inBattle = false;
                if (!won) {
                    // A lost battle ends the game; the script that started it stops here.
                    DeviceInfo.endRun();
                    DeviceInfo.gameOver = true;
                    State.reset();
                    curScene = 10;
                } else if (scripted) {
                    curScene = returnScene;
                } else {
                    curScene = 10;
                }
                clearKeys();
            }
            return;
        }
        // Waits 12 frames in the loading scene before acting.
        if (++transitionTimer < 12) {
            return;
        }
        if (nextScene != 7) {
            curScene = nextScene;
        } else if (inBattle || encounterPending) {
            encounterPending = false;
            // The constructor reads inBattle to choose between script waves and a single wave.
            battleView = new BattleScene();
            // The battle runs as scene 8, whose touch zones and HUD layout carry its controls.
            curScene = 8;
        } else {
            loadMap();
        }
    }

    /**
     * Loads map worldId and places the party at cursorX/cursorY facing startFacing, then lets
     * the map's opening script start.
     */
    private static void loadMap() {
        // The old level and its event state go first, then the world, layout, objects and map info
        // load in that order before the party is placed.
        ResourceHub.unloadLevel();
        DeviceInfo.resetEventState();
        Dialog.close();
        mapIndex = worldId;
        isFlying = false;
        ResourceHub.loadWorld();
        ResourceHub.loadScreenLayout();
        ResourceHub.initObjects();
        ResourceHub.loadMapInfo();
        BattleManager.refreshCursor(true);
        facing = BattleManager.startFacing;
        ResourceHub.extraSprite.setActive(true);
        setScene(10);
        clearKeys();
        DeviceInfo.updateMapInfo();
        DeviceInfo.updateEvent();
        // The music is stopped before currentTrack, as set by the new map, is played.
        ResourceHub.stopMusicIfPlaying();
        ResourceHub.playTrack(ResourceHub.currentTrack);
    }

    private static void newGame() {
        isNewGame = true;
        isLoadGame = false;
        // The stores are cleared before initBattle and afterStats rebuild the heroes.
        clearStores();
        BattleManager.initBattle();
        afterStats();
        worldId = 1;
        // A new game starts at 64,64 facing 1 (down) on map 1.
        BattleManager.cursorX = 64;
        BattleManager.cursorY = 64;
        BattleManager.startFacing = 1;
        startTransition(7);
    }

    private static void clearStores() {
        // The loop bound of 128 matches the length of each of the four stores; achievedFlags is
        // not cleared here.
        for (int i = 0; i < 128; i++) {
            eventFlags[i] = 0;
            collectedFlags[i] = 0;
            branchFlags[i] = 0;
            sceneFlags[i] = 0;
        }
        storyProgress = 0;
        GardenScreen.gardenOpen = true;
        DeviceInfo.gameOver = false;
        State.reset();
    }

    /**
     * The treasure step decides the hero's skill tiers; the buffs follow the inlays.
     */
    private static void afterStats() {
        MenuScreen.applyChoice(MenuScreen.resultIndex, true);
        for (int i = 0; i < 6; i++) {
            BattleScene.computeUnitBuffs(i);
        }
        GardenScreen.timersActive = true;
    }

    public static void backToTitle() {
        ResourceHub.stopMusicIfPlaying();
        ResourceHub.unloadAll();
        GardenScreen.timersActive = false;
        DeviceInfo.gameOver = false;
        isFlying = false;
        menuOpen = false;
        curScene = -2;
        clearKeys();
    }

    // ===== title, text pages, yes/no prompt =====

    private static void updateTitle() {
        // While a toast is up, for example the no-save notice, the title ignores keys.
        if (UiRenderer.toastVisible) {
            return;
        }
        if (!menuOpen) {
            // 196640 is the left soft key, FIRE or 5. Before the menu opens, the right soft key
            // quits; inside the menu it closes the menu.
            if (consumeKey(196640)) {
                menuOpen = true;
            } else if (consumeKey(262144)) {
                Midlet.instance.destroyApp(true);
            }
            return;
        }
        if (consumeKey(16388)) {
            // Wraps around; from entry 0, UP gives (0 + 6 - 1) % 6 = 5.
            titleIndex = (titleIndex + titleEntries.length - 1) % titleEntries.length;
        } else if (consumeKey(33024)) {
            titleIndex = (titleIndex + 1) % titleEntries.length;
        } else if (consumeKey(262144)) {
            menuOpen = false;
        } else if (consumeKey(196640)) {
            switch (titleIndex) {
                case 0:
                    newGame();
                    break;
                case 1:
                    if (!loadGame()) {
                        UiRenderer.showToast("\u6ca1\u6709\u5b58\u6863", 12758616);
                    }
                    break;
                case 2:
                case 3:
                    pageLines = titleIndex == 2 ? GameInfo.introTexts : GameInfo.creditTexts;
                    pageTop = 0;
                    curScene = 4;
                    break;
                case 4:
                    toggleMusic();
                    break;
                default:
                    Midlet.instance.destroyApp(true);
                    break;
            }
        }
    }

    public static void toggleMusic() {
        // Music switches between volume 0 and 5; turning it on replays currentTrack.
        if (ResourceHub.volumeLevel == 0) {
            ResourceHub.volumeLevel = 5;
            ResourceHub.playTrack(ResourceHub.currentTrack);
        } else {
            ResourceHub.stopMusicIfPlaying();
            ResourceHub.volumeLevel = 0;
        }
    }

    private static void updateTextPage() {
        if (consumeKey(16388)) {
            if (pageTop > 0) {
                pageTop--;
            }
        } else if (consumeKey(33024)) {
            // Scrolling stops when the last line reaches the top of the page.
            if (pageTop < pageLines.length - 1) {
                pageTop++;
            }
        } else if (consumeKey(458784)) {
            curScene = -2;
        }
    }

    /**
     * Opens the yes/no prompt of scene 3 over the current scene; action 1 unlocks a garden plot,
     * action 2 asks the billing service for the offer in arg.
     */
    public static void confirm(String text, int action, int arg) {
        confirmText = text;
        confirmAction = action;
        confirmArg = arg;
        confirmReturn = curScene;
        confirmShown = true;
        curScene = 3;
        clearKeys();
    }

    private static void updateConfirm() {
        // yes is tested first, and || skips the second test, so with both keys held the right soft
        // bit stays set.
        boolean yes = consumeKey(196640);
        if (yes || consumeKey(262144)) {
            confirmShown = false;
            curScene = confirmReturn;
            // Action 1 receives the answer either way; any other action acts only on yes.
            if (confirmAction == 1) {
                PlayerState.unlockPlot(yes);
            } else if (yes) {
                UiRenderer.showToast(Billing.purchase(confirmArg) ? "\u8d2d\u4e70\u6210\u529f" : "\u8d2d\u4e70\u672a\u6210\u529f", 12758616);
            }
        }
    }

    /**
     * Offers a top-up: -6 for 灵石 (also the shop of the right soft key), -12 for 灵气.
     */
    public static void startTask(int offer, boolean shortage) {
        // Any offer other than -12 gets the 灵石 text.
        confirm(offer == -12 ? "\u8d2d\u4e70\u7075\u6c14\uff1f" : "\u8d2d\u4e70\u7075\u77f3\uff1f", 2, offer);
    }

    /**
     * A feature that was not bought stops its script (event 99) and hands control back to free
     * play with a notice.
     */
    public static boolean featureON(int feature) {
        if (Billing.isPaid(feature)) {
            return true;
        }
        UiRenderer.showToast("\u6b64\u529f\u80fd\u9700\u8981\u8d2d\u4e70", 12758616);
        setScene(10);
        return false;
    }

    // ===== script callbacks =====

    public static void setPopText(String text, byte speaker, int position) {
        // The speaker byte becomes Dialog's index into heroNames.
        Dialog.show(text, speaker);
    }

    public static void setOption(String[] options) {
        Dialog.showOptions(options);
    }

    public static void setFlash(int frames, int unused1, int unused2, byte kind) {
        startEffect(kind, frames);
    }

    public static void setShake(int frames) {
        startEffect(1, frames);
    }

    public static void setBlackShake(int frames) {
        startEffect(2, frames);
    }

    public static void setPause(int fromFrames, int toFrames) {
        // The pause lasts a random number of frames between the two bounds.
        startEffect(3, RandomUtil.nextInt(fromFrames, toFrames));
    }

    private static void startEffect(int kind, int frames) {
        effectKind = kind;
        // Negative lengths are made positive and zero becomes 1, so every effect lasts at least
        // one frame and always resumes the script; -8 gives 8.
        effectTimer = frames < 0 ? -frames : frames;
        if (effectTimer == 0) {
            effectTimer = 1;
        }
    }

    /**
     * Shows bubble animation anim over the lead hero and waits until it has played once.
     */
    public static void setAnimation(int anim, int count) {
        DeviceInfo.updateBubble(ResourceHub.objects[BattleManager.teamIds[0]], (byte) anim, true);
    }

    public static void playAnimation(int anim, int count) {
        DeviceInfo.updateBubble(ResourceHub.objects[BattleManager.teamIds[0]], (byte) anim, false);
    }

    public static void giveRewardAndWait(byte kind, int amount) {
        giveReward(kind, amount);
        // Set after the toast is shown, so the wait ends when that toast closes.
        rewardWait = true;
    }

    public static void showBattlePicture() {
        pictureShown = true;
        // Keys are cleared so a key already held does not close the picture at once.
        clearKeys();
    }

    public static void startNextAnimation() {
        clearKeys();
    }

    public static int getStoryProgress() {
        return storyProgress;
    }

    // ===== flag stores =====

    private static boolean isSet(byte[] store, int index) {
        // An index out of range reads as unset; for example -1 gives false.
        return index >= 0 && index < store.length && store[index] != 0;
    }

    private static void put(byte[] store, int index, int value) {
        // Writes out of range are dropped without an error.
        if (index >= 0 && index < store.length) {
            store[index] = (byte) value;
        }
    }

    public static void setEventFlag(int index) {
        put(eventFlags, index, 1);
    }

    public static void clearEventFlag(int index) {
        put(eventFlags, index, 0);
    }

    public static void markCollected(int index) {
        put(collectedFlags, index, 1);
    }

    public static void clearCollected(int index) {
        put(collectedFlags, index, 0);
    }

    public static boolean isNotCollected(int index) {
        return !isSet(collectedFlags, index);
    }

    public static void setBranchFlag(int index) {
        put(branchFlags, index, 1);
    }

    public static void clearBranchFlag(int index) {
        put(branchFlags, index, 0);
    }

    public static boolean isBranchFlagSet(int index) {
        return isSet(branchFlags, index);
    }

    public static void setSceneFlag(int index) {
        put(sceneFlags, index, 1);
    }

    public static void clearSceneFlag(int index) {
        put(sceneFlags, index, 0);
    }

    public static boolean isSceneFlagSet(int index) {
        return isSet(sceneFlags, index);
    }

    public static void markAchieved(int index) {
        put(achievedFlags, index, 1);
    }

    public static boolean isAchieved(int index) {
        return isSet(achievedFlags, index);
    }

    // ===== saved game (MIDP record store) =====

    private static DataInputStream saveIn;
    private static DataOutputStream saveOut;

    /**
     * The direction follows saveOut: when it is set the value is written and returned unchanged,
     * otherwise a value is read. Exactly one of saveIn and saveOut must be set.
     */
    private static int io(int value) throws IOException {
        if (saveOut != null) {
            saveOut.writeInt(value);
            return value;
        }
        return saveIn.readInt();
    }

    private static long io(long value) throws IOException {
        if (saveOut != null) {
            saveOut.writeLong(value);
            return value;
        }
        return saveIn.readLong();
    }

    private static void io(byte[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            // Each byte is stored as a four-byte int and cast back on read.
            values[i] = (byte) io(values[i]);
        }
    }

    /**
     * Lengths are not stored, so on read the arrays must already have the shape they had when
     * saved.
     */
    private static void io(short[][] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < values[i].length; j++) {
                values[i][j] = (short) io(values[i][j]);
            }
        }
    }

    private static void io(int[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            values[i] = io(values[i]);
        }
    }

    /**
     * Writes (saveOut set) or reads (saveIn set) the whole game in one order: map and position,
     * progress, money, treasure step, flag stores, heroes, party, items, inlays and garden.
     */
    private static void transferGame() throws IOException {
        worldId = io(worldId);
        // On save, the position comes from the lead hero's object, so the map reopens where the
        // hero stands.
        if (saveOut != null) {
            Anchor hero = ResourceHub.objects[BattleManager.teamIds[0]];
            BattleManager.cursorX = hero.x;
            BattleManager.cursorY = hero.y;
            BattleManager.startFacing = (byte) facing;
        }
        BattleManager.cursorX = io(BattleManager.cursorX);
        BattleManager.cursorY = io(BattleManager.cursorY);
        BattleManager.startFacing = (byte) io(BattleManager.startFacing);
        storyProgress = io(storyProgress);
        DeviceInfo.unlockLevel = (short) io(DeviceInfo.unlockLevel);
        MenuScreen.resultIndex = io(MenuScreen.resultIndex);
        // The 灵石 count goes through its getter and setter.
        BattleManager.setSoul(io(BattleManager.getSoul()));
        PlayerState.energy = io(PlayerState.energy);
        // The boolean is stored as 1 or 0.
        GardenScreen.gardenOpen = io(GardenScreen.gardenOpen ? 1 : 0) == 1;
        io(eventFlags);
        io(collectedFlags);
        io(branchFlags);
        io(sceneFlags);
        io(achievedFlags);
        io(BattleManager.heroLevels);
        io(BattleManager.heroExp);
        io(BattleManager.baseStats);
        io(BattleManager.currentStats);
        io(PlayerState.hpBonus);
        io(PlayerState.mpBonus);
        io(PlayerState.atkBonus);
        io(PlayerState.defBonus);
        io(PlayerState.magBonus);
        io(PlayerState.spdBonus);
        io(BattleManager.teamIds);
        BattleManager.teamCount = (byte) io(BattleManager.teamCount);
        io(BattleManager.rosterIds);
        BattleManager.rosterCount = (byte) io(BattleManager.rosterCount);
        io(BattleManager.equipIds);
        io(BattleManager.itemList);
        // Each plot is stored as six ints.
        for (int i = 0; i < GardenScreen.plots.length; i++) {
            for (int j = 0; j < 6; j++) {
                GardenScreen.plots[i][j] = io(GardenScreen.plots[i][j]);
            }
        }
    }

    /**
     * Replaces the one saved game; false when the store cannot be written.
     */
    public static boolean saveGame() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            saveOut = new DataOutputStream(bytes);
            transferGame();
            saveOut.flush();
            byte[] data = bytes.toByteArray();
            // Opening with create true makes the store if it is absent. The first save adds the
            // record, which takes id 1 in a new store, and later saves overwrite record 1.
            RecordStore store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Cleared in every case, so the next io call cannot write into a stale stream.
            saveOut = null;
        }
    }

    /**
     * Restores the saved game, then initBattle's load branch and the map; false with no save.
     */
    public static boolean loadGame() {
        try {
            RecordStore store = RecordStore.openRecordStore("save", true);
            // An empty or newly created store means there is no save.
            if (store.getNumRecords() == 0) {
                store.closeRecordStore();
                return false;
            }
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            saveIn = new DataInputStream(new ByteArrayInputStream(data));
            isNewGame = false;
            isLoadGame = true;
            // clearStores also resets gameOver and State, which are not in the save; the values
            // that are saved are then read over it.
            clearStores();
            transferGame();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Cleared whether or not the read succeeded.
            saveIn = null;
        }
        // The stats, buffs and map are rebuilt only after a complete read.
        BattleManager.initBattle();
        afterStats();
        startTransition(7);
        return true;
    }

    // ===== painting =====

    protected void paint(Graphics g) {
        UiRenderer.resetClip(g);
        // While the prompt is open, the scene beneath it is the one painted.
        paintScene(g, curScene == 3 ? confirmReturn : curScene);
        if (curScene == 3) {
            UiRenderer.drawFramedPanel(g, 170, 140, 300, 80, 6, 280412, 276549, 2867654);
            UiRenderer.resetClip(g);
            UiRenderer.drawText(g, confirmText, 320, 170, 17, 16777215);
            UiRenderer.drawFooterTexts(g, "\u786e\u5b9a", "\u53d6\u6d88", 16777215);
        }
        // The HUD, toast and banner are drawn last, so they appear over every scene.
        HudOverlay.draw(g);
        UiRenderer.renderToast(g);
        UiRenderer.renderBanner(g);
    }

    private void paintScene(Graphics g, int scene) {
        switch (scene) {
            case -2:
                paintTitle(g);
                break;
            case 4:
                UiRenderer.fillScreen(g, 0);
                // Shows up to 14 lines starting at pageTop.
                for (int i = pageTop; i < pageLines.length && i - pageTop < 14; i++) {
                    UiRenderer.drawText(g, pageLines[i], 320, 10 + (i - pageTop) * GameInfo.lineSpacing, 17, 16777215);
                }
                break;
            case 5:
                PlayerState.paint(g);
                break;
            case 7:
            case 8:
                if (battleView != null) {
                    battleView.paint(g);
                } else {
                    UiRenderer.fillScreen(g, 0);
                    UiRenderer.drawText(g, "\u8f7d\u5165\u4e2d\u2026", 320, 160, 17, 16777215);
                    UiRenderer.drawText(g, GameInfo.getTip(tipId), 320, 200, 17, 15720448);
                }
                break;
            default:
                paintWorld(g);
                break;
        }
    }

    private static void paintTitle(Graphics g) {
        if (titleImage != null) {
            g.drawImage(titleImage, 0, 0, 20);
        } else {
            UiRenderer.fillScreen(g, 0);
        }
        UiRenderer.updateSparkles(g);
        if (!menuOpen) {
            UiRenderer.drawFooterTexts(g, "\u5f00\u59cb", "\u9000\u51fa", 16777215);
            return;
        }
        for (int i = 0; i < titleEntries.length; i++) {
            String entry = titleEntries[i];
            // Entry 4 shows an on or off suffix depending on the current volume.
            if (i == 4) {
                entry += ResourceHub.volumeLevel == 0 ? "\uff1a\u5173" : "\uff1a\u5f00";
            }
            if (i == titleIndex) {
                UiRenderer.drawStyledBox(g, 250, 96 + i * 30, 140, 26, 6);
            }
            UiRenderer.drawText(g, entry, 320, 100 + i * 30, 17, 16777215);
        }
    }

    private static void paintWorld(Graphics g) {
        if (ResourceHub.objects == null) {
            UiRenderer.fillScreen(g, 0);
            return;
        }
        // Kinds 1 and 2 shift the world by +4 or -4 pixels on alternate frames. The translation is
        // undone before the overlays, so they stay still.
        int shake = effectTimer > 0 && (effectKind == 1 || effectKind == 2) ? (frameCount % 2 == 0 ? 4 : -4) : 0;
        g.translate(shake, 0);
        ScreenLayout.draw(g, ScreenLayout.getCameraX(), ScreenLayout.getCameraY());
        RandomUtil.sortVisible(ResourceHub.objectSlots);
        partyOnTop = isFlying;
        UiRenderer.renderWorld(g);
        UiRenderer.updateEffects(g);
        g.translate(-shake, 0);
        // Negative kinds flash at alpha 160, white for -4 and black for the others; kind 2 darkens
        // further, to 200.
        if (effectTimer > 0 && effectKind < 0) {
            UiRenderer.drawFade(g, effectKind == -4 ? 16777215 : 0, 160);
        } else if (effectTimer > 0 && effectKind == 2) {
            UiRenderer.drawFade(g, 0, 200);
        }
        if (DeviceInfo.fading) {
            // Alpha falls by 8 per count; at a count of 10 it is 255 - 80 = 175, and it reaches 0
            // after 32 counts.
            UiRenderer.drawFade(g, 0, RandomUtil.clamp(255 - DeviceInfo.fadeCount * 8, 0, 255));
        }
        if (pictureShown && BattleScene.backgroundImage != null) {
            UiRenderer.resetClip(g);
            g.drawImage(BattleScene.backgroundImage, 0, 0, 20);
        }
        if (DeviceInfo.gameOver) {
            // The game-over veil darkens by 8 per frame of State.count and is fully dark at 32.
            UiRenderer.drawFade(g, 0, RandomUtil.clamp(State.count * 8, 0, 255));
            if (State.mode == 0) {
                UiRenderer.drawText(g, "\u6e38\u620f\u7ed3\u675f", 320, 170, 17, 16711680);
            }
        }
        // The dialogue is drawn last in the world, above the picture and the veil.
        Dialog.draw(g);
    }
}
