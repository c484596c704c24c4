import java.io.DataInputStream;
import java.io.IOException;

/**
 * 英雄/战斗数据管理。
 * 管理英雄属性、队伍、光标放置、镶嵌、物品、技能说明等。
 */
public final class BattleManager {

    // ===== 英雄ID =====
    public static final byte[] slotIds = {1, 2, 3, 4, 5, 6};
    public static final String[] heroNames = {
        "\u97e9\u7acb", "\u8840\u7389\u8718\u86db", "\u91d1\u80cc\u5996\u8782",
        "\u66f2\u9b42", "\u566c\u91d1\u866b", "\u557c\u9b42\u517d"
    };

    // ===== 技能/等级字段 — 由 loadSkillData 加载 =====
    public static short[][] skillTable = null;
    /**
     * Filled by loadSkillData with the same row count as skillTable. Column 12 of a row holds the
     * tier (1 to 3) that updateBaseStats writes and getDamagePercent reads, so every row needs at
     * least 13 columns.
     */
    public static short[][] levelTable = null;

    // ===== 镶嵌数据 (equipIds[6][6]: 6个英雄×6个槽位) =====
    public static short[][] equipIds = new short[6][6];
    /**
     * Levels run from 0 to 99, since levelUp stops at 99 and may cap lower at
     * DeviceInfo.unlockLevel. A level of 0 makes updateBaseStats skip the hero.
     */
    public static byte[] heroLevels = new byte[6];
    /**
     * Holds the experience left over after levelUp has subtracted the cost of each level gained,
     * not a running total.
     */
    public static int[] heroExp = new int[6];  // 经验值数组
    /**
     * Changed only through addSoul and setSoul. addSoul refuses a spend that would take the
     * balance below zero.
     */
    private static int soulPoints = 0;
    public static short[][] baseStats; // [hero][stat]
    public static short[][] currentStats;  // 当前属性
    public static short[][] finalStats;    // 最终属性
    public static int statCount;           // 总属性数 = 8
    /**
     * Column 0 is the packed item ID (-1 means empty), column 1 is the quantity, and columns 2
     * onward copy the item's data row. compactItemList keeps the used rows at the front.
     */
    public static short[][] itemList = new short[96][19]; // 背包物品 [slot][field]
    public static short[][] spawnTable;
    public static short[][] spawnGroups;
    /**
     * Target position for refreshCursor, which places the anchor here and sets the camera origin
     * 320 and 180 less than it.
     */
    public static int cursorX = -1;
    public static int cursorY = -1;
    /**
     * Direction code for refreshCursor: used as is when walking and as 8 + startFacing when
     * flying.
     */
    public static byte startFacing = 1;
    /**
     * Slot 0 is the lead hero whose sprite the placement methods move, and empty slots hold -1.
     * teamCount holds the index of the last filled slot, so 0 means one member.
     */
    public static byte[] teamIds = new byte[3]; // 出战队
    public static byte teamCount = 0;
    /**
     * Same layout as teamIds but six wide. rosterCount is also the last filled index, not a size.
     */
    public static byte[] rosterIds = new byte[6]; // 全英雄名单
    public static byte rosterCount = 0;
    /**
     * cellX, cellY and cellDir are 4×2 grids. saveCells fills every entry with the lead hero's x,
     * y and animIndex.
     */
    private static short[][] cellX = new short[4][2];
    private static short[][] cellY = new short[4][2];
    private static byte[][] cellDir = new byte[4][2];
    public static short[][][] itemData = null; // [category][id]，物品ID = category*100 + id
    public static short[][] mapData = null;
    public static short[][][] skillData = null;
    /**
     * Three rows, each one an ordering of the IDs 1 to 6.
     */
    public static final byte[][] formationTable = {
        { 1, 4, 6, 2, 5, 3},
        { 5, 4, 6, 2, 1, 3},
        { 3, 4, 6, 2, 1, 5}
    };

    static {
        // 未使用的初始化数据
        int[] unusedIds = {11, 12, 8, 9, 15, 16, 13, 10};
        byte[] unusedFlags = {1, 1, 1};
        byte[] unusedPhases = {50, 50, 100, 100, 100, -1, -1, 100};
    }

    /** 英雄 → levelTable 中对应的技能行 */
    public static final byte[][] groupMap = {
        {0, 1, 2}, {3}, {4}, {5}, {6}, {7}
    };
    /**
     * Three display lines filled by showSkillInfo: a label, a percentage line and a cost line.
     */
    public static final String[] infoText = new String[3];
    public static byte scriptHeaderLength;
    public static byte[] scriptHeaderBytes;
    public static byte unusedFlagB = 0;

    // ===== 初始化 =====

