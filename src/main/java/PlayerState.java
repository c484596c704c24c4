/*
 * Runs the in-game menu scene. open picks the starting page and clears leftover pet, garden and
 * use-dialog flags. update then hands each frame's keys to one handler, checked in this order: the
 * option popup, the use dialog, the page row, then the current page's own handler. paint draws the
 * page first and then lays the use dialog and the popup over it. listItems holds references to
 * rows of BattleManager.itemList and is rebuilt on entry, for the stone picker and through
 * refreshList. runOption turns popup choices into garden, pet, inlay or treasure actions, and
 * other screens read and write the public cursor fields declared here.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The in-game menu (scene 5): its pages (subPage 1 treasure, 2 pets, 3 garden, 4 item list, 5
 * system), the cursor state the pages share, the option popup, the use dialog, the item list
 * shared by the bag, the seed picker and the pet feed list, 灵气 and the pets' bonus arrays.
 */
public final class PlayerState {

    public static Image uiImage;
    public static Image panelImage;
    public static Image slotImage;
    public static Image petSheet;
    public static Image iconSheet;
    public static Image plantSheet;
    public static Image petPortrait;
    /**
     * loadImages never sets the three backgrounds; paint and drawHud skip each one while it is
     * null.
     */
    public static Image menuBackground;
    public static Image statusBackground;
    public static Image panelBackground;

    /**
     * The page row wraps this between 1 and 5, and paint draws the system page for 5 or for any
     * value outside 1 to 4.
     */
    public static int subPage = 1;
    /**
     * 1 while the page shows the item list.
     */
    public static int showingList = 0;
    /**
     * 0 while LEFT/RIGHT pick a page, 1 while the page body takes the keys.
     */
    private static int pageMode = 0;
    public static byte sceneMode = 0;
    /**
     * Row and column of the cursor on the current page; item lists count rows from 1.
     */
    public static int cursorRow = 0;
    /**
     * In the bag this stays in 0 to 5, one column per item in a row of six.
     */
    public static int cursorCol = 0;
    /**
     * Zero-based index of the first visible list row, while cursorRow counts from 1, so the
     * cursor's visible row is cursorRow - 1 - scrollRow.
     */
    public static int scrollRow = 0;
    public static int savedCursorRow = 0;
    public static int savedCursorCol = 0;
    public static int savedScrollRow = 0;
    /**
     * Position in BattleManager.rosterIds. It counts from 1, because open resets it to 1 and
     * openUseDialog pulls it back into 1 to rosterCount.
     */
    public static int selectedPet = 1;
    public static int subCursor = 0;
    /**
     * In the use dialog, 0 draws the pet name in the highlight colour, and 1 draws the highlight
     * box over confirm or cancel, with subCursor choosing which.
     */
    public static int useMode = 0;
    /**
     * While true, update routes keys to PetScreen.updateCursor instead of the page, and paint
     * draws the dialog over the page.
     */
    public static boolean useActive = false;
    public static boolean targetSelected = false;
    /**
     * unlockPlot spends and opens a plot only while this is set, and clears it after any answer.
     */
    public static boolean unlockPending = false;
    /**
     * A plot index or an item id, as the current action needs.
     */
    public static int selectedPlot = 0;
    /**
     * openUseDialog resets this to 1.
     */
    public static int selectedCount = 1;
    /**
     * Reset to 1 each time the water panel opens through option 129.
     */
    public static int selectedQuantity = 1;
    public static int cursorLock = 0;
    /**
     * 1 while the option popup takes the keys.
     */
    public static int inputState = 0;
    public static int menuType = 0;
    /**
     * Must be non-empty while inputState is 1, since updatePopup takes the index modulo its length
     * and paint indexes it.
     */
    public static int[] entries = null;
    public static int selectedIndex = 0;
    /**
     * The cell or item id given to openPopup, passed back to runOption when FIRE picks an entry.
     */
    private static int popupCell = 0;
    /**
     * Text id of the list heading; drawList shows text 31 instead while a stone is being picked.
     */
    private static int listTitle = 53;
    /**
     * -1 normally; a hero id while the bag page serves as the stone picker for that hero's slot
     * inlaySlot.
     */
    private static int inlayHero = -1;
    private static int inlaySlot = 0;
    private static int returnPage = 1;
    /**
     * Remembered between askUnlock and unlockPlot, because the confirm answer arrives later.
     */
    private static int unlockPlotIndex = 0;
    private static int unlockPrice = 0;

