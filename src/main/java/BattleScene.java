import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle tables read by BattleManager, and (as an instance) the turn-based battle view the canvas
 * creates when a battle starts.
 */
public final class BattleScene {

    // ===== 战斗参数（由脚本/碰撞设置） =====
    public static int baseLevel;
    public static Image backgroundImage;
    public static int rounds;
    /**
     * The constructor reads these as unsigned, so a stored byte of -56 means level 200.
     */
    public static byte[] scriptEnemyLevels = new byte[2];
    /** Per hero, the summed stone bonus of each of the eight stats; filled by computeUnitBuffs. */
    public static short[][] unitBuffs = new short[6][8];

    // ===== 成长表：属性 = (a·n² + b·n + c) / d，n = 等级 - 1 =====
    public static final int termIndexSquare = 0;
    /**
     * These index the four columns of each growth row below, so {0, 30, 400, 10} reads a = 0, b =
     * 30, c = 400, d = 10, and attack at level 1 is 400 / 10 = 40.
     */
    public static final int termIndexLinear = 1;
    public static final int termIndexConst = 2;
    public static final int termIndexDivisor = 3;

    /** Read by computeStat for stat 0 (attack); one row per hero. */
    public static int[][] attackGrowth = heroRows(0, 30, 400, 10);
    /** Stat 1 (defence). */
    public static int[][] defenseGrowth = heroRows(0, 15, 200, 10);
    /** Read for stat 2 (HP). Level 1 gives 60, level 50 gives 790. */
    public static int[][] hpGrowth = heroRows(1, 100, 600, 10);
    /** Read for stat 3 (MP). */
    public static int[][] mpGrowth = heroRows(0, 40, 1000, 10);
    /** Experience needed for the next level; only row 0 is read, by expForLevel. */
    public static int[][] expGrowth = {{2, 20, 100, 1}};
    /** Bands of ten levels; rows 0 to 3 add to stats 0 to 3, row 4 to the experience need. */
    public static int[][] levelBonus = new int[5][11];

    // ===== 实例：战斗画面 =====
    private static final int KEY_LEFT = 4112, KEY_RIGHT = 8256, KEY_UP = 16388, KEY_DOWN = 33024;
    /** FIRE, the left soft key and 5. */
    private static final int KEY_FIRE = 196640;
    private static final int TEXT_COLOR = 12758616;
    /**
     * Command and enemy phases alternate until a win, which passes through REWARD. DONE follows a
     * loss, a closed reward, or release.
     */
    private static final int PHASE_COMMAND = 0, PHASE_ENEMY = 1, PHASE_REWARD = 2, PHASE_DONE = 3;
    /** Frames a damage number stays up, and frames between two enemy attacks. */
    private static final int POPUP_FRAMES = 16, ENEMY_DELAY = 12;

    private byte[] party = new byte[3];    // 出战英雄ID，按队伍顺序
    private int partyCount;
    /**
     * Every wave reuses these two levels. spawnWave refills HP from them, and paint divides by the
     * same 100 + 60·level for the bar.
     */
    private int[] enemyLevel = new int[2];
    private int[] enemyHp = new int[2];
    /**
     * wave counts from 0, and the header shows wave + 1 of waveCount.
     */
    private int wave, waveCount, totalExp;
    private int phase;
    private int actor;                     // party 下标
    private int[] commands = new int[4];   // -1 = 攻击，其余为 levelTable 行
    private int commandCount, cursor;
    private int target;                    // 敌人下标
    private int enemyTurn, timer;
    /** Slots 0 to 2 are party members, 3 and 4 the enemies; a timer of 0 hides the number. */
    private int[] popupValue = new int[5];
    private int[] popupTimer = new int[5];
    private int[] popupColor = new int[5];
    private boolean won;

    /**
     * Each hero gets a fresh array, so changing one hero's row leaves the other five alone.
     */
    private static int[][] heroRows(int a, int b, int c, int d) {
        int[][] rows = new int[6][];
        for (int i = 0; i < 6; ++i) {
            rows[i] = new int[] {a, b, c, d};
        }
        return rows;
    }

