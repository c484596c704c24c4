/*
 * Draws the pet screen and handles its keys through shared static state in PlayerState and
 * BattleManager. selectedPet is a 1-based index into BattleManager.rosterIds, running from 1 to
 * rosterCount. Confirming row 1 either toggles the pet in the battle team or calls enterPetMode to
 * open an item list; enterPetMode saves the cursor and exitPetMode restores it.
 * handleFeedListInput moves through that list and opens a use dialog. updateCursor then runs that
 * dialog and applies the chosen item to the selected pet. Each key handler polls
 * MainCanvas.consumeKey, and the order of its checks decides which key wins when several are
 * pending.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Pet management screen: cursorRow 0 picks a pet, 1 picks a deploy or recall action, and 2 picks
 * an equipment slot.
 */
public final class PetScreen {
    /**
     * enterPetMode sets this flag to true. Only the 262144 branch of handleFeedListInput sets it
     * back to false, because exitPetMode leaves it unchanged.
     */
    public static boolean feedListOpen = false;
    
    public static void paint(Graphics graphics) {
        // With an empty roster, only a message and the HUD are drawn. The panels below index
        // rosterIds with selectedPet, so they are skipped.
        if (BattleManager.rosterCount > 0) {
            drawPetPanel(graphics, PlayerState.selectedPet);
            drawDetailPanel(graphics, PlayerState.selectedPet);
            drawPetPreview(graphics);
        } else {
            graphics.drawString("\u5ba0\u7269\u7cfb\u7edf\u5c1a\u672a\u5f00\u542f", 320, 180, 17);
        }
        
        PlayerState.drawHud(graphics);
    }

    public static void handleKeys() {
        switch (PlayerState.cursorRow) {
            case 0:
                // Non-short-circuit: both keys are polled.
                if (MainCanvas.consumeKey(16388) | MainCanvas.consumeKey(262144)) {
                    PlayerState.setMode(0);
                } else if (MainCanvas.consumeKey(4112)) {
                    // selectedPet is clamped to 1..rosterCount here with no wraparound, unlike
                    // updateCursor.
                    if (PlayerState.selectedPet > 1) {
                        --PlayerState.selectedPet;
                    }
                } else if (MainCanvas.consumeKey(8256)) {
                    if (PlayerState.selectedPet < BattleManager.rosterCount) {
                        ++PlayerState.selectedPet;
                    }
                } else if (MainCanvas.consumeKey(33024)) {
                    // Entering row 1 resets subCursor, so the action choice always starts on
                    // option 0.
                    ++PlayerState.cursorRow;
                    PlayerState.subCursor = 0;
                }
                break;
            case 1:
                // With ||, if 131072 is consumed then 65568 is not polled on this call and stays
                // pending.
                if (MainCanvas.consumeKey(131072) || MainCanvas.consumeKey(65568)) {
                    confirmSelection(PlayerState.subCursor);
                } else if (MainCanvas.consumeKey(4112)) {
                    if (PlayerState.subCursor > 0) {
                        --PlayerState.subCursor;
                    }
                } else if (MainCanvas.consumeKey(8256)) {
                    // subCursor only takes the values 0 (deploy or recall) and 1 (item list).
                    if (PlayerState.subCursor < 1) {
                        ++PlayerState.subCursor;
                    }
                } else if (MainCanvas.consumeKey(33024)) {
                    // cursorCol is reset before entering row 2, so the equipment highlight starts
                    // at slot 0.
                    PlayerState.cursorCol = 0;
                    ++PlayerState.cursorRow;
                } else if (MainCanvas.consumeKey(16388) || MainCanvas.consumeKey(262144)) {
                    --PlayerState.cursorRow;
                    PlayerState.subCursor = 0;
                }
                break;
            case 2:
                // The confirm keys open a popup for the highlighted equipment slot. Popup 32 opens
                // when the slot holds an id other than -1, and 31 opens when it is -1. equipIds is
                // indexed by roster id, then by column 0..5.
                if (!MainCanvas.consumeKey(131072) && !MainCanvas.consumeKey(65568)) {
                    if (MainCanvas.consumeKey(8256)) {
                        if (PlayerState.cursorCol < 5) {
                            ++PlayerState.cursorCol;
                        }
                    } else if (MainCanvas.consumeKey(4112)) {
                        if (PlayerState.cursorCol > 0) {
                            --PlayerState.cursorCol;
                        }
                    } else if (MainCanvas.consumeKey(16388) || MainCanvas.consumeKey(262144)) {
                        --PlayerState.cursorRow;
                        PlayerState.subCursor = 0;
                    }
                } else if (BattleManager.equipIds[BattleManager.rosterIds[PlayerState.selectedPet]][PlayerState.cursorCol] != -1) {
                    PlayerState.openPopup(new int[] {32}, PlayerState.cursorCol);
                } else {
                    PlayerState.openPopup(new int[] {31}, PlayerState.cursorCol);
                }
        }
    }