    /** 加载数据，并初始化新游戏或读档后的状态 */
    public static void initBattle() {
        // The loaders must run before the new-game branch. addItem copies rows out of itemData,
        // and updateBaseStats writes into levelTable, so either would fail on null tables if these
        // calls moved below it.
        loadItemData("i");
        // The loaders build "/d/<name>.hy" paths, so these calls read /d/i.hy and /d/wk.hy. Each
        // one swallows an IOException and keeps whatever it had read.
        loadSkillData("wk");
        BattleScene.backgroundImage = ResourceHub.loadImage("/f/F_BG");
        PlayerState.menuBackground = ResourceHub.loadImage("/u/ui_bg1");
        PlayerState.statusBackground = ResourceHub.loadImage("/u/ui_bg2");
        PlayerState.panelBackground = ResourceHub.loadImage("/u/ui_bg3");

        // Both branches call updateBaseStats, which writes into baseStats. In this class only
        // initBaseStats allocates that table, so it has to run first.
        if (MainCanvas.isNewGame) {
            DeviceInfo.unlockLevel = -1;
            MenuScreen.resultIndex = 0;
            PlayerState.energy = 0;
            for (byte i = 0; i < 6; ++i) {
                PlayerState.hpBonus[i] = 0;
                PlayerState.mpBonus[i] = 0;
                PlayerState.atkBonus[i] = 0;
                PlayerState.defBonus[i] = 0;
                PlayerState.magBonus[i] = 0;
                PlayerState.spdBonus[i] = 0;
            }
            MainCanvas.startTime = 0L;
            // The timer arrays are replaced by new zeroed arrays of 20 entries rather than cleared
            // in place.
            MainCanvas.achievedFlags = new byte[MainCanvas.slotCount];
            MainCanvas.unitTimers = new long[20];
            MainCanvas.unitStartTimes = new long[20];
            MainCanvas.unitEnds = new long[20];
            MainCanvas.unitLimits = new long[20];
            // This must come before resetTeam. addItem only fills rows whose column 0 is -1, so on
            // a zero-filled itemList the starting items would find no free row and be dropped.
            clearItemTable();
            // -1 marks an empty socket. findStoneSlots skips only -1, so a 0 left here would read
            // as item 0 being socketed.
            clearEquipTable();
            GardenScreen.initPlots();
            resetTeam();
            setSoul(100);
            PlayerState.energy = 100;
        } else if (MainCanvas.isLoadGame) {
            // Base stats and skill tiers are rebuilt from the saved levels. recalcStats keeps the
            // saved current values of stats 2 and 3 unless they exceed the new maximum.
            for (byte i = 0; i < 6; ++i) {
                updateBaseStats(i);
                recalcStats(i);
            }
        }
    }

    /** 初始化基础属性 */
    public static void initBaseStats() {
        // Three separate arrays start with the same values, so writing to currentStats or
        // finalStats never changes baseStats.
        baseStats = new short[][]{
            {40,20,60,100,0,100,0,100},
            {36,24,56,100,0,100,0,100},
            {44,16,64,100,0,120,0,100},
            {40,20,60,100,0,100,0,100},
            {36,24,56,100,0,100,0,100},
            {44,16,64,100,0,120,0,100},
        };
        currentStats = new short[][]{
            {40,20,60,100,0,100,0,100},
            {36,24,56,100,0,100,0,100},
            {44,16,64,100,0,120,0,100},
            {40,20,60,100,0,100,0,100},
            {36,24,56,100,0,100,0,100},
            {44,16,64,100,0,120,0,100},
        };
        finalStats = new short[][]{
            {40,20,60,100,0,100,0,100},
            {36,24,56,100,0,100,0,100},
            {44,16,64,100,0,120,0,100},
            {40,20,60,100,0,100,0,100},
            {36,24,56,100,0,100,0,100},
            {44,16,64,100,0,120,0,100},
        };
        // statCount follows the row width of currentStats, which is 8 with these tables.
        // recalcStats and findStoneSlots loop up to it.
        statCount = currentStats[0].length;
    }

    // ===== 队伍管理 =====

    /** 无参数，内部固定以 isFirstGame=true 重置 */
    private static void resetTeam() {
        // Team and roster both start with hero 0 alone. The counts hold the last filled index, so
        // 0 here means one entry each.
        teamIds[0] = 0; teamIds[1] = -1; teamIds[2] = -1;
        rosterIds[0] = 0; rosterIds[1] = -1; rosterIds[2] = -1;
        rosterIds[3] = -1; rosterIds[4] = -1; rosterIds[5] = -1;
        teamCount = 0; rosterCount = 0;
        resetCharacters(true);
    }

    /** 重置英雄属性+背包+开局 */
    public static void resetCharacters(boolean isFirstGame) {
        if (isFirstGame) {
            // 前三名英雄50级，其余0级
            heroLevels[0] = 50;
            heroLevels[1] = 50;
            heroLevels[2] = 50;
            heroLevels[3] = 0;
            heroLevels[4] = 0;
            heroLevels[5] = 0;

            // 所有英雄经验=0，重新设置属性
            for (byte i = 0; i < 6; ++i) {
                // updateBaseStats runs before recalcAndStore, which then fills stats 2 and 3 to
                // their maximum. For a level-0 hero updateBaseStats returns at once, but
                // recalcStats still calls computeStat with level 0. There (0 - 1) / 10 is 0 in
                // Java integer division, so the first bonus bracket is used.
                heroExp[i] = 0;
                updateBaseStats(i);
                recalcAndStore(i);
            }

            // 赠送道具
            addItem(300, 5, itemList, 96);
            addItem(303, 6, itemList, 96);
            addItem(101, 1, itemList, 96);
            addItem(102, 1, itemList, 96);
        }
        // Set on every call, so a call with false clears the flag without resetting anything else.
        MainCanvas.fullReset = isFirstGame;
    }

    // ===== 光标移动 =====

    public static void refreshCursor(boolean moveToCursor) {
        if (MainCanvas.isFlying) {
            if (moveToCursor) {
                // While flying, the anchor at index 0 takes direction codes 8 and up (8 +
                // startFacing). dropHero switches it back to codes 0 to 3.
                ResourceHub.objects[0].place(cursorX, cursorY, (byte)(8 + startFacing));
                saveCells();
                // The camera origin is the cursor minus 320 and 180, which puts the cursor 320 and
                // 180 units in from the camera's corner.
                ScreenLayout.setCamera(cursorX - 320, cursorY - 180);
            }
            // The anchor is shown and given startFacing as its state whether or not it was moved.
            ResourceHub.objects[0].setActive(true);
            ResourceHub.objects[0].state = startFacing;
        } else {
            // The body of this loop runs exactly once.
            for (boolean done = false; !done; done = true) {
                if (moveToCursor) {
                    ResourceHub.objects[teamIds[0]].place(cursorX, cursorY, startFacing);
                }
                ResourceHub.objects[teamIds[0]].setActive(true);
            }
            if (moveToCursor) {
                saveCells();
                ScreenLayout.setCamera(cursorX - 320, cursorY - 180);
            }
            // Walking mode leaves the lead's state at -1, while the flying branch sets the
            // anchor's state to startFacing.
            ResourceHub.objects[teamIds[0]].state = -1;
        }
    }

    // ===== 英雄增删改 =====