    /**
     * Sums the stones inlaid in the hero's six slots per stat. A stone whose column 8 is non-zero
     * counts column 8 (its flat part); otherwise column 7 is the flat bonus.
     */
    public static void computeUnitBuffs(int hero) {
        // Cleared first so that a second call after an inlay change replaces the sums instead of
        // adding to them.
        for (int s = 0; s < 8; ++s) {
            unitBuffs[hero][s] = 0;
        }
        for (int k = 0; k < 6; ++k) {
            int id = BattleManager.equipIds[hero][k];
            // A negative id is an empty slot. Column 6 of the stone is the stat index, 0 to 7.
            if (id >= 0) {
                short[] row = BattleManager.itemData[0][id];
                unitBuffs[hero][row[6]] += row[8] != 0 ? row[8] : row[7];
            }
        }
    }

    /** At least 1 point, e.g. 100 attack at 150% against 40 defence gives 130. */
    public static int damage(int attack, int defence, int percent) {
        int d = attack * percent / 100 - defence / 2;
        return d < 1 ? 1 : d;
    }

    /** Script battles bring `rounds` waves of the two script levels; a caught monster one wave. */
    public BattleScene() {
        // Slots holding -1 are skipped, so party stays packed from index 0 and partyCount can be
        // below 3.
        for (int i = 0; i <= BattleManager.teamCount && i < 3; ++i) {
            if (BattleManager.teamIds[i] != -1) {
                party[partyCount++] = BattleManager.teamIds[i];
            }
        }
        if (MainCanvas.inBattle) {
            waveCount = rounds < 1 ? 1 : rounds;
            // & 255 reads the byte as unsigned.
            enemyLevel[0] = scriptEnemyLevels[0] & 255;
            enemyLevel[1] = scriptEnemyLevels[1] & 255;
        } else {
            waveCount = 1;
            enemyLevel[0] = baseLevel;
            enemyLevel[1] = baseLevel;
        }
        // For example, one wave of levels 3 and 5 gives 50 × 8 = 400. It scales with waveCount
        // because every wave repeats the same levels.
        totalExp = waveCount * 50 * (enemyLevel[0] + enemyLevel[1]);
        spawnWave();
        // Set to -1 so that the first nextActor lands on index 0, or on the first living member
        // after it.
        actor = -1;
        nextActor();
    }

    private void spawnWave() {
        // Level 5 gives 400 HP. paint divides by the same expression for the HP bar, so the two
        // must change together.
        enemyHp[0] = 100 + 60 * enemyLevel[0];
        enemyHp[1] = 100 + 60 * enemyLevel[1];
        target = 0;
    }

    /** Also true once released. */
    public boolean isOver() {
        return phase == PHASE_DONE;
    }

    public boolean isWon() {
        return won;
    }

    /** Synchronized with paint, which runs on the paint thread and stops once party is null. */
    public synchronized void release() {
        // Afterwards phase is DONE, so update returns at once and never touches the nulled arrays.
        party = null;
        enemyLevel = null;
        enemyHp = null;
        commands = null;
        popupValue = null;
        popupTimer = null;
        popupColor = null;
        phase = PHASE_DONE;
    }

    private static boolean alive(int id) {
        return BattleManager.currentStats[id][2] > 0;
    }

    /** Moves to the next living member; past the last one the enemies' turn starts. */
    private void nextActor() {
        do {
            // Advances at least one slot each call and skips dead members.
            ++actor;
        } while (actor < partyCount && !alive(party[actor]));
        if (actor >= partyCount) {
            phase = PHASE_ENEMY;
            enemyTurn = 0;
            timer = ENEMY_DELAY;
            return;
        }
        phase = PHASE_COMMAND;
        // Slot 0 is always the plain attack. At most three skills follow because commands has four
        // slots.
        commands[0] = -1;
        commandCount = 1;
        byte[] rows = BattleManager.groupMap[party[actor]];
        short[][] table = BattleManager.levelTable;
        for (int i = 0; i < rows.length && commandCount < commands.length; ++i) {
            // A skill row is listed only when its column 13 is 1 and its column 12 is at least 1.
            if (table[rows[i]][13] == 1 && table[rows[i]][12] >= 1) {
                commands[commandCount++] = rows[i];
            }
        }
        cursor = 0;
        refreshInfo();
        // The remembered target may have died on an earlier turn, so this moves to a living enemy.
        if (enemyHp[target] <= 0) {
            moveTarget(1);
        }
    }