    private static void drawPetPanel(Graphics graphics, int slot) {
        drawPetSlots(graphics, 214, 58, PlayerState.selectedPet - 1);
        // slot is 1-based, so the sprite column is (slot - 1) * 89. For example, slot 3 reads from
        // x 178 in petSheet.
        UiRenderer.drawImageClipped(graphics, PlayerState.petSheet, (slot - 1) * 89, 0, 89, 87, 0, 214, 85);
        UiRenderer.drawFramedPanel(graphics, 214, 85, 90, 90, 4, 669251, 0, 2679240);
        UiRenderer.drawFramedPanel(graphics, 214, 175, 90, 20, 5, 2679240, 276549, 0);
        // The name text index is 1 + slot, so pet 1 uses textIndex[2].
        UiRenderer.drawGlyphText(graphics, ResourceHub.textIndex[1 + slot], 258, 185, 12758616, -1, 3);
    }

    /**
     * selected is 0-based. drawPetPanel passes selectedPet - 1, and each box i refers to pet i +
     * 1.
     */
    private static void drawPetSlots(Graphics graphics, int x, int y, int selected) {
        for (int i = 0; i < 5; i++) {
            // Boxes are spaced 20 + slotSize apart. With slotSize 30, they sit at x, x + 50, x +
            // 100 and so on. The highlighted box uses style 6 and the others use style 2.
            UiRenderer.drawStyledBox(graphics, x + 20 * i + PlayerState.slotSize * i, y, PlayerState.slotSize, PlayerState.slotSize, selected == i ? 6 : 2);
            // All five boxes are always drawn, but a deploy-state icon only appears for filled
            // roster slots.
            if (i < BattleManager.rosterCount) {
                if (isPetDeployed(i + 1)) {
                    UiRenderer.drawImageClipped(graphics, PlayerState.iconSheet, 3, 108, 13, 13, 0, x + 6 + 20 * i + PlayerState.slotSize * i, y + 7);
                } else {
                    UiRenderer.drawImageClipped(graphics, PlayerState.iconSheet, 23, 108, 13, 13, 0, x + 6 + 20 * i + PlayerState.slotSize * i, y + 7);
                }
            }
        }
    }

