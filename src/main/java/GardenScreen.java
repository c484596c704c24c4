/*
 * Runs an herb garden of 24 plots stored in plots, each holding a state (-1 locked, 0 open, 1
 * growing, 2 ripe), remaining and total grow time in milliseconds, a rate multiplier, the harvest
 * item and the seed id. A thread started by the constructor ticks every 50 ms while timersActive,
 * counting growing plots down and marking them ripe; watering removes whole minutes scaled by the
 * rate. Draw methods and input handlers share cursor, scroll and saved positions in PlayerState,
 * which the enter and exit methods save and restore. Drawing relies on updateStage and
 * updateTimeLeft filling shared static fields just before they are read.
 */
import javax.microedition.lcdui.Graphics;

public final class GardenScreen implements Runnable{
// 是否开启药园
    public static boolean gardenOpen = true;
    // 最多可灌溉次数
    public static int maxQuantity;
    /**
     * Remaining time of a plot split by updateTimeLeft; drawPlotDetail reads hours, minutes and
     * seconds right after calling it.
     */
    public static int hours;
    public static int minutes;
    public static int seconds;
    /**
     * Time left after the chosen waterings, written by updateStage only when its waterings
     * argument is above zero, so drawPanel reads the values from its own updateStage call.
     */
    public static int previewHours;
    public static int previewMinutes;
    public static int previewSeconds;
    /**
     * Set by enterPlantMode and cleared when handlePlantInput backs out of plot selection.
     */
    public static boolean inSubMenu = false;
    /**
     * Set by enterSeedPicker and cleared in handleSeedSelect on back or after planting.
     */
    public static boolean inSeedPicker = false;
    public static boolean pendingRefresh = false;
    public static boolean waterPanelOpen = false;
    // 当前灌溉选中的药园状态
    public static byte growthStage = -1;
    /**
     * Per plot: [0] state, [1] remaining grow time in ms, [2] rate, 1 from initPlots or 2 from
     * setGrowthRate, [3] item given at harvest, [4] seed id, [5] total grow time in ms. The index
     * is row * 4 + column, giving 6 rows of 4.
     */
    public static long[][] plots = new long[24][6];
    /**
     * Loop condition of the growth thread; once false, run returns and the thread ends.
     */
    public static boolean running = true;
    /**
     * While false the thread keeps sleeping but no plot advances.
     */
    public static boolean timersActive = false;

    /**
     * Every construction starts another growth thread, and all of them tick the same static plots.
     */
    public GardenScreen() {
        new Thread(this).start();
    }