    private void refreshInfo() {
        int s = commands[cursor];
        // The plain attack (-1) shows a cost of 0. For a skill, column 0 is the same MP cost that
        // act deducts.
        BattleManager.showSkillInfo(s, s < 0 ? 0 : BattleManager.levelTable[s][0]);
    }

    /** Steps to the next living enemy in the given direction, staying put if none. */
    private void moveTarget(int step) {
        for (int i = 0; i < 2; ++i) {
            // The +2 keeps the sum non-negative for step -1. With two enemies, the first pass
            // tries the other enemy and the second the current one.
            target = (target + step + 2) % 2;
            if (enemyHp[target] > 0) return;
        }
    }

    private void popup(int slot, int value, int color) {
        popupValue[slot] = value;
        popupTimer[slot] = POPUP_FRAMES;
        popupColor[slot] = color;
    }

    public void update() {
        if (phase == PHASE_DONE) return;
        // Popups count down in every live phase, including the enemy turn.
        for (int i = 0; i < 5; ++i) {
            if (popupTimer[i] > 0) --popupTimer[i];
        }
        if (phase == PHASE_REWARD) {
            // The battle ends once the player has closed the experience toast.
            if (!UiRenderer.toastVisible) phase = PHASE_DONE;
        } else if (phase == PHASE_ENEMY) {
            if (--timer <= 0) enemyAttack();
        } else if (!UiRenderer.toastVisible) {
            if (MainCanvas.consumeKey(KEY_UP)) {
                // Adding commandCount - 1 wraps upward from entry 0 to the last entry.
                cursor = (cursor + commandCount - 1) % commandCount;
                refreshInfo();
            } else if (MainCanvas.consumeKey(KEY_DOWN)) {
                cursor = (cursor + 1) % commandCount;
                refreshInfo();
            } else if (MainCanvas.consumeKey(KEY_LEFT)) {
                moveTarget(-1);
            } else if (MainCanvas.consumeKey(KEY_RIGHT)) {
                moveTarget(1);
            } else if (MainCanvas.consumeKey(KEY_FIRE)) {
                act();
            }
        }
    }

    /**
     * Runs the highlighted command of the acting member. Skill kinds follow showSkillInfo: 1 and 6
     * hit all enemies, 2 heals the weakest member, 7 heals everyone, the rest hit the target.
     * Without enough MP the turn is kept.
     */
    private void act() {
        int id = party[actor];
        int attack = BattleManager.currentStats[id][0];
        int s = commands[cursor];
        int percent = 100;
        if (s >= 0) {
            int cost = BattleManager.levelTable[s][0];
            // Returns before nextActor, so the same member chooses again. MP is spent only once
            // the skill can be paid.
            if (BattleManager.currentStats[id][3] < cost) {
                UiRenderer.showToast("灵力不足", TEXT_COLOR);
                return;
            }
            BattleManager.currentStats[id][3] -= cost;
            percent = BattleManager.getDamagePercent(s);
        }
        if (s == 1 || s == 6) {
            for (int e = 0; e < 2; ++e) {
                // Enemy defence is 4 × level. Every hit uses the member's attack and the skill's
                // percent.
                if (enemyHp[e] > 0) hitEnemy(e, damage(attack, 4 * enemyLevel[e], percent));
            }
        } else if (s == 2) {
            heal(weakestMember(), percent);
        } else if (s == 7) {
            for (int i = 0; i < partyCount; ++i) {
                if (alive(party[i])) heal(i, percent);
            }
        } else {
            hitEnemy(target, damage(attack, 4 * enemyLevel[target], percent));
        }
        // A cleared wave is replaced at once; the members still to act fight the new one.
        if (enemyHp[0] <= 0 && enemyHp[1] <= 0) {
            // wave counts from 0, so wave + 1 is the number of waves cleared.
            if (wave + 1 >= waveCount) {
                win();
                return;
            }
            ++wave;
            spawnWave();
        }
        nextActor();
    }