    private static void drawDetailPanel(Graphics graphics, int pet) {
        PlayerState.drawLevelRow(graphics, 310, 100, pet);
        UiRenderer.drawPlayerStats(graphics, 310, 110, pet, 100);
        UiRenderer.drawStatBar(graphics, 310, 150, pet);
        // -1 means no equipment slot is highlighted. cursorCol is shown only while row 2 is
        // active.
        PlayerState.drawSlotRow(graphics, 214, 196, PlayerState.cursorRow == 2 ? PlayerState.cursorCol : -1, PlayerState.selectedPet);
        UiRenderer.drawFramedPanel(graphics, 209, 225, 222, 80, 3, 280412, 0, 2867654);
        if (PlayerState.cursorRow == 2) {
            MenuScreen.paintItemInfo(graphics, pet);
        } else if (PlayerState.cursorRow == 0) {
            PlayerState.drawCharPanel(graphics, pet);
        } else {
            PlayerState.drawStatValue(graphics, 225, 230, pet);
            PlayerState.drawStatValueRight(graphics, 325, 230, pet);
            
            // Labels sit in two columns 100 pixels apart, with even i on the left, and rows 14
            // pixels apart. For example, i = 3 lands at x 325, y 259.
            for (int i = 0; i < PlayerState.labelIds.length; i++) {
                UiRenderer.drawGlyphText(
                    graphics, 
                    ResourceHub.textIndex[PlayerState.labelIds[i]], 
                    225 + 100 * (i % 2 == 0 ? 0 : 1), 
                    245 + i / 2 * 14, 
                    12758616, 
                    -1, 
                    20
                );
                // Entry 2 shows finalStats[pet][5]. Every other entry shows the unit buff picked
                // through statIndices.
                if (i == 2) {
                    UiRenderer.drawNumber(
                        graphics, 
                        BattleManager.finalStats[pet][5], 
                        225 + 100 * (i % 2 == 0 ? 0 : 1) + 36, 
                        243 + i / 2 * 14 + 2, 
                        2, 
                        20
                    );
                } else {
                    PlayerState.drawEquipValue(
                        graphics, 
                        BattleScene.unitBuffs[pet][PlayerState.statIndices[i]], 
                        225 + 100 * (i % 2 == 0 ? 0 : 1) + 36, 
                        243 + i / 2 * 14, 
                        2
                    );
                }
            }
        }
    }

    private static void drawPetPreview(Graphics graphics) {
        UiRenderer.resetClip(graphics);
        // A deployed pet gets label 142 and its portrait; otherwise label 141 is drawn at the same
        // spot.
        if (isPetDeployed(PlayerState.selectedPet)) {
            UiRenderer.drawFramedPanel(graphics, 320, 175, 40, 20, 0, 2679240, 276549, 0);
            UiRenderer.drawGlyphText(graphics, ResourceHub.textIndex[142], 330, 180, 12758616, -1, 20);
            UiRenderer.drawImageClipped(
                graphics, 
                PlayerState.petPortrait, 
                0, 
                0, 
                PlayerState.petPortrait.getWidth(), 
                PlayerState.petPortrait.getHeight(), 
                0, 
                240, 
                115
            );
        } else {
            UiRenderer.drawFramedPanel(graphics, 320, 175, 40, 20, 0, 2679240, 276549, 0);
            UiRenderer.drawGlyphText(graphics, ResourceHub.textIndex[141], 330, 180, 12758616, -1, 20);
        }
        UiRenderer.drawFramedPanel(graphics, 370, 175, 40, 20, 0, 2679240, 276549, 0);
        UiRenderer.drawGlyphText(graphics, ResourceHub.textIndex[130], 377, 180, 12758616, -1, 20);
    }

    private static void confirmSelection(int choice) {
        // Choice 0 toggles the pet between deployed and recalled. Any other choice opens the item
        // list and switches the scene mode to 5.
        if (choice == 0) {
            if (isPetDeployed(PlayerState.selectedPet)) {
                recallPet();
            } else {
                addToBattle();
            }
        } else {
            enterPetMode(5);
        }
    }

    private static void addToBattle() {
        // At most two pets can be on the team. isNotInTeam stops the same roster id from being
        // added twice.
        if (BattleManager.teamCount == 2) {
            UiRenderer.showToast("\u6700\u591a2\u53ea\u7075\u5ba0\u51fa\u6218", 12758616);
        } else if (BattleManager.isNotInTeam(BattleManager.rosterIds[PlayerState.selectedPet])) {
            // Only teamIds slots 1 and 2 are filled here, using the first one that holds -1. If
            // neither is empty, nothing changes and teamCount is not raised.
            for (byte i = 1; i < 3; i++) {
                if (BattleManager.teamIds[i] == -1) {
                    BattleManager.teamIds[i] = BattleManager.rosterIds[PlayerState.selectedPet];
                    ++BattleManager.teamCount;
                    BattleManager.sortTeam();
                    break;
                }
            }
        }
    }