    public static void removeRosterHero(byte unitId) {
        // Scans from index rosterCount down to 0. Each match is blanked, shifted over and counted
        // off, so an ID listed twice is removed both times.
        for (byte i = rosterCount; i >= 0; --i) {
            if (rosterIds[i] == unitId) {
                rosterIds[i] = -1;
                shiftRosterLeft(i);
                --rosterCount;
                System.out.println("\u5220\u9664\u4e00\u4e2a\u82f1\u96c4" + rosterCount);
            }
        }
    }

    public static void removeTeamHero(byte unitId) {
        // Same downward scan over the team. Each match is cleared, later members slide left and
        // teamCount drops by one.
        for (byte i = teamCount; i >= 0; --i) {
            if (teamIds[i] == unitId) {
                teamIds[i] = -1;
                shiftTeamLeft(i);
                --teamCount;
            }
        }
    }

    /** 队伍左移 */
    private static void shiftTeamLeft(byte idx) {
        // Moves each later entry one place left and blanks the place it came from. For example,
        // {0, 3, 5} with index 1 becomes {0, 5, -1}.
        for (byte i = idx; i < 2; ++i) {
            teamIds[i] = teamIds[i + 1];
            teamIds[i + 1] = -1;
        }
    }

    /** 英雄表左移 */
    private static void shiftRosterLeft(byte idx) {
        // Same shift over all six roster places, ending with index 5 set to -1.
        for (byte i = idx; i < 5; ++i) {
            rosterIds[i] = rosterIds[i + 1];
            rosterIds[i + 1] = -1;
        }
    }

    public static void addHero(byte unitId) {
        // teamCount != 2 means fewer than three members, because it holds the last index. A new
        // member goes into the first free slot at 1 or 2, never slot 0, and sortTeam then orders
        // the team by ID. For example, team {0, -1, -1} with count 0 plus hero 3 gives {0, 3, -1}
        // with count 1.
        if (teamCount != 2 && isNotInTeam(unitId)) {
            for (byte j = 1; j < 3; ++j) {
                if (teamIds[j] == -1) {
                    teamIds[j] = unitId;
                    ++teamCount;
                    sortTeam();
                    break;
                }
            }
        }
        // The roster append happens whether or not the team changed. rosterCount is raised first
        // because it names the last filled index.
        ++rosterCount;
        rosterIds[rosterCount] = unitId;
        System.out.println("\u6dfb\u52a0\u4e00\u4e2a\u82f1\u96c4" + "  f_Len_all=" + rosterCount);
        System.out.println("Hero.f_Id_all[f_Len_all]==" + rosterIds[rosterCount]);
    }

    /** 交换排序，按ID升序 */
    public static void sortTeam() {
        // Exchange sort over indices 0 to teamCount inclusive, ascending by ID. While hero 0 is
        // present it stays in slot 0 as the lowest ID.
        for (int i = 0; i < teamCount; ++i) {
            for (int j = i + 1; j <= teamCount; ++j) {
                if (teamIds[j] < teamIds[i]) {
                    byte tmp = teamIds[j];
                    teamIds[j] = teamIds[i];
                    teamIds[i] = tmp;
                }
            }
        }
    }

    public static boolean isNotInTeam(byte unitId) {
        // Checks indices 0 to teamCount inclusive, which matches teamCount holding the last index.
        for (byte i = 0; i <= teamCount; ++i) {
            if (teamIds[i] == unitId) return false;
        }
        return true;
    }

    // ===== 放置/取消 =====

    public static void saveCells() {
        // All eight entries of each grid receive the same three values.
        for (byte i = 0; i < 4; ++i) {
            for (byte j = 0; j < 2; ++j) {
                cellX[i][j] = ResourceHub.objects[teamIds[0]].x;
                cellY[i][j] = ResourceHub.objects[teamIds[0]].y;
                cellDir[i][j] = ResourceHub.objects[teamIds[0]].animIndex;
            }
        }
    }

    /** 放置英雄 */
    public static void placeHero() {
        resetLeadFrame();
        MainCanvas.isFlying = true;
        // Grid cells are 16 units wide. The anchor goes to the cell centre plus 4 on y, so x = 37,
        // y = 50 gives cell (2, 3) and anchor (40, 60).
        int gx = ResourceHub.objects[teamIds[0]].x / 16;
        int gy = ResourceHub.objects[teamIds[0]].y / 16;
        // States 0 to 3 map to flying directions 8 to 11. Any other state is forced to 1 and
        // placed with direction 9.
        switch (ResourceHub.objects[teamIds[0]].state) {
            case 0: ResourceHub.objects[0].place(gx * 16 + 8, gy * 16 + 8 + 4, (byte)8); break;
            case 1: ResourceHub.objects[0].place(gx * 16 + 8, gy * 16 + 8 + 4, (byte)9); break;
            case 2: ResourceHub.objects[0].place(gx * 16 + 8, gy * 16 + 8 + 4, (byte)10); break;
            case 3: ResourceHub.objects[0].place(gx * 16 + 8, gy * 16 + 8 + 4, (byte)11); break;
            default: ResourceHub.objects[0].place(gx * 16 + 8, gy * 16 + 8 + 4, (byte)9); ResourceHub.objects[teamIds[0]].state = 1; break;
        }
        // Runs once and repeats the frame reset already done by resetLeadFrame.
        for (boolean done = false; !done; done = true) {
            ResourceHub.objects[teamIds[0]].frameIndex = 0;
        }
        ResourceHub.objects[0].setActive(true);
    }

