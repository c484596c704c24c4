import javax.microedition.lcdui.Graphics;

public final class GardenScreen implements Runnable{
// 是否开启药园
    public static boolean gardenOpen = true;
    // 最多可灌溉次数
    public static int maxQuantity;
    public static int hours;
    public static int minutes;
    public static int seconds;
    public static int elapsedHours;
    public static int elapsedMinutes;
    public static int elapsedSeconds;
    public static boolean inSubMenu = false;
    public static boolean inPlantMenu = false;
    public static boolean pendingRefresh = false;
    public static boolean panelOpen = false;
    // 当前灌溉选中的药园状态
    public static byte growthStage = -1;
    /**
     * Each of the 24 plots holds six longs: [0] state (-1 locked, 0 empty, 1 growing, 2 ripe), [1]
     * remaining milliseconds, [2] growth-rate multiplier, [3] harvest item id, [4] seed id, [5]
     * total grow time in milliseconds.
     */
    public static long[][] plots = new long[24][6];
    public static boolean running = true;
    public static boolean timersActive = false;

    public GardenScreen() {
        new Thread(this).start();
    }

    /**
     * Ticks every 50 ms while running is true; growth only advances when timersActive is set, and
     * a failing tick is printed without stopping the loop.
     */
    public final void run() {
        while (running) {
            try {
                Thread.sleep(50);
                if (timersActive) {
                    updateGrowth();
                }
            } catch (Exception 测试错误) {
                测试错误.printStackTrace();
            }
        }
    }
    /**
     * Every plot starts locked with rate 1 and all other fields -1; plots 0 to 2 are then opened
     * as empty.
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
     * Each tick takes 50 ms times the plot's rate off the remaining time, so a rate-2 plot loses
     * 100 ms per tick and ripens in half the time.
     */
    private static synchronized void updateGrowth() {
        for (int i = 0; i < plots.length; i++) {
            if (plots[i][0] == 1) {
                // A plot whose time is already negative is left as is, but the check below still
                // marks it ripe.
                plots[i][1] = plots[i][1] >= 0 ? plots[i][1] - (50 * plots[i][2]) : plots[i][1];
                if(plots[i][1] <= 0){
                    plots[i][0] = 2;
                }
            } else if (plots[i][0] == 2) {
                // Any ripe plot raises harvestReady; only harvestPlot clears it again.
                if(!ResourceHub.harvestReady){
                    ResourceHub.harvestReady = true;
                }
            }
        }
    }
    /**
     * With the flag set, every locked plot opens and the index is ignored; without it, only the
     * given plot opens, whatever its state.
     */
    public static void setPlotsAvailable(int 药园下标, boolean 是否开辟) {
        if (是否开辟) {
            for (int i = 0; i < 24; ++i) {
                if (GardenScreen.plots[i][0] != -1L) continue;
                GardenScreen.plots[i][0] = 0L;
            }
        } else {
            GardenScreen.plots[药园下标][0] = 0L;
        }
    }

    /**
     * Planting is refused unless the plot is empty. The seed id is reduced modulo 100 to find its
     * row in itemData, whose column 3 is taken as minutes; for example, 30 gives 1,800,000 ms.
     */
    private static void plantSeed(int 第几种子, int 药园下标) {
        if (GardenScreen.plots[药园下标][0] == 0L) {
            System.out.println("第" + 药园下标 + "块地皮种植");
            GardenScreen.plots[药园下标][1] = BattleManager.itemData[1][第几种子 % 100][3] * 60 * 1000;
            // Total time is stored next to remaining time so progress can be drawn as the fraction
            // already grown.
            GardenScreen.plots[药园下标][5] = BattleManager.itemData[1][第几种子 % 100][3] * 60 * 1000;
            GardenScreen.plots[药园下标][3] = BattleManager.itemData[1][第几种子 % 100][4];
            GardenScreen.plots[药园下标][4] = 第几种子;
            GardenScreen.plots[药园下标][0] = 1L;
        } else {
            System.out.println("出错了，不能种植");
        }
    }

