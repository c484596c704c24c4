/*
 * Drives a six-slot equipment screen and a six-step result sequence, using state held in
 * PlayerState and BattleManager. advance raises resultIndex up to 6, harvests the selected plot,
 * recalculates stats and sets showResult. closeResult then clears showResult on a confirm-type key
 * and calls applyChoice, which writes columns 12 and 13 of levelTable for the three ids in
 * groupMap[0] and raises showDialog. dismissDialog clears showDialog again. The paint methods only
 * read these flags and resultIndex, so each panel appears only while its flag is set.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {

	/**
	 * Rows are read at index resultIndex - 1, and columns 0 to 3 are printed in the result panel,
	 * so while showResult is set the table needs at least resultIndex rows of four entries.
	 */
	public static short[][] resultTable = null;
	/**
	 * Number of completed steps, kept in 0..6 by advance; it picks the lit markers, the hint text,
	 * the result row and the dialog case.
	 */
	public static int resultIndex = 0;
	/**
	 * Set by advance and cleared by closeResult.
	 */
	public static boolean showResult = false;
	/**
	 * Set by applyChoice unless it runs silently; cleared by dismissDialog or by choice 6.
	 */
	public static boolean showDialog = false;

	public static void paint(Graphics g) {
		paintBackground(g);
		PlayerState.drawSlotRow(g, 214, 200, PlayerState.cursorCol, 0);
		paintSteps(g);
		// cursorRow 0 and 2 each add one menu item; other states add none.
		switch (PlayerState.cursorRow) {
			case 0:
				PlayerState.drawMenuItem(g, 5, 0);
				break;
			case 2:
				PlayerState.drawMenuItem(g, 6, 0);
		}

		// Drawn last so the HUD lies over everything painted above.
		PlayerState.drawHud(g);
	}

	private static void paintBackground(Graphics g) {
		// Both calls take the same 116x260 region of panelImage, placing it at x 204 and x 320;
		// they differ only in the seventh argument.
		UiRenderer.drawImageClipped(g, PlayerState.panelImage, 0, 22, 116, 260, 2, 204, 42);
		UiRenderer.drawImageClipped(g, PlayerState.panelImage, 0, 22, 116, 260, 0, 320, 42);
	}
 
	private static void paintSteps(Graphics g) {
		// Clears the clip before the markers so a clip left by the calls above cannot cut them
		// off.
		UiRenderer.resetClip(g);
		// Marker k takes source x 0 once resultIndex >= k and source x 21 before that; with
		// resultIndex 3 the markers at (286,52), (335,52) and (261,90) use x 0 and the other three
		// use x 21.
		UiRenderer.drawImageClipped(g, PlayerState.slotImage, resultIndex >= 1 ? 0 : 21, 0, 19, 106, 0, 286, 52);
		UiRenderer.drawImageClipped(g, PlayerState.slotImage, resultIndex >= 2 ? 0 : 21, 0, 19, 106, 0, 335, 52);
		UiRenderer.drawImageClipped(g, PlayerState.slotImage, resultIndex >= 3 ? 0 : 21, 0, 19, 106, 0, 261, 90);
		UiRenderer.drawImageClipped(g, PlayerState.slotImage, resultIndex >= 4 ? 0 : 21, 0, 19, 106, 0, 360, 90);
		UiRenderer.drawImageClipped(g, PlayerState.slotImage, resultIndex >= 5 ? 0 : 21, 0, 19, 106, 0, 221, 70);
		UiRenderer.drawImageClipped(g, PlayerState.slotImage, resultIndex >= 6 ? 0 : 21, 0, 19, 106, 0, 400, 70);
	}

	public static void paintHints(Graphics g) {
		UiRenderer.drawGlyphText(g, ResourceHub.textIndex[140], 320, 235, 12758616, -1, 17);
		UiRenderer.drawGlyphText(g, ResourceHub.textIndex[7], 230, 255, 12758616, -1, 20);
		// Step text is entry 36 + resultIndex, so step 1 shows entry 37 and step 6 shows entry 42;
		// at step 0, entry 121 is shown instead.
		if (resultIndex > 0) {
			UiRenderer.drawGlyphText(g, ResourceHub.textIndex[36 + resultIndex], 300, 255, 12758616, -1, 20);
		} else {
			UiRenderer.drawGlyphText(g, ResourceHub.textIndex[121], 300, 255, 12758616, -1, 20);
		}

	}

	/**
	 * Describes the item in slot cursorCol of the given hero; an id of -1 marks an empty slot. For
	 * a filled slot, row itemData[0][id] supplies everything: column 2 indexes skillData[0],
	 * column 3 is an offset from text 36, column 6 indexes statNameIds, and column 7 or 8 gives
	 * the number.
	 */
	public static void paintItemInfo(Graphics g, int hero) {
		UiRenderer.drawGlyphText(g, ResourceHub.textIndex[35], 230, 235, 12758616, -1, 20);
		if (BattleManager.equipIds[hero][PlayerState.cursorCol] == -1) {
			UiRenderer.drawGlyphText(g, ResourceHub.textIndex[121], 320, 235, 12758616, -1, 20);
		} else {
			UiRenderer.drawGlyphText(g,
					BattleManager.skillData[0][BattleManager.itemData[0][BattleManager.equipIds[hero][PlayerState.cursorCol]][2]],
					340, 235, 12758616, -1, 24);
			UiRenderer.drawGlyphText(g,
					ResourceHub.textIndex[36 + BattleManager.itemData[0][BattleManager.equipIds[hero][PlayerState.cursorCol]][3]],
					370, 235, 12758616, -1, 20);
			UiRenderer.drawGlyphText(g,
					ResourceHub.textIndex[PlayerState.statNameIds[BattleManager.itemData[0][BattleManager.equipIds[hero][PlayerState.cursorCol]][6]]], 230, 250, 12758616, -1, 20);
			UiRenderer.drawGlyphText(g, ResourceHub.textIndex[59], 278, 250, 12758616, -1, 20);
			// A nonzero column 7 is drawn with an extra glyph from numberImages[2] at the same
			// spot, (332,251). Otherwise column 8 is drawn alone.
			if (BattleManager.itemData[0][BattleManager.equipIds[hero][PlayerState.cursorCol]][7] != 0) {
				UiRenderer.drawNumber(g, BattleManager.itemData[0][BattleManager.equipIds[hero][PlayerState.cursorCol]][7], 332, 251,
						2, 24);
				UiRenderer.drawImageClipped(g, ResourceHub.numberImages[2], 84, 0, 8, 70, 0, 332, 251);
			} else {
				UiRenderer.drawNumber(g, BattleManager.itemData[0][BattleManager.equipIds[hero][PlayerState.cursorCol]][8], 332, 251,
						2, 24);
			}
		}

	}

	/**
	 * Only inputState 0 reacts to keys; any other state ignores input here.
	 */
	public static void handleInput() {
		switch (PlayerState.inputState) {
			case 0:
				// The non-short-circuit | calls consumeKey for both codes, so both keys are
				// cleared even when the first one already matched.
				if (MainCanvas.consumeKey(262144) | MainCanvas.consumeKey(16388)) {
					PlayerState.setMode(0);
				} else if (MainCanvas.consumeKey(131072) | MainCanvas.consumeKey(65568)) {
					// Checks hero 0's slot: popup 32 opens for a filled slot and popup 31 for an
					// empty one. Both receive the cursor column.
					if (BattleManager.equipIds[0][PlayerState.cursorCol] != -1) {
						PlayerState.openPopup(new int[] { 32 }, PlayerState.cursorCol);
					} else {
						PlayerState.openPopup(new int[] { 31 }, PlayerState.cursorCol);
					}
				} else if (MainCanvas.consumeKey(8256)) {
					// Keeps cursorCol within 0..5, one column per slot.
					if (PlayerState.cursorCol < 5) {
						++PlayerState.cursorCol;
					}
				} else if (MainCanvas.consumeKey(4112) && PlayerState.cursorCol > 0) {
					--PlayerState.cursorCol;
				}
		}

	}

	/**
	 * The cap stops resultIndex at 6, but the harvest, the stat recalculation and showResult still
	 * happen on every call.
	 */
	public static void advance() {
		if (resultIndex < 6) {
			++resultIndex;
		}

		// The selected plot is harvested before recalcStats(0) runs, so the recalculation comes
		// after the harvest.
		GardenScreen.harvestPlot(PlayerState.selectedPlot, true);
		BattleManager.recalcStats(0);
		showResult = true;
	}

	/**
	 * Because advance increments resultIndex before it sets showResult, resultIndex is at least 1
	 * here and row resultIndex - 1 is never negative.
	 */
	public static void paintResult(Graphics g) {
		if (showResult) {
			UiRenderer.drawFramedPanel(g, 240, 110, 162, 105, 6, 280412, 276549, 2867654);
			UiRenderer.drawGlyphText(g, ResourceHub.textIndex[0], 320, 125, 12758616, -1, 24);
			UiRenderer.drawGlyphText(g, ResourceHub.textIndex[59], 320, 125, 12758616, -1, 20);
			UiRenderer.drawGlyphText(g, ResourceHub.textIndex[95], 260, 150, 12758616, -1, 20);
			UiRenderer.drawNumber(g, resultTable[resultIndex - 1][0], 360, 152, 2, 24);
			UiRenderer.drawGlyphText(g, ResourceHub.textIndex[96], 260, 165, 12758616, -1, 20);
			UiRenderer.drawNumber(g, resultTable[resultIndex - 1][1], 360, 167, 2, 24);
			UiRenderer.drawGlyphText(g, ResourceHub.textIndex[98], 260, 180, 12758616, -1, 20);
			UiRenderer.drawNumber(g, resultTable[resultIndex - 1][2], 360, 182, 2, 24);
			UiRenderer.drawGlyphText(g, ResourceHub.textIndex[99], 260, 195, 12758616, -1, 20);
			UiRenderer.drawNumber(g, resultTable[resultIndex - 1][3], 360, 197, 2, 24);

			// Draws the same 11x11 icon at x 308 beside each of the four value rows, at y 150,
			// 165, 180 and 195.
			for (int i = 0; i < 4; ++i) {
				UiRenderer.drawImageClipped(g, ResourceHub.uiImage, 14, 0, 11, 11, 0, 308, 150 + i * 15);
			}
		}

	}

	public static void closeResult() {
		// Short-circuit || stops at the first key that matches, so only that key is consumed,
		// unlike the | in handleInput.
		if (MainCanvas.consumeKey(65568) || MainCanvas.consumeKey(131072) || MainCanvas.consumeKey(262144)) {
			showResult = false;
			// The choice passed on is the current step count, and false means the dialog is
			// requested.
			applyChoice(resultIndex, false);
		}

	}

	/**
	 * Column 12 values rise with the choice. Choice 0 zeroes all three entries. Choice 1 gives
	 * entries 0 and 2 the value 1 and resets entry 1. Choice 4 gives entry 0 the value 3 and the
	 * other two 2, and choices 5 and 6 give all three 3. A choice outside 0..6 changes nothing but
	 * still raises the dialog when not silent.
	 */
	public static void applyChoice(int choice, boolean silent) {
		if (!silent) {
			showDialog = true;
		}

		switch (choice) {
			case 0:
				BattleManager.levelTable[BattleManager.groupMap[0][0]][13] = 0;
				BattleManager.levelTable[BattleManager.groupMap[0][0]][12] = 0;
				BattleManager.levelTable[BattleManager.groupMap[0][1]][13] = 0;
				BattleManager.levelTable[BattleManager.groupMap[0][1]][12] = 0;
				BattleManager.levelTable[BattleManager.groupMap[0][2]][13] = 0;
				BattleManager.levelTable[BattleManager.groupMap[0][2]][12] = 0;
				break;
			case 1:
				BattleManager.levelTable[BattleManager.groupMap[0][0]][13] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][0]][12] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][2]][13] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][2]][12] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][1]][13] = 0;
				BattleManager.levelTable[BattleManager.groupMap[0][1]][12] = 0;
				break;
			case 2:
				BattleManager.levelTable[BattleManager.groupMap[0][0]][13] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][0]][12] = 2;
				BattleManager.levelTable[BattleManager.groupMap[0][1]][13] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][1]][12] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][2]][13] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][2]][12] = 1;
				break;
			case 3:
				BattleManager.levelTable[BattleManager.groupMap[0][1]][13] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][1]][12] = 2;
				BattleManager.levelTable[BattleManager.groupMap[0][0]][13] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][0]][12] = 2;
				BattleManager.levelTable[BattleManager.groupMap[0][2]][13] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][2]][12] = 2;
				break;
			case 4:
				BattleManager.levelTable[BattleManager.groupMap[0][1]][13] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][1]][12] = 2;
				BattleManager.levelTable[BattleManager.groupMap[0][0]][13] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][0]][12] = 3;
				BattleManager.levelTable[BattleManager.groupMap[0][2]][13] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][2]][12] = 2;
				break;
			case 5:
				BattleManager.levelTable[BattleManager.groupMap[0][1]][13] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][1]][12] = 3;
				BattleManager.levelTable[BattleManager.groupMap[0][0]][13] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][0]][12] = 3;
				BattleManager.levelTable[BattleManager.groupMap[0][2]][13] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][2]][12] = 3;
				break;
			case 6:
				BattleManager.levelTable[BattleManager.groupMap[0][1]][13] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][1]][12] = 3;
				BattleManager.levelTable[BattleManager.groupMap[0][0]][13] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][0]][12] = 3;
				BattleManager.levelTable[BattleManager.groupMap[0][2]][13] = 1;
				BattleManager.levelTable[BattleManager.groupMap[0][2]][12] = 3;
				// Choice 6 withdraws the dialog that was just requested, so no dialog follows the
				// last step; paintDialog also has no case 6.
				showDialog = false;
		}

	}

	public static void paintDialog(Graphics g) {
		if (showDialog) {
			UiRenderer.drawFramedPanel(g, 240, 110, 162, 90, 6, 280412, 276549, 2867654);
			UiRenderer.drawGlyphText(g, ResourceHub.textIndex[87], 320, 125, 12758616, -1, 17);
			// Branches on resultIndex, not on the value given to applyChoice, and lists each
			// entry's skill name with text 36 + column 12. After step 2, for example, entry 0 has
			// column 12 = 2 and shows text 38 beside it.
			switch (resultIndex) {
				case 1:
					UiRenderer.drawGlyphText(g, BattleManager.skillTable[BattleManager.groupMap[0][0]], 260, 150, 12758616, -1, 20);
					UiRenderer.drawGlyphText(g,
							ResourceHub.textIndex[36 + BattleManager.levelTable[BattleManager.groupMap[0][0]][12]], 330, 150, 12758616, -1, 20);
					UiRenderer.drawGlyphText(g, BattleManager.skillTable[BattleManager.groupMap[0][2]], 260, 165, 12758616, -1, 20);
					UiRenderer.drawGlyphText(g,
							ResourceHub.textIndex[36 + BattleManager.levelTable[BattleManager.groupMap[0][2]][12]], 330, 165, 12758616, -1, 20);
					break;
				case 2:
					UiRenderer.drawGlyphText(g, BattleManager.skillTable[BattleManager.groupMap[0][0]], 260, 150, 12758616, -1, 20);
					UiRenderer.drawGlyphText(g,
							ResourceHub.textIndex[36 + BattleManager.levelTable[BattleManager.groupMap[0][0]][12]], 330, 150, 12758616, -1, 20);
					UiRenderer.drawGlyphText(g, BattleManager.skillTable[BattleManager.groupMap[0][1]], 260, 165, 12758616, -1, 20);
					UiRenderer.drawGlyphText(g,
							ResourceHub.textIndex[36 + BattleManager.levelTable[BattleManager.groupMap[0][1]][12]], 330, 165, 12758616, -1, 20);
					break;
				case 3:
					UiRenderer.drawGlyphText(g, BattleManager.skillTable[BattleManager.groupMap[0][1]], 260, 150, 12758616, -1, 20);
					UiRenderer.drawGlyphText(g,
							ResourceHub.textIndex[36 + BattleManager.levelTable[BattleManager.groupMap[0][1]][12]], 330, 150, 12758616, -1, 20);
					UiRenderer.drawGlyphText(g, BattleManager.skillTable[BattleManager.groupMap[0][2]], 260, 165, 12758616, -1, 20);
					UiRenderer.drawGlyphText(g,
							ResourceHub.textIndex[36 + BattleManager.levelTable[BattleManager.groupMap[0][2]][12]], 330, 165, 12758616, -1, 20);
					break;
				// Only entry 0 is listed here; it is the one that choice 4 raises to 3.
				case 4:
					UiRenderer.drawGlyphText(g, BattleManager.skillTable[BattleManager.groupMap[0][0]], 260, 150, 12758616, -1, 20);
					UiRenderer.drawGlyphText(g,
							ResourceHub.textIndex[36 + BattleManager.levelTable[BattleManager.groupMap[0][0]][12]], 330, 150, 12758616, -1, 20);
					break;
				case 5:
					UiRenderer.drawGlyphText(g, BattleManager.skillTable[BattleManager.groupMap[0][2]], 260, 150, 12758616, -1, 20);
					UiRenderer.drawGlyphText(g,
							ResourceHub.textIndex[36 + BattleManager.levelTable[BattleManager.groupMap[0][2]][12]], 330, 150, 12758616, -1, 20);
					UiRenderer.drawGlyphText(g, BattleManager.skillTable[BattleManager.groupMap[0][1]], 260, 165, 12758616, -1, 20);
					UiRenderer.drawGlyphText(g,
							ResourceHub.textIndex[36 + BattleManager.levelTable[BattleManager.groupMap[0][1]][12]], 330, 165, 12758616, -1, 20);
			}
		}

	}

	/**
	 * Accepts the same three keys as closeResult, with the same short-circuit consumption.
	 */
	public static void dismissDialog() {
		if (MainCanvas.consumeKey(65568) || MainCanvas.consumeKey(131072) || MainCanvas.consumeKey(262144)) {
			showDialog = false;
		}

	}
}