    /** 落下英雄 */
    public static void dropHero() {
        resetLeadFrame();
        // If the placement anchor overlaps a unit or a blocked tile, the drop is refused and
        // flying mode stays on.
        if (CollisionResolver.collidesWithAnyOrTile(ResourceHub.objects[0])) {
            MainCanvas.isFlying = true;
            UiRenderer.showToast("\u8fd9\u91cc\u4e0d\u80fd\u964d\u843d", 12758616);
            return;
        }
        // Snaps to the cell corner, undoing the centring done by placeHero. Anchor (40, 60) gives
        // cell (2, 3) and position (32, 48).
        int gx = ResourceHub.objects[0].x / 16;
        int gy = ResourceHub.objects[0].y / 16;
        MainCanvas.isFlying = false;
        // Walking direction codes 0 to 3 mirror the flying codes 8 to 11 used by placeHero.
        switch (ResourceHub.objects[teamIds[0]].state) {
            case 0: ResourceHub.objects[0].place(gx * 16, gy * 16, (byte)0); break;
            case 1: ResourceHub.objects[0].place(gx * 16, gy * 16, (byte)1); break;
            case 2: ResourceHub.objects[0].place(gx * 16, gy * 16, (byte)2); break;
            case 3: ResourceHub.objects[0].place(gx * 16, gy * 16, (byte)3); break;
            default: ResourceHub.objects[0].place(gx * 16, gy * 16, (byte)1); ResourceHub.objects[teamIds[0]].state = 1; break;
        }
        ResourceHub.objects[teamIds[0]].setActive(true);
        saveCells();
    }

    /** 取消放置，返回 */
    public static void returnHero() {
        MainCanvas.isFlying = false;
        resetLeadFrame();
        // Returns the anchor to the corner of the cell it is over, facing code 1, without the
        // collision check that dropHero makes.
        int gx = ResourceHub.objects[0].x / 16;
        int gy = ResourceHub.objects[0].y / 16;
        for (boolean done = false; !done; done = true) {
            if (teamIds[0] != -1) {
                ResourceHub.objects[0].place(gx * 16, gy * 16 - 0, (byte)1);
                ResourceHub.objects[teamIds[0]].setActive(true);
            }
        }
        saveCells();
        // Slot 0 is hero 0's own sprite: it stays shown while hero 0 leads.
        if (teamIds[0] != 0) {
            ResourceHub.objects[0].setActive(false);
        }
    }

    private static void resetLeadFrame() {
        for (boolean done = false; !done; done = true) {
            ResourceHub.objects[teamIds[0]].frameIndex = 0;
        }
    }

    // ===== 单位移动 =====

    public static void resetUnitAction(Anchor unit) {
        // When tryStep with -1 returns false, the unit's state is set to -1. A true result leaves
        // the state alone.
        if (!unit.tryStep((byte)-1)) {
            unit.state = -1;
        }
    }

    // ========== 属性计算 ==========

    public static void recalcStats(int unitId) {
        // Stats 0 to 3 come from computeStat at the current level, and all three branches make the
        // same call. Stats 4 and up are copied from baseStats.
        for (int i = 0; i < statCount; ++i) {
            if (i < 4) {
                if (i == 2) {
                    finalStats[unitId][i] = computeStat(heroLevels[unitId], unitId, i);
                } else if (i == 3) {
                    finalStats[unitId][i] = computeStat(heroLevels[unitId], unitId, i);
                } else {
                    finalStats[unitId][i] = computeStat(heroLevels[unitId], unitId, i);
                }
            } else {
                finalStats[unitId][i] = baseStats[unitId][i];
            }
        }
        // 装备加成（仅英雄0）
        if (unitId == 0 && MenuScreen.resultIndex >= 1) {
            for (int i = 0; i < MenuScreen.resultIndex; ++i) {
                finalStats[unitId][0] += MenuScreen.resultTable[i][2];
                finalStats[unitId][1] += MenuScreen.resultTable[i][3];
                finalStats[unitId][2] += MenuScreen.resultTable[i][0];
                finalStats[unitId][3] += MenuScreen.resultTable[i][1];
            }
        }
        // 镶嵌石头加成
        for (int i = 0; i < statCount - 1; ++i) {
            int[] slots;
            if ((slots = findStoneSlots(i, unitId)) != null) {
                for (int j = 0; j < slots.length; ++j) {
                    if (itemData[0][equipIds[unitId][slots[j]]][8] == 0) {
                        finalStats[unitId][i] += itemData[0][equipIds[unitId][slots[j]]][7];
                    } else {
                        // With stat 100, a flat +10 stone and a 10% stone whose column 8 is 1:
                        // flat first gives 110 * 110 / 100 + 1 = 122. Scaling first gives 100 *
                        // 110 / 100 + 1 + 10 = 121. The int result is cut to short.
                        finalStats[unitId][i] = (short)(finalStats[unitId][i] * (100 + itemData[0][equipIds[unitId][slots[j]]][7]) / 100 + itemData[0][equipIds[unitId][slots[j]]][8]);
                    }
                }
            }
        }
        // 第2、3项仅在当前值超过最终值时截断，其余直接取最终值
        for (int i = 0; i < statCount; ++i) {
            // Stats 2 and 3 therefore only shrink to a lowered maximum. Raising them back is done
            // by recalcAndStore or setEquippedCount.
            if ((i != 2 && i != 3) || currentStats[unitId][i] > finalStats[unitId][i]) {
                currentStats[unitId][i] = finalStats[unitId][i];
            }
        }
    }

    /** 重算后令第2、3项当前值=最终值 */
    private static void recalcAndStore(int unitId) {
        recalcStats(unitId);
        currentStats[unitId][2] = finalStats[unitId][2];
        currentStats[unitId][3] = finalStats[unitId][3];
    }

    public static void updateBaseStats(int unitId) {
        // Level 0 returns before touching baseStats or the tier, so both keep whatever they held.
        if (heroLevels[unitId] == 0) return;
        for (int i = 0; i < 4; ++i) {
            baseStats[unitId][i] = computeStat(heroLevels[unitId], unitId, i);
        }
        // Unit 0 is skipped, so its three groupMap rows keep their loaded tier. For other units
        // only the first groupMap row is written: level 15 gives tier 2, and level 20 and up gives
        // tier 3.
        if (unitId > 0) {
            if (heroLevels[unitId] >= 20) {
                levelTable[groupMap[unitId][0]][12] = 3;
            } else if (heroLevels[unitId] >= 10) {
                levelTable[groupMap[unitId][0]][12] = 2;
            } else {
                levelTable[groupMap[unitId][0]][12] = 1;
            }
        }
    }