    private static void recallPet() {
        BattleManager.removeTeamHero(BattleManager.rosterIds[PlayerState.selectedPet]);
    }

    private static boolean isPetDeployed(int index) {
        // The loop checks teamCount + 1 entries, from teamIds[0] through teamIds[teamCount]. index
        // is a 1-based roster position.
        for (int i = 0; i < BattleManager.teamCount + 1; i++) {
            if (BattleManager.teamIds[i] == BattleManager.rosterIds[index]) {
                return true;
            }
        }
        return false;
    }

    /**
     * useMode 0 is the target stage, where left and right cycle selectedPet with wraparound. For
     * example, with rosterCount 3, pressing left on pet 1 moves to pet 3. useMode 1 is the confirm
     * stage, where subCursor 0 means use and 1 means cancel.
     */
    public static void updateCursor() {
        if (PlayerState.useMode == 0) {
            if (!MainCanvas.consumeKey(262144)) {
                if (MainCanvas.consumeKey(4112)) {
                    --PlayerState.selectedPet;
                    if (PlayerState.selectedPet < 1) {
                        PlayerState.selectedPet = BattleManager.rosterCount;
                    }
                } else if (MainCanvas.consumeKey(8256)) {
                    ++PlayerState.selectedPet;
                    if (PlayerState.selectedPet > BattleManager.rosterCount) {
                        PlayerState.selectedPet = 1;
                    }
                } else if (MainCanvas.consumeKey(33024)) {
                    if (PlayerState.useMode < 1) {
                        ++PlayerState.useMode;
                    }
                } else if (MainCanvas.consumeKey(16388) && PlayerState.useMode > 0) {
                    --PlayerState.useMode;
                }
                return;
            }
            // Key 262144 at stage 0 closes the dialog, then falls through to reset subCursor at
            // the end.
            PlayerState.useActive = false;
            PlayerState.useMode = 0;
        } else {
            if (MainCanvas.consumeKey(65568) || MainCanvas.consumeKey(131072)) {
                if (PlayerState.subCursor == 0) {
                    // The item is applied before it is removed, so applyPetEffect still receives a
                    // valid selectedPlot.
                    PlayerState.applyPetEffect(PlayerState.selectedPet, PlayerState.selectedPlot, PlayerState.selectedCount);
                    // On subPage 3 the item comes from the garden plot under the cursor. Otherwise
                    // the used item leaves the bag.
                    if (PlayerState.subPage == 3) {
                        // The plot index is row * 4 + col. For example, row 2, column 1 gives plot
                        // 9.
                        GardenScreen.harvestPlot(PlayerState.cursorRow * 4 + PlayerState.cursorCol, true);
                    } else {
                        BattleManager.removeItem(PlayerState.selectedPlot);
                        // The list is rebuilt after the removal, so the used item's cell reflects
                        // the new bag contents.
                        PlayerState.refreshList(PlayerState.showingList, (byte) 1);
                    }
                    UiRenderer.showToast("\u4f7f\u7528\u6210\u529f", 12758616);
                    PlayerState.useActive = false;
                    PlayerState.subCursor = 0;
                    PlayerState.useMode = 0;
                    return;
                }
                // Confirming with subCursor 1 closes the dialog without using the item.
                PlayerState.useActive = false;
                PlayerState.subCursor = 0;
                PlayerState.useMode = 0;
                return;
            }
            if (MainCanvas.consumeKey(262144)) {
                PlayerState.useActive = false;
                PlayerState.subCursor = 0;
                PlayerState.useMode = 0;
                return;
            }
            if (MainCanvas.consumeKey(4112)) {
                if (PlayerState.subCursor > 0) {
                    --PlayerState.subCursor;
                }
                return;
            }
            if (MainCanvas.consumeKey(8256)) {
                if (PlayerState.subCursor < 1) {
                    ++PlayerState.subCursor;
                }
                return;
            }
            // Only key 16388 gets past this check. It steps back one stage and then resets
            // subCursor below.
            if (!MainCanvas.consumeKey(16388)) {
                return;
            }
            if (PlayerState.useMode > 0) {
                --PlayerState.useMode;
            }
        }
        
        // This is reached from stage 0 after 262144 closes the dialog, and from stage 1 after
        // 16388.
        PlayerState.subCursor = 0;
    }