    /**
     * Remaining time may fall below zero; the plot is marked ripe either way.
     */
    private static synchronized void reduceGrowTime(int 药园下标, long 减少的生长时间) {
        plots[药园下标][1] -= 减少的生长时间;
        if(plots[药园下标][1] <= 0){
            plots[药园下标][0] = 2;
        }
    }

    // 绘制灌溉面板入口
    public static void drawPanel(Graphics g) {
        if (panelOpen) {
            UiRenderer.drawFramedPanel(g, 239, 125, 162, 105, 6, 280412, 931914, 2867654);
            UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[129], 320, 130, 12758616, 3, 17);
            if (maxQuantity > 0) {
                UiRenderer.drawUiIconPair(g, 260, 155, 90, PlayerState.energy >> 3);
                UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[29], 290, 160, 12758616, -1, 20);
                // Clamped here because maxQuantity is recomputed elsewhere and can drop below the
                // chosen amount between frames.
                if (PlayerState.selectedQuantity > maxQuantity) {
                    PlayerState.selectedQuantity = maxQuantity;
                }
                // Each watering costs 3, matching the canSpend check in handleQuantityInput.
                UiRenderer.drawNumber(g, PlayerState.selectedQuantity * 3, 330, 161, 2, 17);
                UiRenderer.drawFramedPanel(g, 280, 155, 70, 20, 3, 280412, 931914, 2867654);
                UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[139], 250, 180, 12758616, 2, 20);
                // Computes the stage and the time left as if the chosen quantity were already
                // applied, for the preview text below.
                updateStage(PlayerState.plotRow * 4 + PlayerState.plotCol, PlayerState.selectedQuantity);
                UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[growthStage == -1 ? 138 : growthStage + 133], 340, 180, 12758616, 0, 20);
                // Bar lengths out of 135 pixels: grown time over total time. For example, a
                // 60-minute plot with 15 minutes grown gives 33.
                int 旧进度 = (int) ((plots[PlayerState.plotRow * 4 + PlayerState.plotCol][5] - plots[PlayerState.plotRow * 4 + PlayerState.plotCol][1]) * (long) 135 / plots[PlayerState.plotRow * 4 + PlayerState.plotCol][5]);
                // Each watering adds one minute times the plot's rate; the result may pass 135 and
                // is clamped in drawBar.
                int 新进度 = (int) ((plots[PlayerState.plotRow * 4 + PlayerState.plotCol][5] - plots[PlayerState.plotRow * 4 + PlayerState.plotCol][1] + (long) (PlayerState.selectedQuantity * 60 * 1000) * plots[PlayerState.plotRow * 4 + PlayerState.plotCol][2]) * (long) 135 / plots[PlayerState.plotRow * 4 + PlayerState.plotCol][5]);
                drawBar(g, 250, 198, 1550551, 0, 旧进度, 新进度, 135);
                UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[148], 250, 210, 12758616, 2, 20);
                UiRenderer.drawNumber(g, elapsedHours, 310, 211, 2, 0);
                UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[46], 325, 210, 12758616, -1, 20);
                UiRenderer.drawNumber(g, elapsedMinutes, 340, 211, 2, 0);
                UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[47], 355, 210, 12758616, -1, 20);
                UiRenderer.drawNumber(g, elapsedSeconds, 370, 211, 2, 0);
                UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[48], 385, 210, 12758616, -1, 20);
            } else {
                UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[121], 320, 180, 12758616, -1, 17);
            }
        }
    }

    // 绘制灌溉进度条
    private static void drawBar(Graphics g, int leftX, int topY, int oldColor, int newColor, int oldEnd, int newEnd, int fullLen) {
        if (newEnd >= fullLen) {
            newEnd = fullLen;
        }
        UiRenderer.resetClip(g);
        // Draws the empty track after the old progress first, then paints the progress up to the
        // new end over it.
        UiRenderer.fillRect(g, leftX + oldEnd, topY, fullLen - oldEnd, 4, newColor);
        UiRenderer.fillRect(g, leftX, topY, newEnd, 4, oldColor);
    }

    // 灌溉数量输入处理
    public static void handleQuantityInput() {
        if (UiRenderer.toastVisible) return;

        if (MainCanvas.consumeKey(262144)) {
            panelOpen = false;
        } else if (MainCanvas.consumeKey(4112)) {
            // Down and up wrap between 1 and maxQuantity.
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
            if (PlayerState.canSpend(PlayerState.selectedQuantity * 3)) {
                // Time saved is quantity times 60,000 ms times the plot's rate, the same amount
                // the preview bar showed.
                reduceGrowTime(PlayerState.selectedPlot, PlayerState.selectedQuantity * 60000 * plots[PlayerState.selectedPlot][2]);
                panelOpen = false;
            } else {
                UiRenderer.showToast("灵气不足", 12758616);
            }
        }
    }

    // 计算当前地块剩余成熟时间和最多可灌溉次数
    private static int updateTimeLeft(int 哪一块地) {
        int 剩余秒数;
        // Whole seconds left; under one second counts as zero and leaves nothing to water.
        if ((剩余秒数 = (int) (GardenScreen.plots[哪一块地][1] / 1000L)) == 0) {
            GardenScreen.maxQuantity = GardenScreen.hours = GardenScreen.minutes = GardenScreen.seconds = 0;
            return GardenScreen.maxQuantity;
        }
        GardenScreen.hours = 剩余秒数 / 3600;
        剩余秒数 -= GardenScreen.hours * 3600;
        GardenScreen.minutes = 剩余秒数 / 60;
        GardenScreen.seconds = 剩余秒数 - GardenScreen.minutes * 60;
        // Allows one watering per rate-minutes still left, plus one. For example, 2 h 5 min at
        // rate 1 gives 126, and at rate 2 gives 63.
        GardenScreen.maxQuantity = (((GardenScreen.hours * 60) + GardenScreen.minutes) / (int) GardenScreen.plots[哪一块地][2] + 1) * 1;
        return GardenScreen.maxQuantity;
    }

    // 设置地块生长速率
    public static void setGrowthRate(int 药园下标, boolean 是否全部) {
        if (是否全部) {
            for (int i = 0; i < 24; ++i) {
                GardenScreen.plots[i][2] = 2L;
            }
        } else {
            plots[药园下标][2] = 2L;
        }
    }

    // 收获成熟地块，放入背包或用于炼制
    public static void harvestPlot(int 药园下标, boolean 是否炼制) {
        if (是否炼制) {
            System.out.println("炼制法宝或喂养");
        } else {
            BattleManager.addItem((int) plots[药园下标][3], 1, BattleManager.itemList, 96);
            System.out.println("获得物品");
        }
        GardenScreen.plots[药园下标][0] = 0L;
        GardenScreen.plots[药园下标][1] = -1L;
        GardenScreen.plots[药园下标][3] = -1L;
        GardenScreen.plots[药园下标][4] = -1L;
        GardenScreen.plots[药园下标][5] = -1L;
        ResourceHub.harvestReady = false;
    }

    // 绘制灌溉界面入口
    public static void drawGarden(Graphics g) {
        if (gardenOpen) {
            // 边框
            UiRenderer.drawFramedPanel(g, 209, 55, 222, 140, 3, 280412, 0, 2867654);
            // 地块
            GardenScreen.drawPlots(g, 225, 65, PlayerState.plotRow + 1);

            GardenScreen.drawPlotInfo(g);
        } else {
            g.drawString("药园系统尚未开启", 320, 180, 17);
        }
        PlayerState.drawHud(g);
    }

    public static void drawPlotInfo(Graphics g) {
        UiRenderer.drawFramedPanel(g, 209, 205, 222, 90, 3, 280412, 0, 2867654);
        if (PlayerState.plotCol >= 0) {
            UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[144], 230, 210, 12758616, -1, 20);
            UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[126], 230, 225, 12758616, -1, 20);
            int 当前地块 = PlayerState.plotRow * 4 + PlayerState.plotCol;
            // Switches on plot state; the locked and empty cases show text 121 in place of a seed
            // name.
            switch ((int) plots[当前地块][0]) {
                case -1: {
                    UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[145], 340, 210, 12758616, -1, 20);
                    UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[121], 340, 225, 12758616, -1, 20);
                    break;
                }
                case 0:

                    if (plots[当前地块][2] == 2) {
                        UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[147], 340, 210, 12758616, -1, 20);
                    } else {
                        UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[146], 340, 210, 12758616, -1, 20);
                    }
                    UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[121], 340, 225, 12758616, -1, 20);
                    break;
                case 1:
                case 2:
                    if (plots[当前地块][2] == 2) {
                        UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[147], 340, 210, 12758616, -1, 20);
                    } else {
                        UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[146], 340, 210, 12758616, -1, 20);
                    }
                    // The seed name comes from skillData by seed id modulo 100, so any id ending
                    // in 00 lands on row 0.
                    UiRenderer.drawOutlinedText(g, BattleManager.skillData[1][(int) plots[当前地块][4] % 100], 340, 225, 12758616, -1, 20);

                    // 绘制种子信息
                    drawPlotDetail(g, (int) plots[当前地块][4] % 100, 当前地块);
            }
        }
    }

    // 处理灌溉界面输入
    public static void handleGardenInput() {
        if (MainCanvas.consumeKey(262144)) {
            PlayerState.scrollRow = 0;
            PlayerState.plotRow = 0;

            PlayerState.setMode(0);
        } else if (MainCanvas.consumeKey(131072) | MainCanvas.consumeKey(65568)) {
            // Index of the selected plot in a grid 4 plots wide.
            int 选定土地 = PlayerState.plotRow * 4 + PlayerState.plotCol;
            switch ((int) plots[选定土地][0]) {
                case -1:
                    PlayerState.unlockPending = true;
                    PlayerState.setSlotState(选定土地, 0, 5);
                    break;
                case 0:
                    // Rate-1 plots get the extra action 128, which is dropped once a plot is at
                    // rate 2.
                    if ((int) plots[选定土地][2] == 1) {
                        PlayerState.setPlantIds(new int[]{126, 128}, 选定土地);
                    } else {
                        PlayerState.setPlantIds(new int[]{126}, 选定土地);
                    }
                    break;
                case 1:
                    if ((int) plots[选定土地][2] == 1) {
                        PlayerState.setPlantIds(new int[]{129, 128}, 选定土地);
                    } else {
                        PlayerState.setPlantIds(new int[]{129}, 选定土地);
                    }
                    break;
                case 2:
                    // Seed id 100 is handled apart from other seeds when ripe, with its own menu
                    // set.
                    if ((int) plots[选定土地][4] == 100) {
                        if ((int) plots[选定土地][2] == 1) {
                            PlayerState.setPlantIds(new int[]{132, 128}, 选定土地);
                        } else {
                            PlayerState.setPlantIds(new int[]{132}, 选定土地);
                        }
                    } else if ((int) plots[选定土地][2] == 1) {
                        PlayerState.setPlantIds(new int[]{131, 130, 128}, 选定土地);
                    } else {
                        PlayerState.setPlantIds(new int[]{131, 130}, 选定土地);
                    }
                    break;
            }
        } else if (MainCanvas.consumeKey(8256)) {
            if (PlayerState.plotCol < 3) {
                PlayerState.plotCol++;
            }
        } else if (MainCanvas.consumeKey(4112)) {
            if (PlayerState.plotCol > 0) {
                PlayerState.plotCol--;
            }
        } else if (MainCanvas.consumeKey(16388)) {
            // Moving up from the top row leaves the garden screen.
            if (PlayerState.plotRow > 0) {
                PlayerState.plotRow--;
                if (PlayerState.plotRow < PlayerState.scrollRow) {
                    PlayerState.scrollRow--;
                }
            } else if (PlayerState.plotRow == 0) {
                PlayerState.setMode(0);
            }
        } else if (MainCanvas.consumeKey(33024)) {
            // Rows run 0 to 5, six rows of four, matching the 24 plots; the view scrolls so at
            // most three rows show.
            if (PlayerState.plotRow < 5) {
                PlayerState.plotRow++;
            }
            if (PlayerState.scrollRow + 3 <= PlayerState.plotRow) {
                PlayerState.scrollRow++;
            }
        }
    }

    // 绘制药园界面
    private static void drawPlots(Graphics g, int L, int T, int 待选行) {
        int 滚动下标;
        // First plot shown is the first on the top visible row; a negative scroll is treated as 0.
        滚动下标 = PlayerState.scrollRow * 4 < 0 ? 0 : PlayerState.scrollRow * 4;

        // Twelve cells make three visible rows of four; only the visible plots go through
        // updateStage.
        for (int i = 0; i < 12; i++) {

            // 计算该地块当前的生长阶段
            updateStage(i + 滚动下标, 0);
            // 计算坐标
            int x = L + i % 4 * 45;
            int y = T + i / 4 * 45;

            // 绘制地块
            if (GardenScreen.plots[i + 滚动下标][0] == -1L) {
                // The cell is highlighted when the cursor row and column, made relative to the
                // scroll row, match this cell; when 待选行 is 0, row -1 can never match.
                if (PlayerState.plotCol + 4 * ((待选行 == 0 ? -1 : 待选行 - 1) - PlayerState.scrollRow) == i) {
                    UiRenderer.drawFramedPanel(g, x, y, 34, 34, 9, 14962177, 0, 12890656);
                } else {
                    UiRenderer.drawFramedPanel(g, x, y, 34, 34, 9, 2867654, 0, 280412);
                }
            } else if (plots[i + 滚动下标][2] == 1) {
                if (PlayerState.plotCol + 4 * ((待选行 == 0 ? -1 : 待选行 - 1) - PlayerState.scrollRow) == i) {
                    UiRenderer.drawFramedPanel(g, x, y, 34, 34, 7, 14962177, 0, 12890656);
                } else {
                    UiRenderer.drawFramedPanel(g, x, y, 34, 34, 7, 2867654, 0, 280412);
                }
            } else {
                if (PlayerState.plotCol + 4 * ((待选行 == 0 ? -1 : 待选行 - 1) - PlayerState.scrollRow) == i) {
                    UiRenderer.drawFramedPanel(g, x, y, 34, 34, 8, 14962177, 0, 12890656);
                } else {
                    UiRenderer.drawFramedPanel(g, x, y, 34, 34, 8, 2867654, 0, 280412);
                }
            }

            // 绘制植物
            if (GardenScreen.plots[i + 滚动下标][0] == 1L) {
                if (plots[i + 滚动下标][4] == 100) {
                    // growthStage is the shared static just set by updateStage for this plot, so
                    // the drawing has to follow that call directly.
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
            } else if (GardenScreen.plots[i + 滚动下标][0] == 2L) {
                if (plots[i + 滚动下标][4] == 100) {
                    UiRenderer.drawImageClipped(g, PlayerState.plantSheet, 50, 39, 50, 53, 0, x - 10, y - 20);
                } else {
                    UiRenderer.drawImageClipped(g, PlayerState.plantSheet, 2, 40, 45, 54, 0, x - 3, y - 15);
                }
            }
        }
        UiRenderer.drawScrollBar(g, L + 180, T + 4, 103, 6, 待选行 == 0 ? 0 : 待选行 - 1, 2867654, 276550);
    }

    // 更新药园生长阶段
    private static byte updateStage(int 生长地块, int 附加选择层) {
        if (GardenScreen.plots[生长地块][1] > 0L) {
            if (((int) ((GardenScreen.plots[生长地块][5] - GardenScreen.plots[生长地块][1] + (long) (附加选择层 * 60 * 1000) * GardenScreen.plots[生长地块][2]) / 1000L)) / 3600 >= 10) {
                growthStage = 4;
            } else if (((int) ((GardenScreen.plots[生长地块][5] - GardenScreen.plots[生长地块][1] + (long) (附加选择层 * 60 * 1000) * GardenScreen.plots[生长地块][2]) / 1000L)) / 3600 >= 1) {
                growthStage = 3;
            } else if (((int) ((GardenScreen.plots[生长地块][5] - GardenScreen.plots[生长地块][1] + (long) (附加选择层 * 60 * 1000) * GardenScreen.plots[生长地块][2]) / 1000L)) / 60 >= 6) {
                growthStage = 2;
            } else if (((int) ((GardenScreen.plots[生长地块][5] - GardenScreen.plots[生长地块][1] + (long) (附加选择层 * 60 * 1000) * GardenScreen.plots[生长地块][2]) / 1000L)) >= 60) {
                growthStage = 1;
            } else {
                growthStage = 0;
            }
            // Only a preview with watering fills the elapsed fields; a remaining time of zero or
            // less means ripe, stage 5.
            if (附加选择层 > 0) {
                int 剩余秒数;
                if ((剩余秒数 = (int) ((GardenScreen.plots[生长地块][1] - (long) (附加选择层 * 60 * 1000) * GardenScreen.plots[生长地块][2]) / 1000L)) <= 0) {
                    elapsedHours = elapsedMinutes = elapsedSeconds = 0;
                    // 药物成熟
                    growthStage = 5;
                } else {
                    elapsedHours = 剩余秒数 / 3600;
                    剩余秒数 -= elapsedHours * 3600;
                    elapsedMinutes = 剩余秒数 / 60;
                    elapsedSeconds = 剩余秒数 - elapsedMinutes * 60;
                }
            }
        } else {
            // 地块空闲
            growthStage = -1;
        }
        return growthStage;
    }

    // 绘制地块详细信息
    private static void drawPlotDetail(Graphics g, int 第几种子, int 当前地块) {
        UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[139], 230, 240, 12758616, -1, 20);
        updateStage(当前地块, 0);
        UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[growthStage == -1 ? 138 : growthStage + 133], 340, 240, 12758616, -1, 20);
        // Time left is shown only while the plot is still growing.
        if (GardenScreen.plots[当前地块][1] != 0L && growthStage != -1) {
            UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[148], 230, 270, 12758616, -1, 20);
            updateTimeLeft(当前地块);
            UiRenderer.drawNumber(g, hours, 320, 271, 2, 0);
            UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[46], 335, 270, 12758616, -1, 20);
            UiRenderer.drawNumber(g, minutes, 350, 271, 2, 0);
            UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[47], 365, 270, 12758616, -1, 20);
            UiRenderer.drawNumber(g, seconds, 380, 271, 2, 0);
            UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[48], 395, 270, 12758616, -1, 20);
        }
        if (第几种子 != 0) {
            // Seed id plus 18 is used as the row holding this seed's product data in itemData.
            UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[PlayerState.iconIndex[BattleManager.itemData[1][第几种子 + 17 + 1][3]]], 230, 255, 12758616, -1, 20);
            UiRenderer.drawOutlinedText(g, ResourceHub.textIndex[59], 280, 255, 12758616, -1, 20);
            UiRenderer.drawNumber(g, BattleManager.itemData[1][第几种子 + 17 + 1][4], 320, 256, 2, 0);
        }
    }

    // 进入种植模式
    public static void enterPlantMode(int 场景) {
        PlayerState.sceneMode = (byte) 场景;
        // Scroll, row and column are saved so exitPlantMode and exitHarvestMode can restore the
        // cursor later.
        PlayerState.savedScrollRow = PlayerState.scrollRow;
        PlayerState.scrollRow = 0;
        // 写入页面标志
        PlayerState.subPage = 3;
        PlayerState.subPageFlag = 0;
        PlayerState.savedPlotRow = PlayerState.plotRow;
        PlayerState.plotRow = 0;
        PlayerState.savedPlotCol = PlayerState.plotCol;
        PlayerState.plotCol = 0;
        inSubMenu = true;
    }

    // 退出种植模式
    private static void exitPlantMode(int 场景) {
        PlayerState.sceneMode = (byte) 场景;
        PlayerState.subPage = 4;
        PlayerState.subPageFlag = 1;
        PlayerState.setPageMode(PlayerState.subPageFlag, (byte) 1);
        PlayerState.plotCol = PlayerState.savedPlotCol;
        PlayerState.scrollRow = PlayerState.savedScrollRow;
    }

    // 种植地块选择输入处理
    public static void handlePlantInput() {
        if (UiRenderer.toastVisible) return;
        if (MainCanvas.consumeKey(8256)) {
            if (PlayerState.plotCol < 3) {
                PlayerState.plotCol++;
            }
        } else if (MainCanvas.consumeKey(4112)) {
            if (PlayerState.plotCol > 0) {
                PlayerState.plotCol--;
            }
        } else if (MainCanvas.consumeKey(16388)) {
            if (PlayerState.plotRow > 0) {
                PlayerState.plotRow--;
                if (PlayerState.plotRow < PlayerState.scrollRow) {
                    PlayerState.scrollRow--;
                }
            }
        } else if (MainCanvas.consumeKey(33024)) {
            if (PlayerState.plotRow < 5) {
                PlayerState.plotRow++;
            }
            if (PlayerState.scrollRow + 3 <= PlayerState.plotRow) {
                PlayerState.scrollRow++;
            }
        } else if (MainCanvas.consumeKey(262144)) {
            inSubMenu = false;
            // The row is set to 1 directly; exitPlantMode restores only the column and the scroll.
            PlayerState.plotRow = 1;

            exitPlantMode(5);
        } else if (MainCanvas.consumeKey(196640)) {
            int 地块下标 = PlayerState.plotRow * 4 + PlayerState.plotCol;
            if (plots[地块下标][0] == -1L) {
                UiRenderer.showToast("尚未开垦，不能种植", 12758616);
            } else if (plots[地块下标][0] == 0L) {
                if (BattleManager.containsItem(PlayerState.selectedPlot, BattleManager.itemList, BattleManager.itemList.length)) {
                    plantSeed(PlayerState.selectedPlot, PlayerState.plotRow * 4 + PlayerState.plotCol);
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
    public static void exitHarvestMode(int 场景) {
        PlayerState.sceneMode = (byte) 场景;
        PlayerState.subPage = 3;
        PlayerState.subPageFlag = 0;
        PlayerState.plotCol = PlayerState.savedPlotCol;
        PlayerState.plotRow = PlayerState.savedPlotRow;
        PlayerState.scrollRow = PlayerState.savedScrollRow;
    }

    // 进入种子选择模式
    public static void enterHarvestMode(int 场景) {
        PlayerState.sceneMode = (byte) 场景;
        PlayerState.runScript(new int[]{53}, new byte[]{1});
        PlayerState.subPage = 4;
        PlayerState.subPageFlag = 1;
        PlayerState.savedPlotRow = PlayerState.plotRow;
        PlayerState.plotRow = 1;
        PlayerState.savedPlotCol = PlayerState.plotCol;
        PlayerState.plotCol = 0;
        PlayerState.savedScrollRow = PlayerState.scrollRow;
        PlayerState.scrollRow = 0;
        inPlantMenu = true;
        // Loads items of kind 1 whose id modulo 100 is 17 or less.
        loadSeedList((byte) 1, true);
    }

    // 种子选择输入处理
    public static void handleSeedSelect() {
        if (UiRenderer.toastVisible) return;
        if (MainCanvas.consumeKey(8256)) {
            if (PlayerState.plotCol < 5) {
                PlayerState.plotCol++;
            }
        } else if (MainCanvas.consumeKey(4112)) {
            if (PlayerState.plotCol > 0) {
                PlayerState.plotCol--;
            }
        } else if (MainCanvas.consumeKey(16388)) {
            if (PlayerState.plotRow > 1) {
                PlayerState.plotRow--;
            }
            // Seed rows start at 1, so the scroll compares against plotRow minus 1.
            if (PlayerState.plotRow > 0 && PlayerState.plotRow - 1 < PlayerState.scrollRow) {
                PlayerState.scrollRow--;
            }
        } else if (MainCanvas.consumeKey(33024)) {
            if (PlayerState.plotRow - 1 < 15) {
                PlayerState.plotRow++;
            }
            if (PlayerState.scrollRow + 3 <= PlayerState.plotRow - 1) {
                PlayerState.scrollRow++;
            }
        } else if (MainCanvas.consumeKey(262144)) {
            inPlantMenu = false;
            exitHarvestMode(4);
        } else if (MainCanvas.consumeKey(196640)) {

            // Ignores a cell beyond the last loaded seed.
            if (PlayerState.seedCount - 1 < (PlayerState.plotRow - 1) * 6 + PlayerState.plotCol) {
                return;
            }
            PlayerState.selectedPlot = PlayerState.seedList[(PlayerState.plotRow - 1) * 6 + PlayerState.plotCol][0];
            // Plants into the plot the cursor was on before the seed picker opened.
            plantSeed(PlayerState.selectedPlot, PlayerState.savedPlotRow * 4 + PlayerState.savedPlotCol);
            BattleManager.reduceItemCount(PlayerState.selectedPlot, 1, BattleManager.itemList, BattleManager.itemList.length);
            BattleManager.compactItemList();
            PlayerState.cursorLock = 0;
            UiRenderer.showToast("种植成功", 12758616);
            inPlantMenu = false;
            exitHarvestMode(4);
        }
    }

    // 加载种子列表
    public static void loadSeedList(byte 种类, boolean 有种子) {
        // Copies each matching item row, so later changes to itemList do not touch seedList.
        PlayerState.seedCount = 0;
        for (int i = 0; i < BattleManager.itemList.length; i++) {
            if (BattleManager.itemList[i][0] > -1) {
                if (有种子) {
                    if (BattleManager.itemList[i][0] / 100 == 种类 && BattleManager.itemList[i][0] % 100 <= 17) {
                        PlayerState.seedList[PlayerState.seedCount] = new short[BattleManager.itemList[i].length];
                        System.arraycopy(BattleManager.itemList[i], 0, PlayerState.seedList[PlayerState.seedCount], 0, BattleManager.itemList[i].length);
                        PlayerState.seedCount++;
                    }
                } else {
                    if (BattleManager.itemList[i][0] / 100 == 种类 && BattleManager.itemList[i][0] % 100 > 17) {
                        PlayerState.seedList[PlayerState.seedCount] = new short[BattleManager.itemList[i].length];
                        System.arraycopy(BattleManager.itemList[i], 0, PlayerState.seedList[PlayerState.seedCount], 0, BattleManager.itemList[i].length);
                        PlayerState.seedCount++;
                    }
                }
            }
        }
    }
}