    /**
     * Up to 96 row references. Entries at or past listCount are left over from earlier builds, and
     * drawList and updateBag both skip them by checking index < listCount.
     */
    public static short[][] listItems = new short[96][];
    public static int listCount = 0;
    /**
     * Spent only through canSpend and shown on the HUD.
     */
    public static int energy = 0;
    /**
     * These six bonus arrays are indexed by unit id from BattleManager.rosterIds, not by roster
     * position.
     */
    public static int[] hpBonus = new int[6];
    public static int[] mpBonus = new int[6];
    public static int[] atkBonus = new int[6];
    public static int[] defBonus = new int[6];
    public static int[] magBonus = new int[6];
    public static int[] spdBonus = new int[6];
    public static final int slotSize = 24;
    /**
     * Text ids of the pet page's buff labels and the unitBuffs column beside each (label 2 shows
     * final stat 5 instead).
     */
    public static final int[] labelIds = { 95, 96, 97, 98, 99, 100 };
    public static final int[] statIndices = { 2, 3, 5, 0, 1, 4 };
    /**
     * Text id of each stat's name, by stat index.
     */
    public static final int[] statNameIds = { 98, 99, 95, 96, 100, 101, 102, 103 };
    /**
     * One name per page in subPage order; the five entries match the page row's wrap at 5.
     */
    private static final String[] pageNames = {
        "\u6cd5\u5b9d", "\u7075\u5ba0", "\u836f\u56ed", "\u80cc\u5305", "\u7cfb\u7edf"
    };
    /**
     * Three rows, matching updateSystem's modulo-3 cursor; paint appends an on/off suffix to row
     * 1.
     */
    private static final String[] systemEntries = {
        "\u4fdd\u5b58\u6e38\u620f", "\u97f3\u4e50", "\u8fd4\u56de\u6807\u9898"
    };

    /**
     * Must run before paint, since drawSlotRow and drawList draw from iconSheet and drawUseDialog
     * calls petPortrait.getWidth without a null check.
     */
    public static void loadImages() {
        uiImage = ResourceHub.loadImage("/u/ui");
        panelImage = ResourceHub.loadImage("/u/panel");
        slotImage = ResourceHub.loadImage("/u/slot");
        petSheet = ResourceHub.loadImage("/u/pets");
        iconSheet = ResourceHub.loadImage("/u/icons");
        plantSheet = ResourceHub.loadImage("/u/plants");
        petPortrait = ResourceHub.loadImage("/u/petp");
    }

    /**
     * Opens the menu on a page, on the page row or straight in the page body.
     */
    public static void open(int page, boolean body) {
        subPage = page;
        inputState = 0;
        useActive = false;
        inlayHero = -1;
        selectedPet = 1;
        // Clearing the sub-screen flags stops update from routing keys to a garden or feed panel
        // left open on an earlier visit.
        GardenScreen.waterPanelOpen = GardenScreen.inSubMenu = GardenScreen.inSeedPicker = false;
        PetScreen.feedListOpen = false;
        // Resets the cursor first, so enterBody can then set the page's starting row.
        setMode(0);
        if (body) {
            enterBody();
        }
        MainCanvas.setScene(5);
    }

    /**
     * Leaves the page body for the page row; every page calls it with 0.
     */
    public static void setMode(int mode) {
        // Every cursor field is zeroed along with the mode, so a page always comes back to its
        // first cell.
        pageMode = mode;
        cursorRow = 0;
        cursorCol = 0;
        scrollRow = 0;
        subCursor = 0;
        showingList = 0;
    }

    /**
     * On pages 2, 3 and 5 only pageMode changes, and the cursor stays at row 0 from setMode.
     */
    private static void enterBody() {
        // An empty roster and a closed garden show only their notice.
        if (subPage == 2 && BattleManager.rosterCount == 0 || subPage == 3 && !GardenScreen.gardenOpen) {
            return;
        }
        pageMode = 1;
        if (subPage == 1) {
            // The treasure page shows the selected slot's stone while cursorRow is 2.
            cursorRow = 2;
        } else if (subPage == 4) {
            // Item lists count rows from 1, and -1 asks rebuildList for every category.
            cursorRow = 1;
            showingList = 1;
            rebuildList(-1);
        }
    }