    /**
     * The current cursor is saved before it is overwritten, so exitPetMode can put it back.
     * exitPetMode also sets subCursor to 1, which returns focus to the item-list option of row 1.
     */
    private static void enterPetMode(int command) {
        PlayerState.sceneMode = (byte) command;
        PlayerState.setListTitle(new int[] {53}, new byte[] {1});
        PlayerState.scrollRow = 0;
        PlayerState.subPage = 4;
        PlayerState.showingList = 1;
        PlayerState.savedCursorCol = PlayerState.cursorCol;
        PlayerState.savedCursorRow = PlayerState.cursorRow;
        // The item list uses cursorRow as a 1-based row number, so it starts on row 1.
        PlayerState.cursorRow = 1;
        PlayerState.cursorCol = 0;
        PlayerState.subCursor = 0;
        feedListOpen = true;
        // This loads the list that handleFeedListInput then reads through listItems and listCount.
        GardenScreen.loadSeedList((byte) 1, false);
    }

    public static void exitPetMode(int command) {
        PlayerState.sceneMode = (byte) command;
        PlayerState.subPage = 2;
        PlayerState.showingList = 0;
        PlayerState.cursorCol = PlayerState.savedCursorCol;
        PlayerState.cursorRow = PlayerState.savedCursorRow;
        PlayerState.subCursor = 1;
    }

    /**
     * Item-list navigation: cursorRow is the 1-based row, capped at 16, and scrollRow keeps that
     * row inside a three-row window.
     */
    public static void handleFeedListInput() {
        // While a toast is showing, no key is consumed, so pending presses stay queued.
        if (UiRenderer.toastVisible) {
            return;
        }
        
        if (MainCanvas.consumeKey(8256)) {
            if (PlayerState.cursorCol < 5) {
                ++PlayerState.cursorCol;
            }
        } else if (MainCanvas.consumeKey(4112)) {
            if (PlayerState.cursorCol > 0) {
                --PlayerState.cursorCol;
            }
        } else if (MainCanvas.consumeKey(16388)) {
            if (PlayerState.cursorRow > 1) {
                --PlayerState.cursorRow;
            }
            
            // The row index is cursorRow - 1. For example, if scrollRow is 2 and the cursor moves
            // from row 3 to row 2, index 1 < 2 and the window scrolls to 1.
            if (PlayerState.cursorRow > 0 && PlayerState.cursorRow - 1 < PlayerState.scrollRow) {
                --PlayerState.scrollRow;
            }
        } else if (MainCanvas.consumeKey(33024)) {
            // Rows stop at 16, which is index 15.
            if (PlayerState.cursorRow - 1 < 15) {
                ++PlayerState.cursorRow;
            }
            
            // For example, with scrollRow 0 and row index 3, the window advances to scrollRow 1.
            if (PlayerState.scrollRow + 3 <= PlayerState.cursorRow - 1) {
                ++PlayerState.scrollRow;
            }
        } else if (MainCanvas.consumeKey(262144)) {
            feedListOpen = false;
            exitPetMode(3);
        } else if (MainCanvas.consumeKey(196640)) {
            // The cell index is (cursorRow - 1) * 6 + cursorCol. For example, row 2, column 3
            // gives 9. Indexes at or beyond listCount are empty cells and are ignored.
            if (PlayerState.listCount - 1 < (PlayerState.cursorRow - 1) * 6 + PlayerState.cursorCol) {
                return;
            }
            // Column 0 of the list entry is the item id that later stages read as selectedPlot.
            PlayerState.selectedPlot = PlayerState.listItems[(PlayerState.cursorRow - 1) * 6 + PlayerState.cursorCol][0];
            PlayerState.targetSelected = true;
            PlayerState.openUseDialog(PlayerState.selectedPlot, 0, 6);
        }
    }
}