    public static short computeStat(int level, int unitId, int statType) {
        short result = 0;
        // The bracket is (level - 1) in tens: levels 1 to 10 use index 0, 11 to 20 use index 1,
        // and 99 uses index 9.
        int levelBonus = BattleScene.levelBonus[statType][(level - 1) / 10];
        // Each stat is a quadratic in (level - 1) from that stat's growth row, divided by its
        // divisor term, plus PlayerState bonuses. Stat 0 adds magBonus, 1 adds spdBonus, 2 adds
        // hpBonus and atkBonus, and 3 adds mpBonus and defBonus. The division happens before the
        // bonuses are added, and a statType above 3 returns 0.
        if (statType == 0) {
            result = (short)((BattleScene.attackGrowth[unitId][BattleScene.termIndexSquare] * (level - 1) * (level - 1)
                + BattleScene.attackGrowth[unitId][BattleScene.termIndexLinear] * (level - 1)
                + BattleScene.attackGrowth[unitId][BattleScene.termIndexConst])
                / BattleScene.attackGrowth[unitId][BattleScene.termIndexDivisor]
                + PlayerState.magBonus[unitId] + levelBonus);
        } else if (statType == 1) {
            result = (short)((BattleScene.defenseGrowth[unitId][BattleScene.termIndexSquare] * (level - 1) * (level - 1)
                + BattleScene.defenseGrowth[unitId][BattleScene.termIndexLinear] * (level - 1)
                + BattleScene.defenseGrowth[unitId][BattleScene.termIndexConst])
                / BattleScene.defenseGrowth[unitId][BattleScene.termIndexDivisor]
                + PlayerState.spdBonus[unitId] + levelBonus);
        } else if (statType == 2) {
            result = (short)((BattleScene.hpGrowth[unitId][BattleScene.termIndexSquare] * (level - 1) * (level - 1)
                + BattleScene.hpGrowth[unitId][BattleScene.termIndexLinear] * (level - 1)
                + BattleScene.hpGrowth[unitId][BattleScene.termIndexConst])
                / BattleScene.hpGrowth[unitId][BattleScene.termIndexDivisor]
                + PlayerState.hpBonus[unitId] + PlayerState.atkBonus[unitId] + levelBonus);
        } else if (statType == 3) {
            result = (short)((BattleScene.mpGrowth[unitId][BattleScene.termIndexSquare] * (level - 1) * (level - 1)
                + BattleScene.mpGrowth[unitId][BattleScene.termIndexLinear] * (level - 1)
                + BattleScene.mpGrowth[unitId][BattleScene.termIndexConst])
                / BattleScene.mpGrowth[unitId][BattleScene.termIndexDivisor]
                + PlayerState.mpBonus[unitId] + PlayerState.defBonus[unitId] + levelBonus);
        }
        return result;
    }

    // ===== 经验/等级 =====

    private static int levelUp(int unitId) {
        // At the cap, experience is pinned to the cost of level 99 and nothing else changes.
        if (heroLevels[unitId] >= 99) {
            heroLevels[unitId] = 99;
            heroExp[unitId] = expForLevel(heroLevels[unitId]);
            return 0;
        }
        byte oldLevel = heroLevels[unitId];
        // Each pass pays the cost of the current level out of heroExp and raises the level. With
        // costs of 100 then 150 and 300 experience, the hero rises two levels with 50 left.
        while (heroLevels[unitId] < 99 && getExp(unitId) >= expForLevel(heroLevels[unitId])) {
            heroExp[unitId] -= expForLevel(heroLevels[unitId]);
            ++heroLevels[unitId];
        }
        // An unlockLevel of -1 means no cap. A capped level keeps whatever experience remains after
        // the loop.
        if (DeviceInfo.unlockLevel != -1 && heroLevels[unitId] >= DeviceInfo.unlockLevel) {
            heroLevels[unitId] = (byte)DeviceInfo.unlockLevel;
        }
        // Stats and tiers are rebuilt only when the level rose, and the number of levels gained is
        // returned.
        if (oldLevel < heroLevels[unitId]) {
            updateBaseStats(unitId);
            recalcAndStore(unitId);
            return heroLevels[unitId] - oldLevel;
        }
        return 0;
    }

    public static void addExp(int unitId, int exp) {
        heroExp[unitId] += exp;
        // addExp discards the level count that levelUp returns.
        levelUp(unitId);
    }

    /** 预览获得经验后可升的级数 */
    public static int previewLevelGain(int unitId, int exp) {
        // Runs the same loop on local copies, so heroLevels and heroExp stay unchanged, then
        // applies the same unlockLevel cap.
        if (heroLevels[unitId] >= 99) return 0;
        byte curLevel = heroLevels[unitId];
        int totalExp = heroExp[unitId] + exp;
        while (totalExp >= expForLevel(curLevel)) {
            totalExp -= expForLevel(curLevel);
            ++curLevel;
        }
        if (DeviceInfo.unlockLevel != -1 && curLevel >= DeviceInfo.unlockLevel) {
            curLevel = (byte)DeviceInfo.unlockLevel;
        }
        if (curLevel > heroLevels[unitId]) {
            return curLevel - heroLevels[unitId];
        }
        return 0;
    }

    /**
     * Cost of going from level to level + 1. It is the quadratic on expGrowth row 0 plus
     * levelBonus row 4 at index level / 10, not (level - 1) / 10 as in computeStat, so level 10
     * already uses index 1.
     */
    public static int expForLevel(int level) {
        return (BattleScene.expGrowth[0][BattleScene.termIndexSquare] * (level - 1) * (level - 1)
            + BattleScene.expGrowth[0][BattleScene.termIndexLinear] * (level - 1)
            + BattleScene.expGrowth[0][BattleScene.termIndexConst])
            / BattleScene.expGrowth[0][BattleScene.termIndexDivisor]
            + BattleScene.levelBonus[4][level / 10];
    }