    public static void update() {
        // A toast on screen blocks all menu input until it is gone.
        if (UiRenderer.toastVisible) {
            return;
        }
        // Popup first, then use dialog, then page row, so an overlay always takes keys before the
        // page beneath it.
        if (inputState == 1) {
            updatePopup();
        } else if (useActive) {
            PetScreen.updateCursor();
        } else if (pageMode == 0) {
            // Stepping back from page 1 gives 5, and stepping forward from 5 gives 1. The fourth
            // key leaves the menu for scene 10.
            if (MainCanvas.consumeKey(4112)) {
                subPage = subPage > 1 ? subPage - 1 : 5;
            } else if (MainCanvas.consumeKey(8256)) {
                subPage = subPage < 5 ? subPage + 1 : 1;
            } else if (MainCanvas.consumeKey(196640)) {
                enterBody();
            } else if (MainCanvas.consumeKey(262144)) {
                MainCanvas.setScene(10);
            }
        } else if (subPage == 1) {
            // The treasure page's result view is closed before its dialog, and the page takes
            // normal keys only when neither is shown.
            if (MenuScreen.showResult) {
                MenuScreen.closeResult();
            } else if (MenuScreen.showDialog) {
                MenuScreen.dismissDialog();
            } else {
                MenuScreen.handleInput();
            }
        } else if (subPage == 2) {
            PetScreen.handleKeys();
        } else if (subPage == 3) {
            // The water panel wins over the plant submenu, and the plot grid gets keys only when
            // neither is open.
            if (GardenScreen.waterPanelOpen) {
                GardenScreen.handleQuantityInput();
            } else if (GardenScreen.inSubMenu) {
                GardenScreen.handlePlantInput();
            } else {
                GardenScreen.handleGardenInput();
            }
        } else if (subPage == 4) {
            // Page 4 is shared by the seed picker, the pet feed list and the bag, in that order of
            // priority.
            if (GardenScreen.inSeedPicker) {
                GardenScreen.handleSeedSelect();
            } else if (PetScreen.feedListOpen) {
                PetScreen.handleFeedListInput();
            } else {
                updateBag();
            }
        } else {
            updateSystem();
        }
    }

    // ===== item list =====

    /**
     * Copies the used rows of the bag, of one category or of all (-1), into the list.
     */
    private static void rebuildList(int category) {
        // Unused rows have an id below 0, and a row's category is its id divided by 100. For
        // example, id 137 falls in category 1 and is kept for -1 or 1.
        listCount = 0;
        for (int i = 0; i < BattleManager.itemList.length; i++) {
            short id = BattleManager.itemList[i][0];
            if (id > -1 && (category < 0 || id / 100 == category)) {
                listItems[listCount++] = BattleManager.itemList[i];
            }
        }
    }

    /**
     * Only the first title id is kept; the categories argument plays no part.
     */
    public static void setListTitle(int[] titleIds, byte[] categories) {
        listTitle = titleIds[0];
    }

    /**
     * Rebuilds the item list after an item was used, for whichever list is showing.
     */
    public static void refreshList(int listShown, byte category) {
        // The feed list and the seed picker both reload through GardenScreen.loadSeedList, with
        // the flag telling them apart. Otherwise the bag is rebuilt, restricted to category 0
        // while the stone picker is open.
        if (listShown != 1) {
            return;
        }
        if (PetScreen.feedListOpen) {
            GardenScreen.loadSeedList(category, false);
        } else if (GardenScreen.inSeedPicker) {
            GardenScreen.loadSeedList(category, true);
        } else {
            rebuildList(inlayHero >= 0 ? 0 : -1);
        }
    }