    public final void run() {
        while (running) {
            try {
                // The countdown counts each loop pass as 50 ms of growth, so it follows loop
                // iterations rather than a clock.
                Thread.sleep(50);
                if (timersActive) {
                    updateGrowth();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Locks every plot with rate 1 and all other fields -1, then opens plots 0 to 2, the first
     * three cells of the top row.
     */
    public static void initPlots() {
        for (int i = 0; i < 24; ++i) {
            for (int j = 0; j < 6; ++j) {
                if (j == 2) {
                    GardenScreen.plots[i][j] = 1L;
                    continue;
                }
                GardenScreen.plots[i][j] = -1L;
            }
        }
        GardenScreen.setPlotsAvailable(0, false);
        GardenScreen.setPlotsAvailable(1, false);
        GardenScreen.setPlotsAvailable(2, false);
    }
    /**
     * Synchronized on the class like reduceGrowTime, so a watering never interleaves with a tick.
     * A growing plot loses 50 ms times its rate per tick, so rate 2 removes 100 ms, and turns ripe
     * once its remaining time reaches 0 or below.
     */
    private static synchronized void updateGrowth() {
        for (int i = 0; i < plots.length; i++) {
            if (plots[i][0] == 1) {
                plots[i][1] = plots[i][1] >= 0 ? plots[i][1] - (50 * plots[i][2]) : plots[i][1];
                if(plots[i][1] <= 0){
                    plots[i][0] = 2;
                }
            } else if (plots[i][0] == 2) {
                // Any ripe plot raises the shared harvestReady flag; harvestPlot clears it again.
                if(!ResourceHub.harvestReady){
                    ResourceHub.harvestReady = true;
                }
            }
        }
    }
    /**
     * With openAll only locked plots (-1) become open, so growing and ripe plots keep their state;
     * the single-plot form sets state 0 whatever the plot held, leaving its other fields as they
     * were.
     */
    public static void setPlotsAvailable(int plot, boolean openAll) {
        if (openAll) {
            for (int i = 0; i < 24; ++i) {
                if (GardenScreen.plots[i][0] != -1L) continue;
                GardenScreen.plots[i][0] = 0L;
            }
        } else {
            GardenScreen.plots[plot][0] = 0L;
        }
    }

    /**
     * Only an open plot (state 0) is planted; any other state prints a message and changes
     * nothing. Grow time is field 3 of seed row seedId % 100 in minutes, so 30 gives 1,800,000 ms,
     * stored as both remaining and total so progress starts at zero.
     */
    private static void plantSeed(int seedId, int plot) {
        if (GardenScreen.plots[plot][0] == 0L) {
            System.out.println("第" + plot + "块地皮种植");
            GardenScreen.plots[plot][1] = BattleManager.itemData[1][seedId % 100][3] * 60 * 1000;
            GardenScreen.plots[plot][5] = BattleManager.itemData[1][seedId % 100][3] * 60 * 1000;
            GardenScreen.plots[plot][3] = BattleManager.itemData[1][seedId % 100][4];
            GardenScreen.plots[plot][4] = seedId;
            GardenScreen.plots[plot][0] = 1L;
        } else {
            System.out.println("出错了，不能种植");
        }
    }

    /**
     * Takes amount milliseconds off the remaining time and marks the plot ripe at 0 or less;
     * overshoot leaves a negative remaining time.
     */
    private static synchronized void reduceGrowTime(int plot, long amount) {
        plots[plot][1] -= amount;
        if(plots[plot][1] <= 0){
            plots[plot][0] = 2;
        }
    }

    // 绘制灌溉面板入口
    public static void drawPanel(Graphics g) {
        if (waterPanelOpen) {
            UiRenderer.drawFramedPanel(g, 239, 125, 162, 105, 6, 280412, 931914, 2867654);
            UiRenderer.drawGlyphText(g, ResourceHub.textIndex[129], 320, 130, 12758616, 3, 17);
            // maxQuantity is whatever updateTimeLeft last computed, which drawPlotDetail does
            // while the garden is drawn; at 0 only text 121 is shown.
            if (maxQuantity > 0) {
                UiRenderer.drawUiIconPair(g, 260, 155, 90, PlayerState.energy >> 3);
                UiRenderer.drawGlyphText(g, ResourceHub.textIndex[29], 290, 160, 12758616, -1, 20);
                // Keeps the chosen count within maxQuantity, which drops on later draws as the
                // plot grows while the count stays put.
                if (PlayerState.selectedQuantity > maxQuantity) {
                    PlayerState.selectedQuantity = maxQuantity;
                }
                // Each watering costs 3, matching the canSpend check in handleQuantityInput.
                UiRenderer.drawNumber(g, PlayerState.selectedQuantity * 3, 330, 161, 2, 17);
                UiRenderer.drawFramedPanel(g, 280, 155, 70, 20, 3, 280412, 931914, 2867654);
                UiRenderer.drawGlyphText(g, ResourceHub.textIndex[139], 250, 180, 12758616, 2, 20);
                // Previews the stage after the chosen waterings; this call also fills the preview
                // time fields drawn below.
                updateStage(PlayerState.cursorRow * 4 + PlayerState.cursorCol, PlayerState.selectedQuantity);
                // Text index is 133 plus the stage; -1 and stage 5 both select 138.
                UiRenderer.drawGlyphText(g, ResourceHub.textIndex[growthStage == -1 ? 138 : growthStage + 133], 340, 180, 12758616, 0, 20);
                // Elapsed time scaled to the 135 px bar: total 600,000 ms with 300,000 left gives
                // 300,000 * 135 / 600,000 = 67.
                int oldProgress = (int) ((plots[PlayerState.cursorRow * 4 + PlayerState.cursorCol][5] - plots[PlayerState.cursorRow * 4 + PlayerState.cursorCol][1]) * (long) 135 / plots[PlayerState.cursorRow * 4 + PlayerState.cursorCol][5]);
                // Same ratio with the chosen waterings added as minutes times the rate: 2
                // waterings at rate 1 add 120,000 ms, giving 420,000 * 135 / 600,000 = 94.
                int newProgress = (int) ((plots[PlayerState.cursorRow * 4 + PlayerState.cursorCol][5] - plots[PlayerState.cursorRow * 4 + PlayerState.cursorCol][1] + (long) (PlayerState.selectedQuantity * 60 * 1000) * plots[PlayerState.cursorRow * 4 + PlayerState.cursorCol][2]) * (long) 135 / plots[PlayerState.cursorRow * 4 + PlayerState.cursorCol][5]);
                drawBar(g, 250, 198, 1550551, 0, oldProgress, newProgress, 135);
                UiRenderer.drawGlyphText(g, ResourceHub.textIndex[148], 250, 210, 12758616, 2, 20);
                UiRenderer.drawNumber(g, previewHours, 310, 211, 2, 0);
                UiRenderer.drawGlyphText(g, ResourceHub.textIndex[46], 325, 210, 12758616, -1, 20);
                UiRenderer.drawNumber(g, previewMinutes, 340, 211, 2, 0);
                UiRenderer.drawGlyphText(g, ResourceHub.textIndex[47], 355, 210, 12758616, -1, 20);
                UiRenderer.drawNumber(g, previewSeconds, 370, 211, 2, 0);
                UiRenderer.drawGlyphText(g, ResourceHub.textIndex[48], 385, 210, 12758616, -1, 20);
            } else {
                UiRenderer.drawGlyphText(g, ResourceHub.textIndex[121], 320, 180, 12758616, -1, 17);
            }
        }
    }

    // 绘制灌溉进度条
    private static void drawBar(Graphics g, int leftX, int topY, int oldColor, int newColor, int oldEnd, int newEnd, int fullLen) {
        // Caps the new end so watering past ripeness does not draw beyond the bar.
        if (newEnd >= fullLen) {
            newEnd = fullLen;
        }
        UiRenderer.resetClip(g);
        // The first fill paints oldEnd to the bar end in newColor, the second paints 0 to newEnd
        // in oldColor on top; with 67 and 94 the bar is oldColor up to 94 and newColor for the
        // last 41 px.
        UiRenderer.fillRect(g, leftX + oldEnd, topY, fullLen - oldEnd, 4, newColor);
        UiRenderer.fillRect(g, leftX, topY, newEnd, 4, oldColor);
    }

    // 灌溉数量输入处理
    public static void handleQuantityInput() {
        // No key is consumed while a toast is shown.
        if (UiRenderer.toastVisible) return;

        if (MainCanvas.consumeKey(262144)) {
            waterPanelOpen = false;
        } else if (MainCanvas.consumeKey(4112)) {
            // Lowering past 1 wraps to maxQuantity and raising past maxQuantity wraps to 1; with
            // maxQuantity 5, lowering from 1 gives 5.
            PlayerState.selectedQuantity--;
            if (PlayerState.selectedQuantity < 1) {
                PlayerState.selectedQuantity = maxQuantity;
            }
        } else if (MainCanvas.consumeKey(8256)) {
            PlayerState.selectedQuantity++;
            if (PlayerState.selectedQuantity > maxQuantity) {
                PlayerState.selectedQuantity = 1;
            }
        } else if (MainCanvas.consumeKey(196640)) {
            // Spends 3 per watering, then takes the count in minutes times the rate off plot
            // PlayerState.selectedPlot: 2 waterings at rate 2 remove 240,000 ms. The panel closes
            // only on success; otherwise a toast is shown.
            if (PlayerState.canSpend(PlayerState.selectedQuantity * 3)) {
                reduceGrowTime(PlayerState.selectedPlot, PlayerState.selectedQuantity * 60000 * plots[PlayerState.selectedPlot][2]);
                waterPanelOpen = false;
            } else {
                UiRenderer.showToast("灵气不足", 12758616);
            }
        }
    }

    // 计算当前地块剩余成熟时间和最多可灌溉次数
    private static int updateTimeLeft(int plot) {
        int secondsLeft;
        // Remaining ms truncate to whole seconds, so under 1000 ms counts as 0 and clears the time
        // and maxQuantity.
        if ((secondsLeft = (int) (GardenScreen.plots[plot][1] / 1000L)) == 0) {
            GardenScreen.maxQuantity = GardenScreen.hours = GardenScreen.minutes = GardenScreen.seconds = 0;
            return GardenScreen.maxQuantity;
        }
        // Example: 5,430,000 ms is 5430 s, split into 1 h, 30 min and 30 s.
        GardenScreen.hours = secondsLeft / 3600;
        secondsLeft -= GardenScreen.hours * 3600;
        GardenScreen.minutes = secondsLeft / 60;
        GardenScreen.seconds = secondsLeft - GardenScreen.minutes * 60;
        // Whole minutes left divided by the rate, plus one to cover leftover seconds: 90 minutes
        // at rate 2 gives 46.
        GardenScreen.maxQuantity = (((GardenScreen.hours * 60) + GardenScreen.minutes) / (int) GardenScreen.plots[plot][2] + 1) * 1;
        return GardenScreen.maxQuantity;
    }

    // 设置地块生长速率
    public static void setGrowthRate(int plot, boolean all) {
        // Rate 2 doubles both the per-tick countdown and the minutes each watering removes;
        // harvestPlot keeps column 2, so the rate outlasts the crop.
        if (all) {
            for (int i = 0; i < 24; ++i) {
                GardenScreen.plots[i][2] = 2L;
            }
        } else {
            plots[plot][2] = 2L;
        }
    }

    // 收获成熟地块，放入背包或用于炼制
    public static void harvestPlot(int plot, boolean consumed) {
        // With consumed true nothing is added to the inventory; either way the plot is cleared
        // below.
        if (consumed) {
            System.out.println("炼制法宝或喂养");
        } else {
            // Adds one unit of the item stored in column 3 at planting.
            BattleManager.addItem((int) plots[plot][3], 1, BattleManager.itemList, 96);
            System.out.println("获得物品");
        }
        // The plot returns to open, not locked, and column 2 is kept.
        GardenScreen.plots[plot][0] = 0L;
        GardenScreen.plots[plot][1] = -1L;
        GardenScreen.plots[plot][3] = -1L;
        GardenScreen.plots[plot][4] = -1L;
        GardenScreen.plots[plot][5] = -1L;
        // Cleared even if other plots are still ripe; while timersActive the growth thread raises
        // it again on its next tick for any such plot.
        ResourceHub.harvestReady = false;
    }

    // 绘制灌溉界面入口
    public static void drawGarden(Graphics g) {
        if (gardenOpen) {
            // 边框
            UiRenderer.drawFramedPanel(g, 209, 55, 222, 140, 3, 280412, 0, 2867654);
            // 地块
            GardenScreen.drawPlots(g, 225, 65, PlayerState.cursorRow + 1);

            GardenScreen.drawPlotInfo(g);
        } else {
            g.drawString("药园系统尚未开启", 320, 180, 17);
        }
        // The HUD is drawn whether or not the garden is open.
        PlayerState.drawHud(g);
    }

    /**
     * A negative cursorCol leaves only the frame drawn.
     */
    public static void drawPlotInfo(Graphics g) {
        UiRenderer.drawFramedPanel(g, 209, 205, 222, 90, 3, 280412, 0, 2867654);
        if (PlayerState.cursorCol >= 0) {
            UiRenderer.drawGlyphText(g, ResourceHub.textIndex[144], 230, 210, 12758616, -1, 20);
            UiRenderer.drawGlyphText(g, ResourceHub.textIndex[126], 230, 225, 12758616, -1, 20);
            int plot = PlayerState.cursorRow * 4 + PlayerState.cursorCol;
            switch ((int) plots[plot][0]) {
                case -1: {
                    UiRenderer.drawGlyphText(g, ResourceHub.textIndex[145], 340, 210, 12758616, -1, 20);
                    UiRenderer.drawGlyphText(g, ResourceHub.textIndex[121], 340, 225, 12758616, -1, 20);
                    break;
                }
                case 0:

                    // Text 147 marks rate 2 and 146 any other rate.
                    if (plots[plot][2] == 2) {
                        UiRenderer.drawGlyphText(g, ResourceHub.textIndex[147], 340, 210, 12758616, -1, 20);
                    } else {
                        UiRenderer.drawGlyphText(g, ResourceHub.textIndex[146], 340, 210, 12758616, -1, 20);
                    }
                    UiRenderer.drawGlyphText(g, ResourceHub.textIndex[121], 340, 225, 12758616, -1, 20);
                    break;
                case 1:
                case 2:
                    if (plots[plot][2] == 2) {
                        UiRenderer.drawGlyphText(g, ResourceHub.textIndex[147], 340, 210, 12758616, -1, 20);
                    } else {
                        UiRenderer.drawGlyphText(g, ResourceHub.textIndex[146], 340, 210, 12758616, -1, 20);
                    }
                    // Text comes from BattleManager.skillData[1] at seed id % 100, the same index
                    // passed to drawPlotDetail.
                    UiRenderer.drawGlyphText(g, BattleManager.skillData[1][(int) plots[plot][4] % 100], 340, 225, 12758616, -1, 20);

                    // 绘制种子信息
                    drawPlotDetail(g, (int) plots[plot][4] % 100, plot);
            }
        }
    }

    // 处理灌溉界面输入
    public static void handleGardenInput() {
        // Backing out resets scroll and row before calling PlayerState.setMode(0).
        if (MainCanvas.consumeKey(262144)) {
            PlayerState.scrollRow = 0;
            PlayerState.cursorRow = 0;

            PlayerState.setMode(0);
        } else if (MainCanvas.consumeKey(131072) | MainCanvas.consumeKey(65568)) {
            int plot = PlayerState.cursorRow * 4 + PlayerState.cursorCol;
            switch ((int) plots[plot][0]) {
                case -1:
                    // unlockPending is set before askUnlock is called for the locked plot.
                    PlayerState.unlockPending = true;
                    PlayerState.askUnlock(plot, 0, 5);
                    break;
                case 0:
                    // Option 128 is offered only while the plot's rate is 1, here and in each
                    // state below.
                    if ((int) plots[plot][2] == 1) {
                        PlayerState.openPopup(new int[]{126, 128}, plot);
                    } else {
                        PlayerState.openPopup(new int[]{126}, plot);
                    }
                    break;
                case 1:
                    if ((int) plots[plot][2] == 1) {
                        PlayerState.openPopup(new int[]{129, 128}, plot);
                    } else {
                        PlayerState.openPopup(new int[]{129}, plot);
                    }
                    break;
                case 2:
                    // Seed id 100 gets option 132 instead of 131 and 130 when ripe; drawPlots also
                    // gives it its own sprites.
                    if ((int) plots[plot][4] == 100) {
                        if ((int) plots[plot][2] == 1) {
                            PlayerState.openPopup(new int[]{132, 128}, plot);
                        } else {
                            PlayerState.openPopup(new int[]{132}, plot);
                        }
                    } else if ((int) plots[plot][2] == 1) {
                        PlayerState.openPopup(new int[]{131, 130, 128}, plot);
                    } else {
                        PlayerState.openPopup(new int[]{131, 130}, plot);
                    }
                    break;
            }
        } else if (MainCanvas.consumeKey(8256)) {
            // Columns run 0 to 3, matching the 4 plots per row.
            if (PlayerState.cursorCol < 3) {
                PlayerState.cursorCol++;
            }
        } else if (MainCanvas.consumeKey(4112)) {
            if (PlayerState.cursorCol > 0) {
                PlayerState.cursorCol--;
            }
        } else if (MainCanvas.consumeKey(16388)) {
            if (PlayerState.cursorRow > 0) {
                PlayerState.cursorRow--;
                // The scroll follows the cursor up once it leaves the top visible row.
                if (PlayerState.cursorRow < PlayerState.scrollRow) {
                    PlayerState.scrollRow--;
                }
            } else if (PlayerState.cursorRow == 0) {
                // Moving up from row 0 calls setMode(0) instead of moving.
                PlayerState.setMode(0);
            }
        } else if (MainCanvas.consumeKey(33024)) {
            // Rows stop at 5, the last of 6. The scroll advances once the cursor reaches a fourth
            // visible row, keeping 3 shown: scroll 0 and row 3 give scroll 1. Scroll thus tops out
            // at 3, so drawPlots reads at most plot 23.
            if (PlayerState.cursorRow < 5) {
                PlayerState.cursorRow++;
            }
            if (PlayerState.scrollRow + 3 <= PlayerState.cursorRow) {
                PlayerState.scrollRow++;
            }
        }
    }

    // 绘制药园界面
    private static void drawPlots(Graphics g, int left, int top, int rowNumber) {
        int firstPlot;
        // First plot of the top visible row; a negative scroll clamps to 0.
        firstPlot = PlayerState.scrollRow * 4 < 0 ? 0 : PlayerState.scrollRow * 4;

        // 12 cells: 3 visible rows of 4, 45 px apart.
        for (int i = 0; i < 12; i++) {

            // 计算该地块当前的生长阶段
            updateStage(i + firstPlot, 0);
            // 计算坐标
            int x = left + i % 4 * 45;
            // Cell i sits at column i % 4 and row i / 4, so i = 9 lands at column 1, row 2.
            int y = top + i / 4 * 45;

            // 绘制地块
            if (GardenScreen.plots[i + firstPlot][0] == -1L) {
                // The cell is highlighted when the cursor row and column, made relative to the
                // scroll row, match this cell; when rowNumber is 0, row -1 can never match.
                if (PlayerState.cursorCol + 4 * ((rowNumber == 0 ? -1 : rowNumber - 1) - PlayerState.scrollRow) == i) {
                    UiRenderer.drawFramedPanel(g, x, y, 34, 34, 9, 14962177, 0, 12890656);
                } else {
                    UiRenderer.drawFramedPanel(g, x, y, 34, 34, 9, 2867654, 0, 280412);
                }
            } else if (plots[i + firstPlot][2] == 1) {
                if (PlayerState.cursorCol + 4 * ((rowNumber == 0 ? -1 : rowNumber - 1) - PlayerState.scrollRow) == i) {
                    UiRenderer.drawFramedPanel(g, x, y, 34, 34, 7, 14962177, 0, 12890656);
                } else {
                    UiRenderer.drawFramedPanel(g, x, y, 34, 34, 7, 2867654, 0, 280412);
                }
            } else {
                if (PlayerState.cursorCol + 4 * ((rowNumber == 0 ? -1 : rowNumber - 1) - PlayerState.scrollRow) == i) {
                    UiRenderer.drawFramedPanel(g, x, y, 34, 34, 8, 14962177, 0, 12890656);
                } else {
                    UiRenderer.drawFramedPanel(g, x, y, 34, 34, 8, 2867654, 0, 280412);
                }
            }

            // 绘制植物
            if (GardenScreen.plots[i + firstPlot][0] == 1L) {
                // growthStage is the value updateStage wrote for this plot at the top of the loop;
                // stage 0 gets the small sprite, 1 to 4 the larger one, and -1 none.
                if (plots[i + firstPlot][4] == 100) {
                    switch (growthStage) {
                        case 0:
                            UiRenderer.drawImageClipped(g, PlayerState.plantSheet, 10, 15, 11, 12, 0, x + 12, y + 12);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            UiRenderer.drawImageClipped(g, PlayerState.plantSheet, 55, 2, 21, 36, 0, x + 8, y - 5);
                            break;
                    }
                } else {
                    switch (growthStage) {
                        case 0:
                            UiRenderer.drawImageClipped(g, PlayerState.plantSheet, 80, 13, 14, 14, 0, x + 12, y + 12);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            UiRenderer.drawImageClipped(g, PlayerState.plantSheet, 31, 6, 23, 23, 0, x + 6, y + 8);
                            break;
                    }
                }
            } else if (GardenScreen.plots[i + firstPlot][0] == 2L) {
                // Ripe plots draw a larger sprite offset up and left, so it spills past the cell
                // frame.
                if (plots[i + firstPlot][4] == 100) {
                    UiRenderer.drawImageClipped(g, PlayerState.plantSheet, 50, 39, 50, 53, 0, x - 10, y - 20);
                } else {
                    UiRenderer.drawImageClipped(g, PlayerState.plantSheet, 2, 40, 45, 54, 0, x - 3, y - 15);
                }
            }
        }
        // The bar position is rowNumber - 1, the cursor row, not scrollRow.
        UiRenderer.drawScrollBar(g, left + 180, top + 4, 103, 6, rowNumber == 0 ? 0 : rowNumber - 1, 2867654, 276550);
    }

    // 更新药园生长阶段
    private static byte updateStage(int plot, int waterings) {
        // Only plots with time left get a stage; ripe, emptied and locked plots, whose remaining
        // time is 0 or less, give -1.
        if (GardenScreen.plots[plot][1] > 0L) {
            // Elapsed seconds are total minus remaining plus the previewed watering time: 10 h or
            // more is stage 4, 1 h is 3, 6 min is 2, 60 s is 1, else 0. With 2 h total, 1.5 h left
            // and no watering, 1800 s gives stage 2.
            if (((int) ((GardenScreen.plots[plot][5] - GardenScreen.plots[plot][1] + (long) (waterings * 60 * 1000) * GardenScreen.plots[plot][2]) / 1000L)) / 3600 >= 10) {
                growthStage = 4;
            } else if (((int) ((GardenScreen.plots[plot][5] - GardenScreen.plots[plot][1] + (long) (waterings * 60 * 1000) * GardenScreen.plots[plot][2]) / 1000L)) / 3600 >= 1) {
                growthStage = 3;
            } else if (((int) ((GardenScreen.plots[plot][5] - GardenScreen.plots[plot][1] + (long) (waterings * 60 * 1000) * GardenScreen.plots[plot][2]) / 1000L)) / 60 >= 6) {
                growthStage = 2;
            } else if (((int) ((GardenScreen.plots[plot][5] - GardenScreen.plots[plot][1] + (long) (waterings * 60 * 1000) * GardenScreen.plots[plot][2]) / 1000L)) >= 60) {
                growthStage = 1;
            } else {
                growthStage = 0;
            }
            // Only a preview with watering fills the preview fields; a remaining time of zero or
            // less means ripe, stage 5.
            if (waterings > 0) {
                int secondsLeft;
                // Example: 600,000 ms left and 3 waterings at rate 2 leave 240,000 ms, shown as 0
                // h 4 min 0 s.
                if ((secondsLeft = (int) ((GardenScreen.plots[plot][1] - (long) (waterings * 60 * 1000) * GardenScreen.plots[plot][2]) / 1000L)) <= 0) {
                    previewHours = previewMinutes = previewSeconds = 0;
                    // 药物成熟
                    growthStage = 5;
                } else {
                    previewHours = secondsLeft / 3600;
                    secondsLeft -= previewHours * 3600;
                    previewMinutes = secondsLeft / 60;
                    previewSeconds = secondsLeft - previewMinutes * 60;
                }
            }
        } else {
            // 地块空闲
            growthStage = -1;
        }
        // The result is also left in growthStage, which the shown callers read instead of the
        // return value.
        return growthStage;
    }

    // 绘制地块详细信息
    private static void drawPlotDetail(Graphics g, int seedIndex, int plot) {
        UiRenderer.drawGlyphText(g, ResourceHub.textIndex[139], 230, 240, 12758616, -1, 20);
        // With no watering the stage is -1 to 4, selecting text 138 or 133 to 137.
        updateStage(plot, 0);
        UiRenderer.drawGlyphText(g, ResourceHub.textIndex[growthStage == -1 ? 138 : growthStage + 133], 340, 240, 12758616, -1, 20);
        // Time is shown only while the plot has time left; this call also refreshes maxQuantity
        // for the watering panel.
        if (GardenScreen.plots[plot][1] != 0L && growthStage != -1) {
            UiRenderer.drawGlyphText(g, ResourceHub.textIndex[148], 230, 270, 12758616, -1, 20);
            updateTimeLeft(plot);
            UiRenderer.drawNumber(g, hours, 320, 271, 2, 0);
            UiRenderer.drawGlyphText(g, ResourceHub.textIndex[46], 335, 270, 12758616, -1, 20);
            UiRenderer.drawNumber(g, minutes, 350, 271, 2, 0);
            UiRenderer.drawGlyphText(g, ResourceHub.textIndex[47], 365, 270, 12758616, -1, 20);
            UiRenderer.drawNumber(g, seconds, 380, 271, 2, 0);
            UiRenderer.drawGlyphText(g, ResourceHub.textIndex[48], 395, 270, 12758616, -1, 20);
        }
        if (seedIndex != 0) {
            // Seed index 0 shows no stat line. The row read is seedIndex + 18, past the indices up
            // to 17 that loadSeedList treats as seeds: index 3 reads row 21, whose field 3 picks
            // the stat name and field 4 its value.
            UiRenderer.drawGlyphText(g, ResourceHub.textIndex[PlayerState.statNameIds[BattleManager.itemData[1][seedIndex + 17 + 1][3]]], 230, 255, 12758616, -1, 20);
            UiRenderer.drawGlyphText(g, ResourceHub.textIndex[59], 280, 255, 12758616, -1, 20);
            UiRenderer.drawNumber(g, BattleManager.itemData[1][seedIndex + 17 + 1][4], 320, 256, 2, 0);
        }
    }

    // 进入种植模式
    public static void enterPlantMode(int mode) {
        // The cursor starts at the top-left plot for choosing where to plant.
        PlayerState.sceneMode = (byte) mode;
        // Scroll, row and column are saved so exitPlantMode and exitSeedPicker can restore the
        // cursor later.
        PlayerState.savedScrollRow = PlayerState.scrollRow;
        PlayerState.scrollRow = 0;
        // 写入页面标志
        PlayerState.subPage = 3;
        PlayerState.showingList = 0;
        PlayerState.savedCursorRow = PlayerState.cursorRow;
        PlayerState.cursorRow = 0;
        PlayerState.savedCursorCol = PlayerState.cursorCol;
        PlayerState.cursorCol = 0;
        inSubMenu = true;
    }

    // 退出种植模式
    private static void exitPlantMode(int mode) {
        // Restores column and scroll but not the row; handlePlantInput sets cursorRow to 1 before
        // calling this.
        PlayerState.sceneMode = (byte) mode;
        PlayerState.subPage = 4;
        PlayerState.showingList = 1;
        PlayerState.refreshList(PlayerState.showingList, (byte) 1);
        PlayerState.cursorCol = PlayerState.savedCursorCol;
        PlayerState.scrollRow = PlayerState.savedScrollRow;
    }

    // 种植地块选择输入处理
    public static void handlePlantInput() {
        // No key is consumed while a toast is shown.
        if (UiRenderer.toastVisible) return;
        if (MainCanvas.consumeKey(8256)) {
            if (PlayerState.cursorCol < 3) {
                PlayerState.cursorCol++;
            }
        } else if (MainCanvas.consumeKey(4112)) {
            if (PlayerState.cursorCol > 0) {
                PlayerState.cursorCol--;
            }
        } else if (MainCanvas.consumeKey(16388)) {
            if (PlayerState.cursorRow > 0) {
                PlayerState.cursorRow--;
                if (PlayerState.cursorRow < PlayerState.scrollRow) {
                    PlayerState.scrollRow--;
                }
            }
        } else if (MainCanvas.consumeKey(33024)) {
            if (PlayerState.cursorRow < 5) {
                PlayerState.cursorRow++;
            }
            if (PlayerState.scrollRow + 3 <= PlayerState.cursorRow) {
                PlayerState.scrollRow++;
            }
        } else if (MainCanvas.consumeKey(262144)) {
            inSubMenu = false;
            PlayerState.cursorRow = 1;

            exitPlantMode(5);
        } else if (MainCanvas.consumeKey(196640)) {
            // PlayerState.selectedPlot is used as the seed id here; the plot comes from the
            // cursor.
            int plot = PlayerState.cursorRow * 4 + PlayerState.cursorCol;
            if (plots[plot][0] == -1L) {
                UiRenderer.showToast("尚未开垦，不能种植", 12758616);
            } else if (plots[plot][0] == 0L) {
                if (BattleManager.containsItem(PlayerState.selectedPlot, BattleManager.itemList, BattleManager.itemList.length)) {
                    // Planting happens before the count drops, and plantSeed rechecks state 0
                    // itself.
                    plantSeed(PlayerState.selectedPlot, PlayerState.cursorRow * 4 + PlayerState.cursorCol);
                    BattleManager.reduceItemCount(PlayerState.selectedPlot, 1, BattleManager.itemList, BattleManager.itemList.length);
                    BattleManager.compactItemList();
                    PlayerState.cursorLock = 0;
                    UiRenderer.showToast("种植成功", 12758616);
                } else {
                    UiRenderer.showToast("数量不足，无法种植", 12758616);
                }
            } else {
                UiRenderer.showToast("种植中，不能种植", 12758616);
            }
        }
    }

    // 退出种子选择模式
    public static void exitSeedPicker(int mode) {
        // Restores row, column and scroll saved by enterSeedPicker, putting the cursor back on the
        // plot it was on.
        PlayerState.sceneMode = (byte) mode;
        PlayerState.subPage = 3;
        PlayerState.showingList = 0;
        PlayerState.cursorCol = PlayerState.savedCursorCol;
        PlayerState.cursorRow = PlayerState.savedCursorRow;
        PlayerState.scrollRow = PlayerState.savedScrollRow;
    }

    // 进入种子选择模式
    public static void enterSeedPicker(int mode) {
        // Seed rows start at row 1, so the cursor starts there and the list holds category 1 seeds
        // only.
        PlayerState.sceneMode = (byte) mode;
        PlayerState.setListTitle(new int[]{53}, new byte[]{1});
        PlayerState.subPage = 4;
        PlayerState.showingList = 1;
        PlayerState.savedCursorRow = PlayerState.cursorRow;
        PlayerState.cursorRow = 1;
        PlayerState.savedCursorCol = PlayerState.cursorCol;
        PlayerState.cursorCol = 0;
        PlayerState.savedScrollRow = PlayerState.scrollRow;
        PlayerState.scrollRow = 0;
        inSeedPicker = true;
        loadSeedList((byte) 1, true);
    }

    // 种子选择输入处理
    public static void handleSeedSelect() {
        if (UiRenderer.toastVisible) return;
        if (MainCanvas.consumeKey(8256)) {
            // The seed grid has 6 columns (0 to 5) and rows 1 to 16.
            if (PlayerState.cursorCol < 5) {
                PlayerState.cursorCol++;
            }
        } else if (MainCanvas.consumeKey(4112)) {
            if (PlayerState.cursorCol > 0) {
                PlayerState.cursorCol--;
            }
        } else if (MainCanvas.consumeKey(16388)) {
            if (PlayerState.cursorRow > 1) {
                PlayerState.cursorRow--;
            }
            // Seed rows start at 1, so the scroll compares against cursorRow minus 1.
            if (PlayerState.cursorRow > 0 && PlayerState.cursorRow - 1 < PlayerState.scrollRow) {
                PlayerState.scrollRow--;
            }
        } else if (MainCanvas.consumeKey(33024)) {
            if (PlayerState.cursorRow - 1 < 15) {
                PlayerState.cursorRow++;
            }
            if (PlayerState.scrollRow + 3 <= PlayerState.cursorRow - 1) {
                PlayerState.scrollRow++;
            }
        } else if (MainCanvas.consumeKey(262144)) {
            inSeedPicker = false;
            exitSeedPicker(4);
        } else if (MainCanvas.consumeKey(196640)) {

            // Cells past the loaded list are ignored: row 2, column 3 is entry 9, which needs
            // listCount of at least 10.
            if (PlayerState.listCount - 1 < (PlayerState.cursorRow - 1) * 6 + PlayerState.cursorCol) {
                return;
            }
            PlayerState.selectedPlot = PlayerState.listItems[(PlayerState.cursorRow - 1) * 6 + PlayerState.cursorCol][0];
            // The seed goes into the plot saved by enterSeedPicker, since the cursor now points
            // into the seed grid.
            plantSeed(PlayerState.selectedPlot, PlayerState.savedCursorRow * 4 + PlayerState.savedCursorCol);
            BattleManager.reduceItemCount(PlayerState.selectedPlot, 1, BattleManager.itemList, BattleManager.itemList.length);
            BattleManager.compactItemList();
            PlayerState.cursorLock = 0;
            UiRenderer.showToast("种植成功", 12758616);
            inSeedPicker = false;
            exitSeedPicker(4);
        }
    }

    // 加载种子列表
    public static void loadSeedList(byte category, boolean seeds) {
        // Copies each matching item row, so later changes to itemList do not touch listItems.
        PlayerState.listCount = 0;
        for (int i = 0; i < BattleManager.itemList.length; i++) {
            // Negative ids are skipped. An id splits into category id / 100 and index id % 100:
            // 105 is category 1 index 5, a seed; 120 has index 20 and is listed only when seeds is
            // false.
            if (BattleManager.itemList[i][0] > -1) {
                if (seeds) {
                    if (BattleManager.itemList[i][0] / 100 == category && BattleManager.itemList[i][0] % 100 <= 17) {
                        PlayerState.listItems[PlayerState.listCount] = new short[BattleManager.itemList[i].length];
                        System.arraycopy(BattleManager.itemList[i], 0, PlayerState.listItems[PlayerState.listCount], 0, BattleManager.itemList[i].length);
                        PlayerState.listCount++;
                    }
                } else {
                    if (BattleManager.itemList[i][0] / 100 == category && BattleManager.itemList[i][0] % 100 > 17) {
                        PlayerState.listItems[PlayerState.listCount] = new short[BattleManager.itemList[i].length];
                        System.arraycopy(BattleManager.itemList[i], 0, PlayerState.listItems[PlayerState.listCount], 0, BattleManager.itemList[i].length);
                        PlayerState.listCount++;
                    }
                }
            }
        }
    }
}