    public static int getExp(int unitId) {
        return heroExp[unitId];
    }

    public static byte getLevel(int unitId) {
        return heroLevels[unitId];
    }

    public static void setLevel(int level, int unitId) {
        // Unlike addLevels, this keeps the current values of stats 2 and 3 unless they exceed the
        // new maximum.
        heroLevels[unitId] = (byte)level;
        updateBaseStats(unitId);
        recalcStats(unitId);
    }

    public static void addLevels(int unitId, int count) {
        // Adds count directly to the stored level, then rebuilds stats and refills stats 2 and 3.
        heroLevels[unitId] += count;
        updateBaseStats((byte)unitId);
        recalcAndStore((byte)unitId);
    }

    private static void clearItemTable() {
        int row;
        // The sizes 96 and 19 are fixed here and must match itemList's allocation.
        int rows = 96;
        int cols = 19;
        for (row = 0; row < rows; ++row) {
            for (int j = 0; j < cols; ++j) {
                itemList[row][j] = -1;
            }
        }
    }

    private static void clearEquipTable() {
        int row;
        int rows = 6;
        int cols = 6;
        for (row = 0; row < rows; ++row) {
            for (int j = 0; j < cols; ++j) {
                equipIds[row][j] = -1;
            }
        }
    }

    public static int addItem(int itemId, int quantity, short[][] targetTable, int maxSlots) {
        // The category is the hundreds part and the id is the rest. For example, 303 gives
        // category 3, id 3, which is read from itemData[3][3].
        byte category = (byte)(itemId / 100);
        byte id = (byte)(itemId % 100);
        // Negative parts and quantities of zero or less return -1 at once. A category outside 0 to
        // 3 matches no branch and ends at the -1 after the loop.
        if ((byte)(itemId % 100) >= 0 && (byte)(itemId / 100) >= 0 && quantity > 0) {
            for (int i = 0; i < maxSlots; ++i) {
                if (category == 0) {
                    // Rows are scanned in order, and the first row that holds this ID (stack onto
                    // its quantity) or is empty (start a new stack) wins. Stacking therefore
                    // relies on filled rows staying ahead of empty ones, as compactItemList leaves
                    // them.
                    if (targetTable[i][0] == itemId) {
                        targetTable[i][1] += quantity;
                        return i;
                    }
                    if (targetTable[i][0] == -1) {
                        targetTable[i][0] = (short)itemId;
                        targetTable[i][1] = (short)quantity;
                        // Category 0 copies only the first nine fields of the data row, into
                        // columns 2 to 10.
                        targetTable[i][2] = itemData[category][id][0];
                        targetTable[i][3] = itemData[category][id][1];
                        targetTable[i][4] = itemData[category][id][2];
                        targetTable[i][5] = itemData[category][id][3];
                        targetTable[i][6] = itemData[category][id][4];
                        targetTable[i][7] = itemData[category][id][5];
                        targetTable[i][8] = itemData[category][id][6];
                        targetTable[i][9] = itemData[category][id][7];
                        targetTable[i][10] = itemData[category][id][8];
                        return i;
                    }
                } else if (category == 1 || category == 3 || category == 2) {
                    if (targetTable[i][0] == itemId) {
                        targetTable[i][1] += quantity;
                        return i;
                    }
                    if (targetTable[i][0] == -1) {
                        targetTable[i][0] = (short)itemId;
                        targetTable[i][1] = (short)quantity;
                        System.out.println(new StringBuffer().append("ITEM_LIST[itemType][itemID].length").append(itemData[category][id].length).toString());
                        // Copies the whole data row starting at column 2, so these rows must have
                        // at most 17 fields to fit a table 19 wide.
                        for (int k = 0; k < itemData[category][id].length; ++k) {
                            targetTable[i][k + 2] = itemData[category][id][k];
                        }
                        return i;
                    }
                }
            }
            // -1 means no row within maxSlots was free or matching.
            return -1;
        }
        return -1;
    }

    private static void clearRow(int row, short[][] table) {
        // Blanks every column including the ID, which is what marks the row empty.
        for (int i = 0; i < table[row].length; ++i) {
            table[row][i] = -1;
        }
    }

    /** 压缩空槽 */
    public static void compactItemList() {
        // Builds a fresh table of -1 and moves the used rows to the front in their old order, so
        // rows 0, 2 and 5 become rows 0, 1 and 2. The row arrays themselves are moved and itemList
        // becomes the new outer array, so a reference to the old outer array no longer follows
        // itemList.
        short[][] temp = new short[96][19];
        int n = 0;
        for (int i = 0; i < temp.length; ++i) {
            for (int j = 0; j < temp[0].length; ++j) {
                temp[i][j] = -1;
            }
        }
        for (int i = 0; i < 96; ++i) {
            if (itemList[i][0] > -1) {
                temp[n] = itemList[i];
                ++n;
            }
        }
        itemList = temp;
    }

    public static void removeItem(int itemId) {
        // The row comes from PlayerState.find(itemId). A count of 1 or less clears the row, a
        // larger count drops by one, and the list is then compacted to close any gap.
        if (itemList[PlayerState.find(itemId)][1] <= 1) {
            clearRow(PlayerState.find(itemId), itemList);
        } else {
            --itemList[PlayerState.find(itemId)][1];
        }
        compactItemList();
    }

    public static void reduceItemCount(int itemId, int amount, short[][] table, int maxSlots) {
        // Every matching row within maxSlots is reduced, not only the first. A row that reaches 0
        // or below is cleared, so 3 minus 5 clears the row.
        for (int i = 0; i < maxSlots; ++i) {
            if (table[i][0] != -1 && itemId == table[i][0]) {
                table[i][1] -= amount;
                if (table[i][1] <= 0) {
                    table[i][1] = 0;
                }
                if (table[i][1] <= 0) {
                    clearRow(i, table);
                }
            }
        }
    }