    /**
     * Linear scan that returns the index of the first row whose id matches, or -1. A request for
     * -1 matches the first row whose id is exactly -1, which rebuildList treats as unused.
     */
    public static int find(int itemId) {
        for (int i = 0; i < BattleManager.itemList.length; i++) {
            if (BattleManager.itemList[i][0] == itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The bag and the stone picker: six items a row, three rows shown; FIRE offers what the item
     * allows (seeds are planted, products are used on a pet) or inlays the picked stone.
     */
    private static void updateBag() {
        // Rows 1 to 16 of six columns give 96 cells, the size of listItems.
        if (MainCanvas.consumeKey(8256)) {
            if (cursorCol < 5) {
                cursorCol++;
            }
        } else if (MainCanvas.consumeKey(4112)) {
            if (cursorCol > 0) {
                cursorCol--;
            }
        } else if (MainCanvas.consumeKey(16388)) {
            if (cursorRow > 1) {
                cursorRow--;
            }
            // Scrolls up with the cursor: from cursorRow 3 with scrollRow 2, UP gives cursorRow 2,
            // and since 1 < 2, scrollRow becomes 1.
            if (cursorRow - 1 < scrollRow) {
                scrollRow = cursorRow - 1;
            }
        } else if (MainCanvas.consumeKey(33024)) {
            if (cursorRow < 16) {
                cursorRow++;
            }
            // Three rows are visible. From scrollRow 0, moving down to cursorRow 4 gives 0 + 3 <=
            // 3, so scrollRow becomes 1 and rows 2 to 4 show.
            if (scrollRow + 3 <= cursorRow - 1) {
                scrollRow++;
            }
        } else if (MainCanvas.consumeKey(262144)) {
            // The back key returns from the stone picker to its page, or otherwise drops to the
            // page row.
            if (inlayHero >= 0) {
                leaveStonePicker();
            } else {
                setMode(0);
            }
        } else if (MainCanvas.consumeKey(196640)) {
            // Zero-based cell under the cursor, for example cursorRow 2 and column 3 give 6 + 3 =
            // 9. An empty cell does nothing.
            int index = (cursorRow - 1) * 6 + cursorCol;
            if (index >= listCount) {
                return;
            }
            int item = listItems[index][0];
            if (inlayHero >= 0) {
                // The stone is equipped, one is taken from the bag and the bag is compacted before
                // the picker closes, so the list is not shown again until it is rebuilt.
                BattleManager.equipItem((byte) inlayHero, (byte) inlaySlot, (short) item);
                BattleManager.reduceItemCount(item, 1, BattleManager.itemList, BattleManager.itemList.length);
                BattleManager.compactItemList();
                leaveStonePicker();
            } else if (item / 100 == 1) {
                openPopup(new int[] { item % 100 <= 17 ? 126 : 130 }, item);
            }
        }
    }

    /**
     * Returns to the page that opened the picker, with cursorRow 2 and cursorCol on the slot just
     * filled, so the cursor lands where the inlay started.
     */
    private static void leaveStonePicker() {
        subPage = returnPage;
        showingList = 0;
        cursorRow = 2;
        cursorCol = inlaySlot;
        scrollRow = 0;
        inlayHero = -1;
    }

    // ===== option popup =====

    /**
     * Opens the popup listing the text ids of the actions a cell allows.
     */
    public static void openPopup(int[] ids, int cell) {
        // The popup starts on its first entry and takes keys from the next update.
        entries = ids;
        selectedIndex = 0;
        popupCell = cell;
        inputState = 1;
    }

    private static void updatePopup() {
        if (MainCanvas.consumeKey(16388)) {
            // Adding the length keeps the modulo non-negative: index 0 of 3 entries steps back to
            // (0 + 3 - 1) % 3 = 2.
            selectedIndex = (selectedIndex + entries.length - 1) % entries.length;
        } else if (MainCanvas.consumeKey(33024)) {
            selectedIndex = (selectedIndex + 1) % entries.length;
        } else if (MainCanvas.consumeKey(262144)) {
            inputState = 0;
        } else if (MainCanvas.consumeKey(196640)) {
            // The popup closes before the action runs, so whatever the action opens gets the next
            // frame's keys.
            inputState = 0;
            runOption(entries[selectedIndex], popupCell);
        }
    }

    /**
     * 31 inlay and 32 removal on a hero's slot; 126 plant, 128 growth rate, 129 water, 130 feed,
     * 131 harvest and 132 refine on a garden plot; in the bag 126 plants and 130 uses the item.
     */
    public static void runOption(int id, int cell) {
        // The treasure page always acts on hero 0; other pages act on the selected pet's unit id.
        int hero = subPage == 1 ? 0 : BattleManager.rosterIds[selectedPet];
        switch (id) {
            // Turns page 4 into the stone picker for this hero's slot, listing category 0 only and
            // starting at row 1.
            case 31:
                inlayHero = hero;
                inlaySlot = cell;
                returnPage = subPage;
                subPage = 4;
                showingList = 1;
                cursorRow = 1;
                cursorCol = 0;
                scrollRow = 0;
                rebuildList(0);
                break;
            case 32:
                // The stone id is read before unequipItem and then put back in the bag, whose
                // capacity is passed as 96.
                short stone = BattleManager.equipIds[hero][cell];
                BattleManager.unequipItem((byte) hero, (byte) cell, stone);
                BattleManager.addItem(stone, 1, BattleManager.itemList, 96);
                break;
            // From the bag, cell is the item id, saved in selectedPlot before plant mode; from
            // other pages the seed picker opens instead.
            case 126:
                if (subPage == 4) {
                    selectedPlot = cell;
                    GardenScreen.enterPlantMode(4);
                } else {
                    GardenScreen.enterSeedPicker(4);
                }
                break;
            case 128:
                GardenScreen.setGrowthRate(cell, false);
                break;
            case 129:
                selectedPlot = cell;
                selectedQuantity = 1;
                GardenScreen.waterPanelOpen = true;
                break;
            case 130:
                // In the bag the cell is already the item id; on the garden page column 3 of the
                // plot supplies it.
                openUseDialog(subPage == 4 ? cell : (int) GardenScreen.plots[cell][3], 0, 6);
                break;
            case 131:
                GardenScreen.harvestPlot(cell, false);
                UiRenderer.showToast("\u6536\u83b7\u6210\u529f", 12758616);
                break;
            // After MenuScreen.advance the menu moves to the treasure page body, where enterBody
            // sets cursorRow 2.
            case 132:
                selectedPlot = cell;
                MenuScreen.advance();
                subPage = 1;
                setMode(0);
                enterBody();
                break;
        }
    }

    // ===== use dialog, garden unlock, 灵气 =====

    /**
     * Opens the use dialog for an item: pick the pet, then confirm.
     */
    public static void openUseDialog(int itemId, int first, int count) {
        // With no pets a toast appears and useActive stays false, so nothing else changes. The
        // first and count arguments are not read.
        if (BattleManager.rosterCount == 0) {
            UiRenderer.showToast("\u5ba0\u7269\u7cfb\u7edf\u5c1a\u672a\u5f00\u542f", 12758616);
            return;
        }
        selectedPlot = itemId;
        selectedCount = 1;
        // Pulls a selection left over from a larger roster back to the first pet.
        if (selectedPet < 1 || selectedPet > BattleManager.rosterCount) {
            selectedPet = 1;
        }
        useActive = true;
        useMode = 0;
        subCursor = 0;
    }

    /**
     * Adds the product's amount (item column 4) to the bonus array that computeStat adds to the
     * stat its type names (column 3: 0 attack, 1 defence, 2 HP, 3 MP), then recalculates the pet.
     */
    public static void applyPetEffect(int pet, int itemId, int count) {
        // pet is a roster position, turned into a unit id here because the bonus arrays and
        // recalcStats work by unit. For example, an amount of 5 in column 4 with count 3 adds 15.
        int unit = BattleManager.rosterIds[pet];
        short[] row = BattleManager.itemData[itemId / 100][itemId % 100];
        int amount = row[4] * count;
        // Type 0 goes to magBonus, 1 to spdBonus, 2 to hpBonus, and any other value to mpBonus.
        switch (row[3]) {
            case 0:
                magBonus[unit] += amount;
                break;
            case 1:
                spdBonus[unit] += amount;
                break;
            case 2:
                hpBonus[unit] += amount;
                break;
            default:
                mpBonus[unit] += amount;
                break;
        }
        BattleManager.recalcStats(unit);
    }

    /**
     * Check and deduct 灵气; nothing is taken when it is short.
     */
    public static boolean canSpend(int cost) {
        // With energy 10, a cost of 12 returns false and energy stays 10; a cost of 4 leaves 6.
        if (energy < cost) {
            return false;
        }
        energy -= cost;
        return true;
    }

    /**
     * Asks to open a locked plot for price 灵石; the answer comes to unlockPlot.
     */
    public static void askUnlock(int plot, int state, int price) {
        // state is not read. The plot and price are stored before the confirm prompt so the later
        // answer can use them.
        unlockPlotIndex = plot;
        unlockPrice = price;
        MainCanvas.confirm("\u5f00\u57a6\u9700\u8981" + price + "\u7075\u77f3", 1, plot);
    }

    public static void unlockPlot(boolean yes) {
        if (yes && unlockPending) {
            // When addSoul returns false a toast is shown and setPlotsAvailable is skipped, so the
            // plot stays as it was.
            if (BattleManager.addSoul(-unlockPrice)) {
                GardenScreen.setPlotsAvailable(unlockPlotIndex, false);
            } else {
                UiRenderer.showToast("\u7075\u77f3\u4e0d\u8db3", 12758616);
            }
        }
        // Cleared on yes or no, so a second answer without a new request does nothing.
        unlockPending = false;
    }

    private static void updateSystem() {
        if (MainCanvas.consumeKey(16388)) {
            // Adding 2 modulo 3 steps back with a wrap: row 0 goes to 2.
            cursorRow = (cursorRow + 2) % 3;
        } else if (MainCanvas.consumeKey(33024)) {
            cursorRow = (cursorRow + 1) % 3;
        } else if (MainCanvas.consumeKey(262144)) {
            setMode(0);
        } else if (MainCanvas.consumeKey(196640)) {
            if (cursorRow == 0) {
                // The toast text depends on whether saveGame reports success.
                UiRenderer.showToast(MainCanvas.saveGame() ? "\u4fdd\u5b58\u6210\u529f" : "\u4fdd\u5b58\u5931\u8d25", 12758616);
            } else if (cursorRow == 1) {
                MainCanvas.toggleMusic();
            } else {
                MainCanvas.backToTitle();
            }
        }
    }

    // ===== drawing =====

    public static void paint(Graphics g) {
        if (menuBackground != null) {
            // Anchor 20 is TOP|LEFT in MIDP, so the background is placed at the screen's top-left
            // corner.
            g.drawImage(menuBackground, 0, 0, 20);
        }
        // The pet and garden notices are drawn in the current colour.
        g.setColor(16777215);
        switch (subPage) {
            case 1:
                MenuScreen.paint(g);
                MenuScreen.paintResult(g);
                MenuScreen.paintDialog(g);
                break;
            case 2:
                // The selected action box (deploy/recall or feed) stands on a highlight.
                if (cursorRow == 1) {
                    // The highlight moves 50 px per action box: subCursor 1 puts it at x 366.
                    UiRenderer.drawStyledBox(g, 316 + subCursor * 50, 171, 48, 28, 6);
                }
                PetScreen.paint(g);
                break;
            case 3:
                GardenScreen.drawGarden(g);
                GardenScreen.drawPanel(g);
                break;
            case 4:
                drawList(g);
                drawHud(g);
                break;
            default:
                // The system page: three rows 36 px apart, with a highlight only while the body
                // has the keys.
                UiRenderer.drawFramedPanel(g, 209, 55, 222, 140, 3, 280412, 0, 2867654);
                UiRenderer.resetClip(g);
                for (int i = 0; i < systemEntries.length; i++) {
                    String entry = systemEntries[i];
                    if (i == 1) {
                        entry += ResourceHub.volumeLevel == 0 ? "\uff1a\u5173" : "\uff1a\u5f00";
                    }
                    if (pageMode == 1 && cursorRow == i) {
                        UiRenderer.drawStyledBox(g, 240, 76 + i * 36, 160, 28, 6);
                    }
                    UiRenderer.drawText(g, entry, 320, 82 + i * 36, 17, 16777215);
                }
                drawHud(g);
                break;
        }
        // The overlays come after the page so they sit on top, and the popup is drawn last above
        // the use dialog.
        if (useActive) {
            drawUseDialog(g);
        }
        if (inputState == 1) {
            // Height grows 20 px per entry plus a 20 px margin: two entries give 60.
            UiRenderer.drawFramedPanel(g, 260, 120, 120, entries.length * 20 + 20, 6, 280412, 276549, 2867654);
            for (int i = 0; i < entries.length; i++) {
                if (i == selectedIndex) {
                    UiRenderer.drawStyledBox(g, 268, 128 + i * 20, 104, 18, 6);
                }
                UiRenderer.drawGlyphText(g, ResourceHub.textIndex[entries[i]], 320, 131 + i * 20, 12758616, -1, 17);
            }
        }
    }

    /**
     * The shared frame drawn last on every page: the hero's status on the left, the page names on
     * the right.
     */
    public static void drawHud(Graphics g) {
        // The left frame holds hero 0's name, level, stat bar and stats, followed by the 灵石
        // balance and energy.
        if (statusBackground != null) {
            UiRenderer.drawImageClipped(g, statusBackground, 0, 0, 190, 150, 0, 8, 48);
        }
        UiRenderer.drawFramedPanel(g, 8, 48, 190, 150, 6, 280412, 276549, 2867654);
        UiRenderer.resetClip(g);
        UiRenderer.drawText(g, BattleManager.heroNames[0], 20, 56, 20, 16776960);
        UiRenderer.drawText(g, "Lv", 120, 56, 20, 16777215);
        UiRenderer.drawNumber(g, BattleManager.getLevel(0), 145, 60, 2, 20);
        UiRenderer.drawStatBar(g, 20, 76, 0);
        UiRenderer.drawPlayerStats(g, 20, 100, 0, 100);
        UiRenderer.drawText(g, "\u7075\u77f3", 20, 150, 20, 16777215);
        UiRenderer.drawNumber(g, BattleManager.getSoul(), 60, 154, 2, 20);
        UiRenderer.drawText(g, "\u7075\u6c14", 20, 170, 20, 16777215);
        UiRenderer.drawNumber(g, energy, 60, 174, 2, 20);
        if (panelBackground != null) {
            UiRenderer.drawImageClipped(g, panelBackground, 0, 0, 190, 180, 0, 442, 48);
        }
        UiRenderer.drawFramedPanel(g, 442, 48, 190, 180, 6, 280412, 276549, 2867654);
        UiRenderer.resetClip(g);
        for (int i = 0; i < pageNames.length; i++) {
            if (subPage == i + 1) {
                // The current page's label uses style 6 while the page row has the keys and style
                // 2 inside the body.
                UiRenderer.drawStyledBox(g, 470, 58 + i * 32, 134, 28, pageMode == 0 ? 6 : 2);
            }
            UiRenderer.drawText(g, pageNames[i], 537, 64 + i * 32, 17, 16777215);
        }
    }

    /**
     * Six inlay slots of a hero, the one at cursor highlighted (-1 highlights none).
     */
    public static void drawSlotRow(Graphics g, int x, int y, int cursor, int hero) {
        // Slots are 36 px apart, and each filled slot shows the same icon from the top-left of
        // iconSheet whatever stone it holds.
        for (int k = 0; k < 6; k++) {
            UiRenderer.drawStyledBox(g, x + k * 36, y, 30, 26, k == cursor ? 6 : 2);
            if (BattleManager.equipIds[hero][k] != -1) {
                UiRenderer.drawImageClipped(g, iconSheet, 0, 0, 12, 12, 0, x + k * 36 + 9, y + 7);
            }
        }
    }

    /**
     * Item 5 shows the treasure page hints; any other value shows the hero's item info.
     */
    public static void drawMenuItem(Graphics g, int item, int hero) {
        if (item == 5) {
            MenuScreen.paintHints(g);
        } else {
            MenuScreen.paintItemInfo(g, hero);
        }
    }

    public static void drawLevelRow(Graphics g, int x, int y, int pet) {
        UiRenderer.drawText(g, "Lv", x, y - 8, 20, 16777215);
        UiRenderer.drawNumber(g, BattleManager.getLevel(pet), x + 24, y - 4, 2, 20);
    }

    /**
     * Stat 0 of the pet's final stats with its name; drawStatValueRight does the same for stat 1.
     */
    public static void drawStatValue(Graphics g, int x, int y, int pet) {
        UiRenderer.drawGlyphText(g, ResourceHub.textIndex[statNameIds[0]], x, y, 12758616, -1, 20);
        UiRenderer.drawNumber(g, BattleManager.finalStats[pet][0], x + 36, y + 1, 2, 20);
    }

    public static void drawStatValueRight(Graphics g, int x, int y, int pet) {
        UiRenderer.drawGlyphText(g, ResourceHub.textIndex[statNameIds[1]], x, y, 12758616, -1, 20);
        UiRenderer.drawNumber(g, BattleManager.finalStats[pet][1], x + 36, y + 1, 2, 20);
    }

    public static void drawEquipValue(Graphics g, int value, int x, int y, int font) {
        UiRenderer.drawNumber(g, value, x, y, font, 20);
    }

    /**
     * The pet's four main stats in two columns.
     */
    public static void drawCharPanel(Graphics g, int pet) {
        // Stats 0 to 3 in a two-by-two grid 100 px wide and 20 px tall: stat 3 lands at x 325, y
        // 255.
        for (int i = 0; i < 4; i++) {
            int x = 225 + (i % 2) * 100;
            int y = 235 + (i / 2) * 20;
            UiRenderer.drawGlyphText(g, ResourceHub.textIndex[statNameIds[i]], x, y, 12758616, -1, 20);
            UiRenderer.drawNumber(g, BattleManager.finalStats[pet][i], x + 36, y + 1, 2, 20);
        }
    }

    /**
     * Draws 18 cells, three rows of six starting at row scrollRow. The highlighted cell is the
     * cursor's cell counted from the first visible row: cursorRow 4, scrollRow 1 and column 2 give
     * (4 - 1 - 1) * 6 + 2 = 14.
     */
    private static void drawList(Graphics g) {
        UiRenderer.drawFramedPanel(g, 209, 55, 222, 240, 3, 280412, 0, 2867654);
        UiRenderer.drawGlyphText(g, ResourceHub.textIndex[inlayHero >= 0 ? 31 : listTitle], 320, 62, 12758616, -1, 17);
        for (int i = 0; i < 18; i++) {
            int index = scrollRow * 6 + i;
            int x = 217 + (i % 6) * 35;
            int y = 80 + (i / 6) * 38;
            UiRenderer.drawStyledBox(g, x, y, 32, 32, (cursorRow - 1 - scrollRow) * 6 + cursorCol == i ? 6 : 2);
            if (index < listCount) {
                // Each category takes a 13 px band of iconSheet, chosen by id / 100.
                UiRenderer.drawImageClipped(g, iconSheet, 0, (listItems[index][0] / 100) * 13, 12, 12, 0, x + 10, y + 5);
                UiRenderer.drawNumber(g, listItems[index][1], x + 28, y + 20, 2, 24);
            }
        }
        UiRenderer.drawScrollBar(g, 428, 84, 100, 16, cursorRow - 1, 2867654, 276550);
        // Below the grid, the cursor item's name from skillData, looked up by category and index,
        // and its count.
        int index = (cursorRow - 1) * 6 + cursorCol;
        if (index >= 0 && index < listCount) {
            int id = listItems[index][0];
            UiRenderer.drawGlyphText(g, BattleManager.skillData[id / 100][id % 100], 225, 205, 12758616, -1, 20);
            UiRenderer.drawNumber(g, listItems[index][1], 400, 206, 2, 24);
        }
    }

    private static void drawUseDialog(Graphics g) {
        UiRenderer.drawFramedPanel(g, 230, 100, 180, 150, 6, 280412, 276549, 2867654);
        // The name shown comes from the unit id of the selected roster position, the same mapping
        // runOption and applyPetEffect use.
        int pet = BattleManager.rosterIds[selectedPet];
        UiRenderer.drawImageClipped(g, petPortrait, 0, 0, petPortrait.getWidth(), petPortrait.getHeight(), 0, 288, 110);
        UiRenderer.resetClip(g);
        UiRenderer.drawText(g, BattleManager.heroNames[pet], 320, 180, 17, useMode == 0 ? 16776960 : 16777215);
        if (useMode == 1) {
            UiRenderer.drawStyledBox(g, 250 + subCursor * 80, 212, 60, 26, 6);
        }
        UiRenderer.drawText(g, "\u786e\u5b9a", 280, 216, 17, 16777215);
        UiRenderer.drawText(g, "\u53d6\u6d88", 360, 216, 17, 16777215);
    }
}