    private void hitEnemy(int e, int amount) {
        // HP is clamped at 0, but the number shown is the full damage even when it exceeds the
        // remaining HP.
        enemyHp[e] = enemyHp[e] > amount ? enemyHp[e] - amount : 0;
        popup(3 + e, amount, 0xFF4040);
    }

    /** Heals a percent of max HP, capped at max; the number shown is what was restored. */
    private void heal(int slot, int percent) {
        int id = party[slot];
        int max = BattleManager.finalStats[id][2];
        // For example, 100 of 300 max HP healed at 50% gives 250. At 80% it would cap at 300 and
        // show 200.
        int hp = BattleManager.currentStats[id][2] + max * percent / 100;
        hp = hp > max ? max : hp;
        popup(slot, hp - BattleManager.currentStats[id][2], 0x40FF40);
        // The value never exceeds max here, so it fits the short table.
        BattleManager.currentStats[id][2] = (short) hp;
    }

    /** The living member with the lowest HP ratio, compared by cross-multiplying. */
    private int weakestMember() {
        // Starts at the acting member, who is alive, so a living member is returned even when all
        // ratios tie.
        int best = actor;
        for (int i = 0; i < partyCount; ++i) {
            int id = party[i];
            int b = party[best];
            // a/A < b/B is tested as a·B < b·A, because integer division would round every ratio
            // below 1 to 0.
            if (alive(id) && BattleManager.currentStats[id][2] * BattleManager.finalStats[b][2]
                    < BattleManager.currentStats[b][2] * BattleManager.finalStats[id][2]) {
                best = i;
            }
        }
        return best;
    }

    /**
     * One enemy turn per call: a living enemy hits a random living member. The call after the
     * second enemy starts the next round, so the last number stays up for one delay.
     */
    private void enemyAttack() {
        int[] living = new int[3];
        int n = 0;
        for (int i = 0; i < partyCount; ++i) {
            if (alive(party[i])) living[n++] = i;
        }
        if (n == 0) {
            phase = PHASE_DONE;   // 全灭：结束，未胜利
            return;
        }
        if (enemyTurn == 2) {
            actor = -1;
            nextActor();
            return;
        }
        // A dead enemy leaves timer at 0, so the next frame moves on without a delay.
        timer = 0;
        if (enemyHp[enemyTurn] > 0) {
            // Only living members can be picked.
            int slot = living[RandomUtil.nextInt(0, n - 1)];
            int id = party[slot];
            // For example, a level 5 enemy attacks with 90, and against defence 40 it deals 90 -
            // 20 = 70.
            int amount = damage(30 + 12 * enemyLevel[enemyTurn], BattleManager.currentStats[id][1], 100);
            int hp = BattleManager.currentStats[id][2] - amount;
            BattleManager.currentStats[id][2] = (short) (hp < 0 ? 0 : hp);
            popup(slot, amount, 0xFF4040);
            timer = ENEMY_DELAY;
        }
        ++enemyTurn;
    }

    /** Every living member gets the experience of all enemies of all waves. */
    private void win() {
        for (int i = 0; i < partyCount; ++i) {
            // Dead members gain nothing.
            if (alive(party[i])) BattleManager.addExp(party[i], totalExp);
        }
        UiRenderer.showToastWithValue("获得经验", TEXT_COLOR, totalExp);
        won = true;
        phase = PHASE_REWARD;
    }