    public static boolean containsItem(int itemId, short[][] table, int maxSlots) {
        for (int i = 0; i < maxSlots; ++i) {
            // Compares only column 0, so passing -1 reports whether an empty row exists.
            if (itemId == table[i][0]) {
                return true;
            }
        }
        return false;
    }

    /** 扣减时余额不足则撤销并返回 false */
    public static boolean addSoul(int soul) {
        // Applies the change first and undoes it only when a spend leaves the balance negative. A
        // balance of 30 plus -50 gives -20, so it goes back to 30 and returns false. Gains always
        // succeed.
        soulPoints += soul;
        if (soul >= 0 || soulPoints >= 0) {
            return true;
        }
        soulPoints -= soul;
        return false;
    }

    public static int getSoul() {
        return soulPoints;
    }

    public static void setSoul(int soul) {
        soulPoints = soul;
    }

    private static void loadItemData(String filename) {
        try {
            int unusedRow = 0;
            int unusedCol = 0;
            itemData = new short[4][][];
            skillData = new short[4][][];
            // The resource path is /d/<filename>.hy, read as an absolute path through String's
            // class.
            DataInputStream stream = new DataInputStream(filename.getClass().getResourceAsStream(new StringBuffer().append("/d/").append(filename).append(".hy").toString()));
            // The file holds four categories, each a skill block followed by an item block. Row
            // counts are signed bytes, so a block holds at most 127 rows. Skill rows carry a short
            // length and item rows an unsigned-byte length, each followed by that many shorts.
            for (int i = 0; i < 4; ++i) {
                byte len = stream.readByte();
                skillData[i] = new short[len][];
                for (int j = 0; j < len; ++j) {
                    short rowLen = stream.readShort();
                    skillData[i][j] = new short[rowLen];
                    for (int k = 0; k < rowLen; ++k) {
                        skillData[i][j][k] = stream.readShort();
                    }
                }
                len = stream.readByte();
                itemData[i] = new short[len][];
                for (int j = 0; j < len; ++j) {
                    int rowLen;
                    rowLen = stream.readUnsignedByte();
                    itemData[i][j] = new short[rowLen];
                    for (int k = 0; k < rowLen; ++k) {
                        itemData[i][j][k] = stream.readShort();
                        // A negative field 10 in an item row is stored as 0.
                        if (k == 10 && itemData[i][j][k] < 0) {
                            itemData[i][j][k] = 0;
                        }
                    }
                }
            }
            stream.close();
            System.gc();
        } catch (IOException e) {
            // silently ignore
        }
    }

    private static void loadSkillData(String filename) {
        try {
            int unusedRow = 0;
            int unusedCol = 0;
            DataInputStream stream = new DataInputStream(filename.getClass().getResourceAsStream(new StringBuffer().append("/d/").append(filename).append(".hy").toString()));
            byte len;
            len = stream.readByte();
            System.out.println(new StringBuffer().append("Len1==").append(len).toString());
            // The first block is resultTable, with a byte count and unsigned-byte row lengths.
            // recalcStats and setEquippedCount read its first resultIndex rows.
            MenuScreen.resultTable = new short[len][];
            for (int i = 0; i < len; ++i) {
                int rowLen;
                rowLen = stream.readUnsignedByte();
                MenuScreen.resultTable[i] = new short[rowLen];
                for (int j = 0; j < rowLen; ++j) {
                    MenuScreen.resultTable[i][j] = stream.readShort();
                }
            }
            len = stream.readByte();
            skillTable = new short[len][];
            for (int i = 0; i < len; ++i) {
                short rowLen = stream.readShort();
                skillTable[i] = new short[rowLen];
                for (int k = 0; k < rowLen; ++k) {
                    skillTable[i][k] = stream.readShort();
                }
            }
            // levelTable has no count of its own and reuses skillTable's, so the file must hold
            // the same number of rows for both.
            levelTable = new short[len][];
            for (int i = 0; i < len; ++i) {
                int rowLen = stream.readUnsignedByte();
                levelTable[i] = new short[rowLen];
                for (int k = 0; k < rowLen; ++k) {
                    levelTable[i][k] = stream.readShort();
                }
            }
            stream.close();
            System.gc();
        } catch (IOException e) {
            // silently ignore
        }
    }

    public static void loadMapData(String filename) {
        try {
            DataInputStream stream = new DataInputStream(filename.getClass().getResourceAsStream(new StringBuffer().append("/d/").append(filename).append(".hy").toString()));
            int unusedRow = 0;
            int unusedCol = 0;
            int len;
            // mapData uses an unsigned-byte row count (up to 255) and short row lengths.
            len = stream.readUnsignedByte();
            mapData = new short[len][];
            for (int i = 0; i < len; ++i) {
                short rowLen = stream.readShort();
                mapData[i] = new short[rowLen];
                for (int k = 0; k < rowLen; ++k) {
                    mapData[i][k] = stream.readShort();
                }
            }
            stream.close();
            System.gc();
        } catch (IOException e) {
            // silently ignore
        }
    }

    public static void clearData() {
        // Afterwards, addItem and any socketed-stone lookup need loadItemData to run again,
        // because both index itemData.
        itemData = null;
        skillData = null;
    }

    /** 获取伤害/回复百分比 */
    public static int getDamagePercent(int skillType) {
        // Column 12 holds the tier (1 to 3) set by updateBaseStats, which selects column 4, 5 or 6.
        // For example, tier 3 reads column 6.
        return levelTable[skillType][4 + levelTable[skillType][12] - 1];
    }

    public static void showSkillInfo(int skillIndex, int cost) {
        // skillIndex is also the levelTable row passed to getDamagePercent. Indices 0, 3, 4 and 5
        // share one label set, 1 and 6 share another, and 2 and 7 each have their own. -1 blanks
        // all three lines, and any other index leaves infoText as it was.
        switch (skillIndex) {
            case -1:
                infoText[0] = "";
                infoText[1] = "";
                infoText[2] = "";
                break;
            case 3:
            case 4:
            case 5:
            case 0:
                infoText[0] = "\u5355\u4f53\u653b\u51fb";
                infoText[1] = new StringBuffer().append("\u4f24\u5bb3").append(getDamagePercent(skillIndex)).append("%").toString();
                infoText[2] = new StringBuffer().append("\u8017\u7075\uff1a").append(cost).toString();
                break;
            case 6:
            case 1:
                infoText[0] = "\u7fa4\u4f53\u653b\u51fb";
                infoText[1] = new StringBuffer().append("\u4f24\u5bb3\uff1a").append(getDamagePercent(skillIndex)).append("%").toString();
                infoText[2] = new StringBuffer().append("\u8017\u7075\uff1a").append(cost).toString();
                break;
            case 2:
                infoText[0] = "\u5355\u4f53\u56de\u590d";
                infoText[1] = new StringBuffer().append("\u56de\u590d\uff1a").append(getDamagePercent(skillIndex)).append("%\u751f\u547d").toString();
                infoText[2] = new StringBuffer().append("\u8017\u7075\uff1a").append(cost).toString();
                break;
            case 7:
                infoText[0] = "\u7fa4\u4f53\u56de\u590d";
                infoText[1] = new StringBuffer().append("\u56de\u590d\uff1a").append(getDamagePercent(skillIndex)).append("%\u751f\u547d").toString();
                infoText[2] = new StringBuffer().append("\u8017\u7075\uff1a").append(cost).toString();
        }
    }

    /** 加载两张 short 表 */
    public static void loadSpawnData(String name) {
        // Both tables use short row counts and short row lengths. spawnTable is read first and
        // spawnGroups straight after, from the same stream.
        try {
            DataInputStream stream;
            short len;
            spawnTable = new short[len = (stream = new DataInputStream(name.getClass().getResourceAsStream(
                        new StringBuffer().append("/d/").append(name).append(".hy").toString()))).readShort()][];
            for (int i = 0; i < len; ++i) {
                short m = stream.readShort();
                spawnTable[i] = new short[m];
                for (int j = 0; j < m; ++j) {
                    spawnTable[i][j] = stream.readShort();
                }
            }
            spawnGroups = new short[len = stream.readShort()][];
            for (int i = 0; i < len; ++i) {
                short m = stream.readShort();
                spawnGroups[i] = new short[m];
                for (int j = 0; j < m; ++j) {
                    spawnGroups[i][j] = stream.readShort();
                }
            }
            stream.close();
            System.gc();
        } catch (IOException e) {
            // silently ignore
        }
    }

    /** 返回影响该属性的镶嵌槽位，按第3项排序后的顺序；无则返回 null */
    private static int[] findStoneSlots(int i, int unitId) {
        // Collects the sockets whose item row in itemData[0] has field 6 equal to stat i, keeping
        // each row's field 3 as its sort key.
        int k = 0;
        int[] sortKeys = new int[6];
        int[] slots = new int[6];
        int found = 0;
        for (k = 0; k < 6; ++k) {
            if ((equipIds[unitId][k]) != -1 && itemData[0][equipIds[unitId][k]][6] == i) {
                sortKeys[found] = itemData[0][equipIds[unitId][k]][3];
                slots[found] = k;
                ++found;
            }
        }
        if (found == 0) {
            return null;
        }
        // The collected field 3 values are sorted, and the slots are then emitted in that order.
        RandomUtil.sortAscending(sortKeys, found);
        int[] result = new int[found];
        int n = 0;
        // For each sorted key, every slot not yet used that has that key is emitted and then
        // marked -1. With equal keys both slots come out on the first pass and the later pass
        // finds none. For example, slots 1 and 4 with keys 5 and 2 give {4, 1}.
        for (k = 0; k < sortKeys.length; ++k) {
            for (int j = 0; j < found; ++j) {
                if (k < found && slots[j] != -1 && sortKeys[k] == itemData[0][equipIds[unitId][slots[j]]][3]) {
                    result[n] = slots[j];
                    slots[j] = -1;
                    ++n;
                }
            }
        }
        return result;
    }

    /** 镶嵌到英雄槽位 */
    public static void equipItem(byte heroIndex, byte slotIndex, short packedItemId) {
        System.out.println(new StringBuffer().append("\u811a\u672c\u9576\u5d4c").append(packedItemId).toString());
        if (packedItemId >= 0) {
            // Only the id part is stored, so 117 becomes 17, and recalcStats looks stones up in
            // itemData[0]. A negative ID leaves the socket unchanged but still recalculates.
            equipIds[heroIndex][slotIndex] = (short)(packedItemId % 100);
        }
        // Recalculation leaves stats 2 and 3 clamped rather than refilled.
        recalcStats(heroIndex);
        BattleScene.computeUnitBuffs(heroIndex);
    }

    /** 卸下英雄槽位的镶嵌 */
    public static void unequipItem(byte heroIndex, byte slotIndex, short packedItemId) {
        System.out.println("\u5378\u4e0b\u77f3\u5934");
        // Clears the socket only when it holds the same id part. Stats are recalculated either
        // way.
        if (packedItemId >= 0 && equipIds[heroIndex][slotIndex] == (short)(packedItemId % 100)) {
            equipIds[heroIndex][slotIndex] = -1;
        }
        recalcStats(heroIndex);
        BattleScene.computeUnitBuffs(heroIndex);
    }

    /** 设置装备数量（上限6），并刷新英雄0的属性 */
    public static void setEquippedCount(int limit) {
        // Values above 6 are cut to 6, so 9 becomes 6. recalcStats then adds that many resultTable
        // rows to unit 0.
        if (limit >= 6) {
            limit = 6;
        }
        MenuScreen.resultIndex = limit;
        recalcStats(0);
        MenuScreen.applyChoice(MenuScreen.resultIndex, true);
        // Stats 2 and 3 of unit 0 are refilled to their maximum after applyChoice.
        currentStats[0][2] = finalStats[0][2];
        currentStats[0][3] = finalStats[0][3];
    }
}