    public synchronized void paint(Graphics g) {
        UiRenderer.resetClip(g);
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, 0, 0, 20);
        } else {
            UiRenderer.fillScreen(g, 0x102030);
        }
        if (party == null) return;
        // Toggles every four frames: on for 4 frames, then off for 4.
        boolean blink = (MainCanvas.frameCount & 4) == 0;
        for (int i = 0; i < partyCount; ++i) {
            int id = party[i];
            int y = 40 + 70 * i;
            UiRenderer.drawPlayerStats(g, 40, y, id, 100);
            UiRenderer.fillRect(g, 156, y + 4, 30, 36, alive(id) ? 0x3070C0 + 0x201000 * i : 0x505050);
            UiRenderer.drawText(g, BattleManager.heroNames[id], 40, y + 42, 20, 0xFFFFFF);
            if (phase == PHASE_COMMAND && i == actor && blink) {
                UiRenderer.fillRect(g, 26, y + 18, 8, 8, 0xFFE000);
            }
            drawPopup(g, i, 171, y);
        }
        // Outside the command phase the 1 makes single false, so no target marker is drawn.
        int s = phase == PHASE_COMMAND ? commands[cursor] : 1;
        // Must match act's branching, where 1, 2, 6 and 7 are the kinds that do not use the single
        // target.
        boolean single = s != 1 && s != 2 && s != 6 && s != 7;
        for (int e = 0; e < 2; ++e) {
            int y = 70 + 110 * e;
            if (enemyHp[e] > 0) {
                UiRenderer.drawStyledBox(g, 480, y, 60, 60, 14);
                UiRenderer.drawText(g, "Lv" + enemyLevel[e], 510, y + 30, 3, 0xFFFFFF);
                UiRenderer.fillRect(g, 480, y + 66, 60, 6, 276549);
                // The width runs from 0 to 60 in proportion to the HP spawnWave gave, so 200 of
                // 400 gives 30.
                UiRenderer.fillRect(g, 480, y + 66, enemyHp[e] * 60 / (100 + 60 * enemyLevel[e]), 6, 0xE03030);
                if (single && e == target && blink) {
                    UiRenderer.fillRect(g, 462, y + 26, 8, 8, 0xFFE000);
                }
            }
            // Popups are drawn even for a dead enemy, so its last hit stays visible.
            drawPopup(g, 3 + e, 510, y);
        }
        UiRenderer.drawText(g, (wave + 1) + "/" + waveCount, 320, 8, 17, 0xFFFFFF);
        if (phase == PHASE_COMMAND) {
            paintCommands(g);
        }
    }

    /** The number rises a pixel per frame while it is shown. */
    private void drawPopup(Graphics g, int slot, int x, int y) {
        if (popupTimer[slot] > 0) {
            // With 16 frames left the number sits at y, and with 1 frame left it is 15 pixels
            // higher.
            UiRenderer.drawOutlinedText(g, String.valueOf(popupValue[slot]), x,
                    y - (POPUP_FRAMES - popupTimer[slot]), 17, popupColor[slot], 0);
        }
    }

    /** Command box at the bottom centre, skill info box to its right. */
    private void paintCommands(Graphics g) {
        UiRenderer.drawFramedPanel(g, 220, 250, 200, 100, 6, 280412, 276549, 2867654);
        UiRenderer.resetClip(g);
        for (int i = 0; i < commandCount; ++i) {
            int y = 262 + 20 * i;
            if (i == cursor) {
                UiRenderer.fillRect(g, 228, y - 3, 184, 18, 0x805020);
            }
            if (commands[i] < 0) {
                UiRenderer.drawText(g, "攻击", 260, y - 1, 20, TEXT_COLOR);
            } else {
                UiRenderer.drawGlyphText(g, BattleManager.skillTable[commands[i]], 260, y, TEXT_COLOR, -1, 20);
            }
        }
        UiRenderer.drawFramedPanel(g, 430, 250, 200, 100, 6, 280412, 276549, 2867654);
        UiRenderer.resetClip(g);
        for (int i = 0; i < 3; ++i) {
            if (BattleManager.infoText[i] != null) {
                UiRenderer.drawText(g, BattleManager.infoText[i], 444, 262 + 24 * i, 20, TEXT_COLOR);
            }
        }
    }
}
