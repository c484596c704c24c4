/*
 * Draws everything on a fixed 640 by 360 canvas: the sorted world objects and sprites, rounded
 * boxes and framed panels, stat and scroll bars, bitmap digits and glyph text, two popups (toast
 * and banner) and two particle systems. All state is static and lasts across frames, so popups and
 * particles work as pairs of calls. showToast, showBanner or spawnEffect record state once, and
 * renderToast, renderBanner, updateSparkles or updateEffects must then run every frame to animate,
 * draw and finally clear it. Most helpers first reset the clip to the full screen;
 * drawImageClipped and drawImageSlice leave it narrowed to the cell they drew, and drawNumber
 * restores it after each digit. Three methods load the shared UI sheet into PlayerState.uiImage on
 * first use and reuse it afterwards.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiRenderer {

    // Four-colour palettes; row 1 supplies the layered colours of box style 4
    public static int[][] colorPalettes = {
        {5622761, 10018801, 11858175, 38588},
        {16777215, 15975918, 15310064, 13526527},
        {16777215, 12516349, 5763317, 167828},
        {16777215, 16776090, 15722309, 12301057}
    };

    /**
     * Per-sparkle records for updateSparkles: [0] live flag, [1] x, [2] y, [3] square size, [4] x
     * step, [5] y step. A zero live flag marks a free slot that the next call seeds.
     */
    private static short[][] particles = new short[30][10];
    /**
     * One screen row of ARGB pixels. fillRegionArgb refills it and drawRGB repeats it for every
     * line, so a fill can be at most 640 wide.
     */
    private static int[] rowBuffer = new int[640];

    /**
     * Toast popup state, written by showToast or showToastWithValue and read and cleared by
     * renderToast.
     */
    public static boolean toastVisible = false;
    private static String toastText = "";
    private static int toastColor = 0;
    private static int toastValue = 0;
    /**
     * Frames of the open animation played so far; the final box and text are drawn only once it
     * reaches 4.
     */
    private static int toastTimer = 0;
    /**
     * Open animation picked at random: 0 grows vertically, 1 grows horizontally, any other value
     * grows both ways.
     */
    private static int toastStyle = 0;

    /**
     * Banner popup state, set by showBanner and consumed by renderBanner in the same way as the
     * toast fields.
     */
    public static boolean bannerVisible = false;
    private static String bannerTitle = "";
    private static String bannerSubtitle = "";
    private static int bannerTitleColor = 0;
    private static int bannerSubtitleColor = 0;
    private static int bannerTimer = 0;
    private static int bannerStyle = 0;

    public static Image overlayImage = null;

    // Digit glyph metrics (shared by drawNumber) - each entry is {char_width, char_height, x_advance}
    public static final byte[][] digitMetrics = {{40, 22, 0}, {13, 18, 11}, {7, 10, 7}, {15, 23, 15}};

    // Vertical gradient palettes for coloured glyphs, one colour per glyph row
    private static int[][] glyphGradients = {
        {16765701, 16760837, 16754181, 16746757, 16746757, 16414734, 15952674, 15424827, 14766167, 14042228, 13449358, 12988068},
        {393165, 393172, 393182, 392680, 1306093, 2874352, 4834803, 6991094, 9147128, 11238138, 13002492, 13002492},
        {16181768, 15264534, 14085161, 12512320, 10808665, 9105269, 7270801, 5436076, 3797958, 2290908, 1045744, 1045744},
        {16577283, 16576007, 16574222, 16637719, 16635423, 16632872, 16695602, 16693307, 16690756, 16688716, 16752466, 16752466},
        {14223625, 13502734, 12651029, 11537181, 10292262, 9047345, 7736635, 6360645, 5181263, 4067415, 3149918, 3149918},
        {14283264, 14411271, 14540815, 14799898, 15058726, 15251506, 15510079, 15833931, 16027223, 16220769, 16414826, 16414826}
    };

    /**
     * Draws the world in ResourceHub.objectSlots order, so later slots paint over earlier ones.
     * The shared sprites and the camera-relative extra sprite follow and end up on top.
     */
    public static void renderWorld(Graphics g) {
        // With the party on top, party sprites are skipped in the sorted pass and drawn afterwards
        if (MainCanvas.partyOnTop) {
            // First pass skips the slot held by BattleManager.teamIds[0], so the party sprite is not drawn
            // twice.
            for (int slot = 0; slot < ResourceHub.objectCount; slot++) {
                if (!isActiveSlot(ResourceHub.objectSlots[slot])) {
                    ResourceHub.objects[ResourceHub.objectSlots[slot]].draw(g);
                }
            }

            // Runs once and draws the party sprite last, so it sits above every object in the
            // sorted list.
            for (int slot = 0; slot <= 0; slot++) {
                ResourceHub.objects[BattleManager.teamIds[slot]].draw(g);
            }
        } else {
            for (int slot = 0; slot < ResourceHub.objectCount; slot++) {
                ResourceHub.objects[ResourceHub.objectSlots[slot]].draw(g);
            }
        }

        // The single shared sprite goes before the array of shared sprites, which therefore cover
        // it where they overlap.
        ResourceHub.sharedSprite.draw(g);

        for (int slot = 0; slot < ResourceHub.sharedSprites.length; slot++) {
            ResourceHub.sharedSprites[slot].draw(g);
        }

        // The extra sprite is placed again every frame at the camera position plus (10, 67), so it
        // keeps a fixed offset from the view as the camera moves. updateEffects switches its
        // animation when a particle ends.
        ResourceHub.extraSprite.setX(ScreenLayout.getCameraX() + 10);
        ResourceHub.extraSprite.setY(ScreenLayout.getCameraY() + 67);
        ResourceHub.extraSprite.draw(g);
    }

    /**
     * True only when the slot matches BattleManager.teamIds[0]; the loop runs once and never reads its
     * index.
     */
    private static boolean isActiveSlot(int slot) {
        for (int index = 0; index <= 0; index++) {
            if (BattleManager.teamIds[0] == slot) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws a 4-pixel-tall two-colour bar one pixel inside (xPos, yPos): the left part is
     * leftWidth wide and the right part fills the rest of totalWidth. A width of zero or below is
     * raised to 1 so some left colour always shows. E.g. leftWidth 30 of 100 gives 30 pixels from
     * xPos+1 and 70 from xPos+31.
     */
    private static void drawDividedBar(Graphics g, int xPos, int yPos, int leftColor, int rightColor, int leftWidth, int totalWidth) {
        int filledWidth = leftWidth;
        if (filledWidth <= 0) {
            filledWidth = 1;
        }

        resetClip(g);
        fillRect(g, xPos + 1, yPos + 1, filledWidth, 4, leftColor);
        // If filledWidth exceeds totalWidth, the width here is negative and the right part draws
        // nothing.
        fillRect(g, xPos + filledWidth + 1, yPos + 1, totalWidth - filledWidth, 4, rightColor);
    }

    /**
     * A black rounded box barWidth+2 wide, then a barColor box filledWidth wide laid over its left
     * part.
     */
    public static void drawPanel(Graphics g, int x, int y, int height, int barColor, int filledWidth, int barWidth) {
        resetClip(g);
        fillBox(g, x, y, barWidth + 2, height, 0x000000);
        fillBox(g, x + 1, y + 1, filledWidth, height - 2, barColor);
        // The plain rectangle widens the coloured bar on its second and second-to-last rows, so
        // its corners are cut by one pixel instead of the two that fillBox trims.
        g.setColor(barColor);
        g.fillRect(x + 1, y + 2, filledWidth, height - 4);
    }

    /**
     * Shows a party member's experience row: a label, a 100-pixel bar of exp as a percent of the
     * level threshold, and an "exp / next" counter on the label's row. A negative index falls back
     * to member 0.
     */
    public static void drawStatBar(Graphics g, int x, int y, int index) {
        drawGlyphText(g, ResourceHub.textIndex[10], x, y, 12758616, -1, 20);
        int member = index < 0 ? 0 : index;
        int exp = BattleManager.getExp(member);
        int nextExp = BattleManager.expForLevel(BattleManager.getLevel(member));
        resetClip(g);
        // Integer percent, e.g. exp 150 of 600 gives 25. Because the bar is 100 wide, this is also
        // the left width in pixels. A negative result becomes 1, and values above 100 are not
        // capped.
        int percent = (exp * 100) / nextExp;
        if (percent < 0) {
            percent = 1;
        }

        drawDividedBar(g, x, y + 12, GameInfo.menuColors[2], 276549, percent, 100);

        // The separator sits 8 + 48 pixels right of the label's left edge.
        int slashX = x + 8 + 48;
        // Source x 70 is ten cells of 7 pixels, the cell right after digits 0 to 9 in number sheet
        // 2. Its 7-pixel cell overlaps the first digit of the next number, which starts at slashX
        // + 5, by 2 pixels.
        drawImageClipped(g, ResourceHub.numberImages[2], 70, 0, 7, 10, 0, slashX, y + 1);
        // Anchor 24 has no case in drawNumber, so the digits end at slashX and run left.
        drawNumber(g, exp, slashX, y + 1, 2, 24);
        // Anchor 20 moves the start right by the total width, so the number begins 5 pixels past
        // slashX.
        drawNumber(g, nextExp, slashX + 5, y + 1, 2, 20);
    }

    /**
     * Draws the 19 by 21 cell at x 56 of the UI sheet twice. The first copy is at x + inset; the
     * second is mirrored (transform 2) with its left edge at x + width - inset.
     */
    public static void drawUiIconPair(Graphics g, int x, int y, int width, int inset) {
        // Loads the shared UI sheet lazily; later callers reuse PlayerState.uiImage.
        if (PlayerState.uiImage == null) {
            PlayerState.uiImage = ResourceHub.loadImage("/u/ui");
        }

        drawImageClipped(g, PlayerState.uiImage, 56, 0, 19, 21, 0, x + inset, y);
        drawImageClipped(g, PlayerState.uiImage, 56, 0, 19, 21, 2, (x - inset) + width, y);
    }

    public static void drawStyledBoxAt(Graphics g, int x, int y, int width, int height, int style) {
        drawStyledBox(g, x, y, width, height, style);
    }

    /**
     * Draws one of a fixed set of box looks chosen by style. Each look is built from nested
     * fillBox calls, so every layer keeps rounded corners. Unknown styles draw nothing. The clip
     * is reset first because fillBox does not touch it.
     */
    public static void drawStyledBox(Graphics g, int x, int y, int width, int height, int style) {
        resetClip(g);

        switch (style) {
            // Draws outer, inner, then outer again, each inset by one pixel. This leaves a
            // one-pixel ring of innerColor between an outer edge and a large outer-coloured
            // centre. Styles 1, 12, 14, 15 and 16 use the same pattern with other colours.
            case 0: {
                int outerColor = 1115399;
                int innerColor = 5719853;
                fillBox(g, x, y, width, height, outerColor);
                fillBox(g, x + 1, y + 1, width - 2, height - 2, innerColor);
                fillBox(g, x + 2, y + 2, width - 4, height - 4, outerColor);
                return;
            }
            case 1: {
                int outerColor = 9865324;
                int innerColor = 6178329;
                fillBox(g, x, y, width, height, outerColor);
                fillBox(g, x + 1, y + 1, width - 2, height - 2, innerColor);
                fillBox(g, x + 2, y + 2, width - 4, height - 4, outerColor);
                return;
            }
            case 2: {
                int outerColor = 10325552;
                int innerColor = 68633;
                fillBox(g, x, y, width, height, outerColor);
                fillBox(g, x + 1, y + 1, width - 2, height - 2, innerColor);
                return;
            }
            case 3:
                fillBox(g, x, y, width, height, 6178329);
                return;
            // Four layers from palette row 1, taken from its last entry at the edge to its first
            // at the centre, each inset by one pixel.
            case 4: {
                int edgeColor = colorPalettes[1][3];
                int outerColor = colorPalettes[1][2];
                int innerColor = colorPalettes[1][1];
                int centerColor = colorPalettes[1][0];
                fillBox(g, x, y, width, height, edgeColor);
                fillBox(g, x + 1, y + 1, width - 2, height - 2, outerColor);
                fillBox(g, x + 2, y + 2, width - 4, height - 4, innerColor);
                fillBox(g, x + 3, y + 3, width - 6, height - 6, centerColor);
                return;
            }
            case 5:
                fillBox(g, x, y, width, height, 1860974);
                return;
            // Uses style 2's two colours in three layers, with innerColor at the edge and the
            // centre. Style 13 reverses style 12 in the same way.
            case 6: {
                int outerColor = 10325552;
                int innerColor = 68633;
                fillBox(g, x, y, width, height, innerColor);
                fillBox(g, x + 1, y + 1, width - 2, height - 2, outerColor);
                fillBox(g, x + 2, y + 2, width - 4, height - 4, innerColor);
                return;
            }
            // A second box offset 2 pixels right and down is drawn first, so the main box covers
            // most of it and it shows as a drop shadow.
            case 7:
                fillBox(g, x + 2, y + 2, width, height, 16187347);
                fillBox(g, x, y, width, height, 10930551);
                return;
            case 8:
                fillBox(g, x, y, width, height, 68633);
                return;
            // A single box inset by one pixel on every side, leaving the outer pixel ring
            // untouched.
            case 9:
                fillBox(g, x + 1, y + 1, width - 2, height - 2, 6178329);
                return;
            case 10:
                fillBox(g, x, y, width, height, 16777215);
                return;
            case 11:
                fillBox(g, x, y, width, height, 0);
                return;
            case 12: {
                int outerColor = 14530155;
                int innerColor = 11435322;
                fillBox(g, x, y, width, height, outerColor);
                fillBox(g, x + 1, y + 1, width - 2, height - 2, innerColor);
                fillBox(g, x + 2, y + 2, width - 4, height - 4, outerColor);
                return;
            }
            case 13: {
                int outerColor = 14530155;
                int innerColor = 11435322;
                fillBox(g, x, y, width, height, innerColor);
                fillBox(g, x + 1, y + 1, width - 2, height - 2, outerColor);
                fillBox(g, x + 2, y + 2, width - 4, height - 4, innerColor);
                return;
            }
            case 14: {
                int outerColor = 5596281;
                int innerColor = 2634042;
                fillBox(g, x, y, width, height, outerColor);
                fillBox(g, x + 1, y + 1, width - 2, height - 2, innerColor);
                fillBox(g, x + 2, y + 2, width - 4, height - 4, outerColor);
                return;
            }
            case 15: {
                int outerColor = 6641252;
                int innerColor = 8290693;
                fillBox(g, x, y, width, height, outerColor);
                fillBox(g, x + 1, y + 1, width - 2, height - 2, innerColor);
                fillBox(g, x + 2, y + 2, width - 4, height - 4, outerColor);
                return;
            }
            case 16: {
                int outerColor = 8290693;
                int innerColor = 6641252;
                fillBox(g, x, y, width, height, outerColor);
                fillBox(g, x + 1, y + 1, width - 2, height - 2, innerColor);
                fillBox(g, x + 2, y + 2, width - 4, height - 4, outerColor);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Fills a box with its four corners trimmed in steps, using three overlapping rectangles. The
     * first is full width but 2 rows shorter at top and bottom, the second is inset 1 on all
     * sides, and the third is full height but 2 columns narrower at each side. For width 10 and
     * height 10 these are (x, y+2, 10, 6), (x+1, y+1, 8, 8) and (x+2, y, 6, 10).
     */
    private static void fillBox(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        g.fillRect(x, y + 2, width, height - 4);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        g.fillRect(x + 2, y, width - 4, height);
    }

    /**
     * Draws three nested boxes, each one pixel further in, with the last one white. size is both
     * width and height, so the 4 to 6 sizes that sparkles use leave a white centre of 0 to 2
     * pixels.
     */
    private static void drawHighlightFrame(Graphics g, int size, int x, int y) {
        fillBox(g, x, y, size, size, 11139839);
        fillBox(g, x + 1, y + 1, size - 2, size - 2, 7719913);
        fillBox(g, x + 2, y + 2, size - 4, size - 4, 16777215);
    }

    /**
     * Steps each of the 30 sparkle slots once per call. A free slot is seeded this call and drawn
     * from the next one. A live slot moves, draws, and frees itself once it reaches the top or
     * left screen edge.
     */
    public static void updateSparkles(Graphics g) {
        resetClip(g);

        for (byte index = 0; index < particles.length; index++) {
            if (particles[index][0] == 0) {
                particles[index][0] = 1;
                particles[index][1] = (short) RandomUtil.nextInt(0, 690);
                // Sparkles start at y 440 to 510, below the 360-pixel screen, and x anywhere up to
                // 690, so they rise into view from beneath.
                particles[index][2] = (short) RandomUtil.nextInt(440, 510);
                particles[index][3] = (short) RandomUtil.nextInt(4, 6);
                // X step lies in -2..6 and is subtracted, so most sparkles drift left and a few
                // drift right.
                particles[index][4] = (short) RandomUtil.nextInt(-2, 6);
                particles[index][5] = (short) RandomUtil.nextInt(1, 6);
            } else {
                // Steps are subtracted, and the y step is at least 1, so every sparkle moves up
                // and eventually reaches y <= 0 and is freed, even one drifting right.
                particles[index][1] = (short) (particles[index][1] - particles[index][4]);
                particles[index][2] = (short) (particles[index][2] - particles[index][5]);

                drawHighlightFrame(g, particles[index][3], particles[index][1], particles[index][2]);

                // The check runs after drawing, so the frame that crosses the edge is still drawn
                // once.
                if (particles[index][1] <= 0 || particles[index][2] <= 0) {
                    particles[index][0] = 0;
                }
            }
        }
    }

    /**
     * Covers the whole screen with color at the given alpha, from 0 (transparent) to 255 (opaque),
     * using drawRGB with alpha processing on.
     */
    public static void drawFade(Graphics g, int color, int alpha) {
        fillRegionArgb(g, 0, 0, 640, 360, color, alpha);
    }

    /**
     * Builds one row of ARGB pixels and draws it over the region. color must have zero in its top
     * byte, because it is ORed with the alpha byte.
     */
    private static void fillRegionArgb(Graphics g, int x, int y, int width, int height, int color, int alpha) {
        resetClip(g);

        for (int index = 0; index < 640; index++) {
            rowBuffer[index] = (alpha << 24) | color;
        }

        // A scan length of 0 makes drawRGB read the same 640-entry row for every line, so height
        // is unlimited but width must stay within 640.
        g.drawRGB(rowBuffer, 0, 0, x, y, width, height, true);
    }

    /**
     * Draws a vertical scrollbar 16 pixels wide: track, border, groove, arrows just outside the
     * track, a thumb placed by value, and usually a "current / total" counter below.
     */
    public static void drawScrollBar(Graphics g, int x, int y, int trackHeight, int total, int value, int borderColor, int fillColor) {
        // Nothing is drawn for lists of 0 or 1 entries or for a negative value.
        if (total < 2) {
            return;
        }
        if (value < 0) {
            return;
        }

        if (PlayerState.uiImage == null) {
            PlayerState.uiImage = ResourceHub.loadImage("/u/ui");
        }

        resetClip(g);
        g.setColor(fillColor);
        g.fillRect(x, y, 16, trackHeight);

        g.setColor(borderColor);
        g.drawRect(x + 1, y + 1, 13, trackHeight - 3);

        g.setColor(0);
        g.fillRect(x + 6, y + 4, 4, trackHeight - 8);

        // Arrow cells at UI-sheet x 76 and 88, 10 pixels tall, placed directly above y and
        // directly below the end of the track.
        drawImageClipped(g, PlayerState.uiImage, 76, 0, 11, 10, 0, x + 2, y - 10);
        drawImageClipped(g, PlayerState.uiImage, 88, 0, 11, 10, 0, x + 2, y + trackHeight);

        // The groove starts 4 pixels in and the thumb is 13 tall, so trackHeight - 8 - 13 is the
        // distance the thumb can travel. For trackHeight 101 that is 80.
        int usableHeight = trackHeight - 8 - 13;
        // The thumb is at 0 for the first entry and at usableHeight for the last. E.g. value 2 of
        // total 5 with 80 gives 40.
        int thumbOffset = usableHeight * value / (total - 1);

        drawImageClipped(g, PlayerState.uiImage, 100, 0, 10, 13, 0, x + 3, y + 5 + thumbOffset);

        // The counter is drawn for every menu type except 6. It is skipped on subpage 0 when the
        // selected entry holds 68, and entries must be long enough for selectedIndex when that
        // test runs.
        if (PlayerState.menuType != 6) {
            if (PlayerState.subPage == 0 && PlayerState.entries != null && PlayerState.entries[PlayerState.selectedIndex] == 68) {
                return;
            }

            // value + 1 is right-aligned to end at x + 3, the separator cell starts at x + 3, and
            // total starts at x + 8.
            int counterX = x + 3;
            int counterY = y + trackHeight + 10;
            drawNumber(g, value + 1, counterX, counterY, 2, 24);
            drawImageClipped(g, ResourceHub.numberImages[2], 70, 0, 7, 10, 0, counterX, counterY);
            drawNumber(g, total, x + 8, counterY, 2, 20);
        }
    }

    /**
     * Draws one stat row, each row 18 pixels below the one before: label, bar, and "current /
     * maximum" digits. current is first capped at maximum so the bar never overflows. maximum must
     * not be 0, because it divides.
     */
    public static void drawStatRow(Graphics g, int x, int y, int current, int maximum, int barWidth, int row) {
        if (current > maximum) {
            current = maximum;
        }
        drawGlyphText(g, ResourceHub.textIndex[8 + row], x, y + 18 * row, 12758616, -1, 0);
        // The bar colour comes from every second menuColors entry (row 0 uses entry 0, row 1 uses
        // entry 2). The left width scales current to barWidth; e.g. 30 of 120 over 80 pixels gives
        // 20.
        drawDividedBar(g, x, y + 18 * row + 12, GameInfo.menuColors[row << 1], 276549, current * barWidth / maximum, barWidth);
        // The digits of current end at barWidth/2 + 10 from x, the separator starts there, and
        // maximum starts 5 pixels further right.
        drawNumber(g, current, x + (barWidth >> 1) + 10, y + 18 * row + 2, 2, 24);
        drawImageClipped(g, ResourceHub.numberImages[2], 70, 0, 7, 10, 0, x + (barWidth >> 1) + 10, y + 18 * row + 2);
        drawNumber(g, maximum, x + (barWidth >> 1) + 15, y + 18 * row + 2, 2, 20);
    }

    /**
     * Draws the two stats held in columns 2 and 3 of BattleManager.currentStats and finalStats for
     * one party member, labelled textIndex[8] and textIndex[9]. A negative index is read as member
     * 0. The finalStats entries must be non-zero, because they divide.
     */
    public static void drawPlayerStats(Graphics g, int x, int y, int index, int barWidth) {
        int member = index < 0 ? 0 : index;
        resetClip(g);
        drawGlyphText(g, ResourceHub.textIndex[8], x, y + 4, 12758616, -1, 0);
        drawGlyphText(g, ResourceHub.textIndex[9], x, y + 22, 12758616, -1, 0);

        for (int slot = 0; slot < 2; slot++) {
            // Each bar sits 16 pixels below the top of its 18-pixel row, under the label at y + 4
            // and the digits at y + 6.
            int rowY = y + 18 * slot + 15 + 1;
            int current = BattleManager.currentStats[member][2 + slot];
            int maximum = BattleManager.finalStats[member][2 + slot];
            drawDividedBar(g, x, rowY, GameInfo.menuColors[slot], 276549, (current * barWidth) / maximum, barWidth);

            // Works out to x + barWidth/2 + 10, the same separator position that drawStatRow uses.
            int slashX = x + 12 + ((barWidth >> 1) - 2);
            int numberY = y + 4 + 2 + 18 * slot;
            drawNumber(g, BattleManager.currentStats[member][2 + slot], slashX, numberY, 2, 24);
            drawImageClipped(g, ResourceHub.numberImages[2], 70, 0, 7, 10, 0, slashX, y + 2 + 4 + 18 * slot);
            drawNumber(g, BattleManager.finalStats[member][2 + slot], slashX + 5, numberY, 2, 20);
        }
    }

    /**
     * Draws a non-negative integer with digit font fontIndex and returns the digit count. The anchor
     * moves the origin, and digits are then drawn right to left from it.
     */
    public static int drawNumber(Graphics g, int value, int xPos, int yPos, int fontIndex, int anchor) {
        int n = value;
        int digits = 0;

        // Counts digits with a do-while, so 0 still counts as one digit; e.g. 305 gives 3.
        do {
            digits++;
        } while ((n /= 10) != 0);

        // Digits are drawn right to left, so this moves the origin to the number's right end. The
        // cases are Graphics anchor bit combinations: horizontal centre (1) adds half the width,
        // left (4) adds all of it, vertical centre (2) lifts by half the digit height, and bottom
        // (32) lifts by the full height.
        switch (anchor) {
            case 0:
            case 20:
                xPos += digitMetrics[fontIndex][2] * digits;
                break;

            case 3:
                xPos += (digitMetrics[fontIndex][2] * digits) >> 1;
                yPos -= digitMetrics[fontIndex][1] >> 1;
                break;

            case 6:
                xPos += digitMetrics[fontIndex][2] * digits;
                yPos -= digitMetrics[fontIndex][1] >> 1;
                break;

            case 10:
                yPos -= digitMetrics[fontIndex][1] >> 1;
                break;

            case 17:
                xPos += (digitMetrics[fontIndex][2] * digits) >> 1;
                break;

            case 33:
                xPos += (digitMetrics[fontIndex][2] * digits) >> 1;
                yPos -= digitMetrics[fontIndex][1];
                break;

            case 36:
                xPos += digitMetrics[fontIndex][2] * digits;
                yPos -= digitMetrics[fontIndex][1];
                break;

            case 40:
                yPos -= digitMetrics[fontIndex][1];
                break;

            // Any other anchor, including 24 (top and right), keeps the origin, so the number ends
            // at xPos.
            default:
                break;
        }

        // E.g. 305 with font 2 and anchor 20 at x 100: the origin moves to 121, and digits 5, 0
        // and 3 are drawn in cells at 114, 107 and 100. The clip is reset after each digit.
        do {
            // Each cell is digitMetrics[fontIndex][0] wide in the sheet, and digits 0 to 9 lie side by
            // side. Clipping to one cell and shifting the whole sheet left by digit*width shows
            // just that digit.
            xPos -= digitMetrics[fontIndex][2];
            g.setClip(xPos, yPos, digitMetrics[fontIndex][0], digitMetrics[fontIndex][1]);
            g.drawImage(ResourceHub.numberImages[fontIndex],
                    xPos - (value % 10) * digitMetrics[fontIndex][0],
                    yPos, 20);
            resetClip(g);
        } while ((value /= 10) != 0);

        return digits;
    }

    /**
     * Packs two flags into a 2-bit value: primary alone gives 2, accent alone gives 1, both give
     * 3, and neither gives 0.
     */
    public static int combineFlags(boolean primary, boolean accent) {
        if (primary) {
            if (accent) {
                return 3;
            }
            return 2;
        }

        if (accent) {
            return 1;
        }
        return 0;
    }

    /**
     * Sets a full-screen clip. Most helpers call it first, because drawImageClipped and
     * setClipRect leave a narrower clip behind.
     */
    public static void resetClip(Graphics g) {
        g.setClip(0, 0, 640, 360);
    }

    public static void setClipRect(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    /**
     * Cuts the clip rectangle to the 640 by 360 screen before setting it; e.g. x -5 with width 20
     * becomes x 0 with width 15. A rectangle fully off screen ends up with a width or height of
     * zero or less.
     */
    private static void setClampedClip(Graphics g, int x, int y, int width, int height) {
        if (y < 0) {
            height += y;
            y = 0;
        }
        if (y + height > 360) {
            height = 360 - y;
        }

        if (x < 0) {
            width += x;
            x = 0;
        }
        if (x + width > 640) {
            width = 640 - x;
        }

        setClipRect(g, x, y, width, height);
    }

    public static void fillScreen(Graphics g, int color) {
        resetClip(g);
        g.setColor(color);
        g.fillRect(0, 0, 640, 360);
    }

    public static void fillRect(Graphics g, int x, int y, int width, int height, int color) {
        resetClip(g);
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    /**
     * Draws text in GameInfo.font. drawString does not accept the vertical-centre anchor bit, so
     * that case becomes a bottom anchor placed half a font height lower.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        int drawAnchor = anchor;
        int drawY = y;

        // A vertical-centre anchor is emulated with a bottom anchor shifted by half the font height
        if ((anchor & 2) != 0) {
            drawY = y + GameInfo.halfFontHeight;
            // Clears bit 2 and sets bottom (32); e.g. anchor 3 (centre) becomes 33 (bottom and
            // horizontal centre).
            drawAnchor = (anchor & -3) | 32;
        }

        g.setFont(GameInfo.font);
        g.setColor(color);
        g.drawString(text, x, drawY, drawAnchor);
    }

    public static void drawPlainText(Graphics g, String text, int x, int y, int anchor, int color) {
        g.setFont(GameInfo.font);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws the text in outlineColor at all eight one-pixel offsets, then once in color at the
     * true position, which gives a one-pixel outline.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
        g.setFont(GameInfo.font);
        g.setColor(outlineColor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Opens a toast without changing toastValue, which keeps whatever the last showToastWithValue
     * stored.
     */
    public static void showToast(String text, int color) {
        toastVisible = true;
        toastText = text;
        toastColor = color;
        // Clearing keys here stops a key already held from dismissing the toast as soon as it
        // appears.
        MainCanvas.clearKeys();
        toastTimer = 0;
        // Any value other than 0 or 1 from nextInt takes the combined-growth branch in
        // renderToast.
        toastStyle = RandomUtil.nextInt(0, 2);
    }

    public static void showToastWithValue(String text, int color, int value) {
        toastVisible = true;
        toastText = text;
        toastColor = color;
        toastValue = value;
        MainCanvas.clearKeys();
        toastTimer = 0;
        toastStyle = RandomUtil.nextInt(0, 2);
    }

    /**
     * Call once per frame while toastVisible is set. The first four calls only draw a growing box
     * and return. Later calls draw the final box and text, then close the toast on a touch or held
     * key. Input during the four growth frames is never checked.
     */
    public static void renderToast(Graphics g) {
        if (toastVisible) {
            if (toastTimer < 4) {
                toastTimer++;

                switch (toastStyle) {
                    case 0:
                        // Style 0 grows out from the line y 180; at frame 4 the box is 156 by 40
                        // at (242, 160). Style 1 reaches 156 wide at x 244, and the combined style
                        // reaches both sizes together.
                        drawStyledBoxAt(g, 242, 180 - (5 * toastTimer), 156, 10 * toastTimer, 0);
                        return;
                    case 1:
                        drawStyledBoxAt(g, 320 - (19 * toastTimer), 160, 39 * toastTimer, 40, 0);
                        return;
                    default:
                        drawStyledBoxAt(g, 320 - (19 * toastTimer), 180 - (5 * toastTimer), 39 * toastTimer, 10 * toastTimer, 0);
                        return;
                }
            }
            // Only this exact text gets the small box, with a second line showing toastValue in a
            // fixed colour. Every other text gets a box spanning x 5 to 635. Both place the text
            // top-centred, half a font height above y 180.
            if (toastText.equals("获得经验")) {
                drawStyledBoxAt(g, 242, 160, 156, 60, 0);
                drawText(g, toastText, 320, 180 - GameInfo.halfFontHeight, 17, toastColor);
                drawText(g, toastValue + "", 320, (180 - GameInfo.halfFontHeight) + 24, 17, 16776960);
            } else {
                drawStyledBoxAt(g, 5, 160, 630, 40, 0);
                drawText(g, toastText, 320, 180 - GameInfo.halfFontHeight, 17, toastColor);
            }
            if (HudOverlay.isTouchOnScreen() || MainCanvas.anyKeyHeld()) {
                toastVisible = false;
                MainCanvas.clearKeys();
                // After closing, a text ending with one of these two suffixes starts task -6 or
                // task -12. This happens only while both MainCanvas flags allow the redirect.
                if (MainCanvas.redirectOnShortage && MainCanvas.redirectAllowed) {
                    if (toastText.endsWith("灵石不足")) {
                        MainCanvas.startTask(-6, true);
                    }
                    if (toastText.endsWith("灵气不足")) {
                        MainCanvas.startTask(-12, true);
                    }
                }
            }
        }
    }

    /**
     * Keys are cleared so a held key does not close the banner at once, and the open animation is
     * picked at random as for the toast.
     */
    public static void showBanner(String title, int titleColor, String subTitle, int subColor) {
        bannerVisible = true;
        bannerTitle = title;
        bannerTitleColor = titleColor;
        bannerSubtitle = subTitle;
        bannerSubtitleColor = subColor;
        MainCanvas.clearKeys();
        bannerTimer = 0;
        bannerStyle = RandomUtil.nextInt(0, 2);
    }

    /**
     * Call once per frame while bannerVisible is set. Four frames of growth lead to a 166 by 80
     * box centred on (320, 180). After that, the final box and both lines are drawn, and a touch
     * or held key closes the banner. Input is ignored during growth.
     */
    public static void renderBanner(Graphics g) {
        if (bannerVisible) {
            if (bannerTimer < 4) {
                bannerTimer++;

                switch (bannerStyle) {
                    case 0:
                        drawStyledBoxAt(g, 237, 180 - (10 * bannerTimer), 166, 20 * bannerTimer, 0);
                        return;
                    case 1:
                        drawStyledBoxAt(g, 320 - (20 * bannerTimer), 140, 41 * bannerTimer, 80, 0);
                        return;
                    default:
                        drawStyledBoxAt(g, 320 - (20 * bannerTimer), 180 - (10 * bannerTimer), 41 * bannerTimer, 20 * bannerTimer, 0);
                        return;
                }
            }
            drawStyledBoxAt(g, 237, 140, 166, 80, 0);
            // Anchor 33 puts the title's bottom edge at y 178, and anchor 17 puts the subtitle's
            // top at y 182, so the two lines sit just above and below the centre line y 180.
            drawText(g, bannerTitle, 320, 178, 33, bannerTitleColor);
            drawText(g, bannerSubtitle, 320, 182, 17, bannerSubtitleColor);
            if (HudOverlay.isTouchOnScreen() || MainCanvas.anyKeyHeld()) {
                bannerVisible = false;
                MainCanvas.clearKeys();
            }
        }
    }

    /**
     * A 176 by 208 style-6 frame whose centre is (320, 180), the middle of the screen.
     */
    public static void drawDialogFrame(Graphics g) {
        drawFramedPanel(g, 232, 76, 176, 208, 6, 280412, 3626852, 2867654);
    }

    /**
     * Draws a row of 12-pixel-wide bitmap glyphs from ResourceHub.textData. paletteIndex -1 draws in
     * color; otherwise a glyphGradients gradient is used. Anchors follow the Graphics constants,
     * with a 12-pixel cell.
     */
    public static void drawGlyphText(Graphics g, short[] glyphIds, int x, int y, int color, int paletteIndex, int anchor) {
        // Each glyph is 24 bytes: 12 rows of two bytes. Rows are 16 bits wide but glyphs advance
        // only 12 pixels, so set bits past the twelfth land in the next glyph's cell.
        int length = glyphIds.length;
        int dx = x;
        int dy = y;

        // Anchors 0, 20 and any value not listed leave (x, y) as the top-left. E.g. four glyphs
        // with anchor 17 start 24 pixels left of x.
        switch (anchor) {
            case 3:
                dx -= (12 * length) >> 1;
                dy -= 6;
                break;
            case 6:
                dy -= 6;
                break;
            case 10:
                dx -= 12 * length;
                dy -= 6;
                break;
            case 17:
                dx -= (12 * length) >> 1;
                break;
            case 24:
                dx-=12 * length;
                break;
            case 33:
                dx -= (12 * length) >> 1;
                dy -= 12;
                break;
            case 36:
                dy -= 12;
                break;
            case 40:
                dx -= 12 * length;
                dy -= 12;
                break;
        }

        g.setColor(color);
        resetClip(g);

        // One buffer, reused for each glyph in turn, holds the current glyph's rows copied from
        // textData.
        byte[] rows = new byte[24];

        for (int index = 0; index < length; index++) {
            // Glyph id n starts at byte n*24; an id past the end of textData throws.
            System.arraycopy(ResourceHub.textData, glyphIds[index] * 24, rows, 0, 24);

            if (paletteIndex == -1) {
                drawGlyphMono(g, rows, dx + index * 12, dy);
            } else {
                drawGlyphColor(g, rows, paletteIndex, dx + index * 12, dy);
            }
        }
    }

    /**
     * Plots each set bit as a one-pixel line in the colour that drawGlyphText set.
     */
    private static void drawGlyphMono(Graphics g, byte[] glyph, int xPos, int yPos) {
        for (int row = 0; row < 12; row++) {
            for (int byteIndex = 0; byteIndex < 2; byteIndex++) {
                for (int bit = 0; bit < 8; bit++) {
                    // 128 >> bit tests from the high bit down, so the first byte's high bit is the
                    // glyph's leftmost pixel and the second byte covers pixels 8 to 15.
                    if ((glyph[row * 2 + byteIndex] & (128 >> bit)) != 0) {
                        g.drawLine(xPos + byteIndex * 8 + bit, yPos + row,
                                xPos + byteIndex * 8 + bit, yPos + row);
                    }
                }
            }
        }
    }

    /**
     * Walks the bits the same way as drawGlyphMono, but changes colour per row, which gives a
     * top-to-bottom gradient.
     */
    private static void drawGlyphColor(Graphics g, byte[] glyph, int paletteIndex, int xPos, int yPos) {
        for (int row = 0; row < 12; row++) {
            // One colour per row; every glyphGradients row must hold at least 12 entries.
            g.setColor(glyphGradients[paletteIndex][row]);

            for (int byteIndex = 0; byteIndex < 2; byteIndex++) {
                for (int bit = 0; bit < 8; bit++) {
                    if ((glyph[row * 2 + byteIndex] & (128 >> bit)) != 0) {
                        g.drawLine(xPos + byteIndex * 8 + bit, yPos + row,
                                xPos + byteIndex * 8 + bit, yPos + row);
                    }
                }
            }
        }
    }

    /**
     * Puts the left text's bottom-left corner at (2, 358) and the right text's bottom-right corner
     * at (638, 358), the two bottom screen corners with a 2-pixel margin.
     */
    public static void drawFooterTexts(Graphics g, String leftText, String rightText, int color) {
        drawText(g, leftText, 2, 358, 36, color);
        drawText(g, rightText, 638, 358, 40, color);
    }

    /**
     * Draws a whole image at an anchor. Mode 0 uses drawImage; any other mode is passed to
     * drawRegion as a Sprite transform over the full image.
     */
    public static void drawImageRegion(Graphics g, Image image, int mode, int x, int y, int anchor) {
        if (mode == 0) {
            g.drawImage(image, x, y, anchor);
        } else {
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), mode, x, y, anchor);
        }
    }

    /**
     * Copies one width by height cell, starting at (srcX, srcY) in the sheet, to (xPos, yPos) and
     * leaves the clip set to that cell. Transforms follow the Sprite constants: 2 mirrors, 1 flips
     * vertically, 3 turns 180 degrees.
     */
    public static void drawImageClipped(Graphics g, Image image, int srcX, int srcY, int width, int height, int mode, int xPos, int yPos) {
        setClipRect(g, xPos, yPos, width, height);

        if (mode == 0) {
            // Untransformed cells skip drawRegion: the whole sheet is drawn shifted so the cell
            // lands at (xPos, yPos), and the clip hides the rest.
            g.drawImage(image, xPos - srcX, yPos - srcY, 0);
            return;
        }

        // drawRegion throws if the source region leaves the image; the exception is dropped and
        // the cell is simply not drawn.
        try {
            g.drawRegion(image, srcX, srcY, width, height, mode, xPos, yPos, 0);
        } catch (Exception exception) {
        }
    }

    /**
     * Works like drawImageClipped, except that the clip is first cut to the screen and drawRegion
     * exceptions reach the caller.
     */
    public static void drawImageSlice(Graphics g, Image image, int srcX, int srcY, int width, int height, int mode, int xPos, int yPos) {
        setClampedClip(g, xPos, yPos, width, height);

        if (mode == 0) {
            g.drawImage(image, xPos - srcX, yPos - srcY, 0);
        } else {
            g.drawRegion(image, srcX, srcY, width, height, mode, xPos, yPos, 0);
        }
    }

    /**
     * A ring of up to 10 burst effects, filled by spawnEffect and animated by updateEffects.
     */
    private static int maxEffects = 10;
    private static int effectSlot = 0;
    private static int effectCount = 0;
    private static int lastEffectTick = 0;
    /**
     * Per slot: 0 means idle; otherwise the value is 1 plus the number of particles that have
     * finished.
     */
    private static int[] effectState = new int[maxEffects];
    private static int[] effectParticleCount = new int[maxEffects];
    /**
     * Per particle, 8 ints: [0] x, [1] y, [2] x speed, [3] y speed, [4] phase (0 burst, 1 return,
     * -1 done), [5] and [6] the x and y signs, [7] frames spent at rest.
     */
    private static int[][][] effectParticles = new int[maxEffects][][];
    /**
     * Per-particle frame counter. It starts at a random value from 0 to 8 so the spark shapes do
     * not all flip together.
     */
    private static int[][] effectFrames = new int[maxEffects][];

    /**
     * Starts a burst of amount particles at the entity's screen position in the next ring slot,
     * overwriting whatever effect that slot held. An amount of 0 or less still spawns one
     * particle.
     */
    public static void spawnEffect(int amount, Anchor forEntity) {
        if (amount <= 0) {
            amount = 1;
        }
        // Both counters restart, so the throttle in updateEffects is measured from this spawn.
        effectCount = 0;
        lastEffectTick = 0;
        effectState[effectSlot] = 1;
        effectParticleCount[effectSlot] = amount;
        effectParticles[effectSlot] = new int[effectParticleCount[effectSlot]][8];
        effectFrames[effectSlot] = new int[amount];

        for (int i = 0; i < effectParticleCount[effectSlot]; i++) {
            // Random sign, -1 or +1, per axis: nextInt(0, 1) returns either bound.
            effectParticles[effectSlot][i][5] = (RandomUtil.nextInt(0, 1) << 1) - 1;
            effectParticles[effectSlot][i][6] = (RandomUtil.nextInt(0, 1) << 1) - 1;
            // Screen position: the entity's coordinates minus the camera, shifted 8 left and 20
            // up.
            effectParticles[effectSlot][i][0] = forEntity.x - ScreenLayout.getCameraX() - 8;
            effectParticles[effectSlot][i][1] = forEntity.y - ScreenLayout.getCameraY() - 20;
            // The start speed of 6 to 10 points against the sign. The sign is also added every
            // frame as a slowdown, so the speed reaches exactly 0.
            effectParticles[effectSlot][i][2] = -effectParticles[effectSlot][i][5] * RandomUtil.nextInt(6, 10);
            effectParticles[effectSlot][i][3] = -effectParticles[effectSlot][i][6] * RandomUtil.nextInt(6, 10);
            effectParticles[effectSlot][i][4] = 0;
            effectParticles[effectSlot][i][7] = 0;
            effectFrames[effectSlot][i] = RandomUtil.nextInt(0, 8);
        }

        // Advances the ring; the eleventh spawn reuses slot 0.
        if (++effectSlot >= maxEffects) {
            effectSlot = 0;
        }
    }

    /**
     * Call once per frame. In each active slot, every live particle bursts outward, slows to rest,
     * waits, then travels at a fixed speed towards the screen's top-left. It is marked done when
     * its next step would take y below 0. A slot goes idle once all its particles are done.
     */
    public static void updateEffects(Graphics g) {
        for (int i = 0; i < maxEffects; i++) {
            if (effectState[i] > 0) {
                // Counts visits to active slots across frames; only spawnEffect resets it.
                effectCount++;

                for (int j = 0; j < effectParticleCount[i]; j++) {
                    if (effectParticles[i][j][4] > -1) {
                        // Ends the particle when y is less than its y speed, i.e. before a step
                        // would take y below 0. The test also runs during the burst, so a particle
                        // moving up near the top edge ends there too.
                        if (effectParticles[i][j][1] < effectParticles[i][j][3]) {
                            // Sets the extra sprite's animation to 1 when a particle ends, but
                            // only if more than one active-slot visit has passed since the last
                            // time. Several particles ending in the same visit therefore trigger
                            // it once.
                            if (effectCount - lastEffectTick > 1) {
                                lastEffectTick = effectCount;
                                ResourceHub.extraSprite.setAnimIndex((byte) 1);
                            }
                            effectParticles[i][j][4] = -1;
                            effectState[i]++;
                            continue;
                        }

                        // Burst phase: each speed moves one step towards 0 per frame, because it
                        // starts with the opposite sign to its sign field. E.g. with sign +1 and
                        // start speed -7, the speed is -6 before the first move, so x moves by 6,
                        // 5, ... 1 and then stops.
                        if (effectParticles[i][j][4] == 0) {
                            if (Math.abs(effectParticles[i][j][2]) > 0) {
                                effectParticles[i][j][2] += effectParticles[i][j][5];
                            }
                            if (Math.abs(effectParticles[i][j][3]) > 0) {
                                effectParticles[i][j][3] += effectParticles[i][j][6];
                            }
                            // Once the burst has slowed to a stop, head back towards the screen origin
                            if (effectParticles[i][j][2] == 0 && effectParticles[i][j][3] == 0) {
                                effectParticles[i][j][7]++;
                                // The rest counter climbs only on frames where both speeds are 0.
                                // On the third such frame the return phase starts and the particle
                                // moves in that same frame.
                                if ((effectParticles[i][j][7] % 3) == 0) {
                                    effectParticles[i][j][4] = 1;
                                    // Return speeds are an eighth of the current position (plus 1
                                    // for y) and stay fixed from here on. E.g. from (200, 100) the
                                    // speeds are 25 and 13; after 7 moves y is 9, below 13, so the
                                    // particle ends on the next frame.
                                    effectParticles[i][j][2] = effectParticles[i][j][0] >> 3;
                                    effectParticles[i][j][3] = (effectParticles[i][j][1] >> 3) + 1;
                                }
                            }
                        }
                        // Speeds are subtracted, so a positive speed moves the particle left or
                        // up.
                        effectParticles[i][j][0] -= effectParticles[i][j][2];
                        effectParticles[i][j][1] -= effectParticles[i][j][3];

                        drawEffectSprite(g, effectParticles[i][j][0], effectParticles[i][j][1], 10, 10, effectFrames[i][j]);
                        effectFrames[i][j]++;
                    }
                }
                // effectState starts at 1 and gains one per finished particle, so this frees the
                // slot once every particle is done.
                if ((effectState[i] - 1) >= effectParticleCount[i]) {
                    effectState[i] = 0;
                }
            }
        }
    }

    /**
     * Draws a 10 by 10 spark in a fixed colour with a 3 by 3 white centre.
     */
    private static void drawEffectSprite(Graphics g, int xPos, int yPos, int width, int height, int frame) {
        resetClip(g);
        g.setColor(15310064);
        // The frame counter switches the shape every 4 frames, between a plus and an X.
        if ((frame % 8) < 4) {
            g.drawLine(xPos + (width >> 1), yPos, xPos + (width >> 1), yPos + height);
            g.drawLine(xPos, yPos + (height >> 1), xPos + width, yPos + (height >> 1));
        } else {
            g.drawLine(xPos, yPos, xPos + width, yPos + height);
            g.drawLine(xPos, yPos + height, xPos + width, yPos);
        }
        // For width 10 the white square starts 4 pixels in, covering pixels 4 to 6 around the
        // midline at 5.
        fillRect(g, xPos + ((width - 3) >> 1) + 1, yPos + ((height - 3) >> 1) + 1, 3, 3, 16777215);
    }

    /**
     * Draws one of a set of frame looks chosen by style. Each is built from straight edge lines
     * plus corner or end pieces copied from the UI sheet, which is loaded here on first use.
     * Unknown styles draw nothing.
     */
    public static void drawFramedPanel(Graphics g, int x, int y, int width, int height, int style, int borderColor, int fillColor, int highlightColor) {
        resetClip(g);

        if (PlayerState.uiImage == null) {
            PlayerState.uiImage = ResourceHub.loadImage("/u/ui");
        }

        switch (style) {
            // Rounded frame with 8 by 7 corners. The fill sits one pixel inside, each side has a
            // border line with a black line just inside it, and the edges stop short of the
            // corners. Each corner is the same sheet cell under one of four transforms. Style 12
            // draws exactly the same frame.
            case 0:
                g.setColor(fillColor);
                g.fillRect(x + 1, y + 1, width - 2, height - 2);
                g.setColor(borderColor);
                g.drawLine(x + 8, y, x + width - 8, y);
                g.drawLine(x, y + 7, x, y + height - 7);
                g.drawLine(x + width - 1, y + 7, x + width - 1, y + height - 7);
                g.drawLine(x + 8, y + height - 1, x + width - 8, y + height - 1);
                g.setColor(0);
                g.drawLine(x + 8, y + 1, x + width - 8, y + 1);
                g.drawLine(x + 1, y + 7, x + 1, y + height - 7);
                g.drawLine(x + width - 2, y + 7, x + width - 2, y + height - 7);
                g.drawLine(x + 8, y + height - 2, x + width - 8, y + height - 2);
                // One corner cell serves all four corners: untransformed at top-left, mirrored at
                // top-right (2), flipped at bottom-left (1), and turned 180 degrees at
                // bottom-right (3).
                drawImageClipped(g, PlayerState.uiImage, 0, 0, 8, 7, 0, x, y);
                drawImageClipped(g, PlayerState.uiImage, 0, 0, 8, 7, 2, x + width - 8, y);
                drawImageClipped(g, PlayerState.uiImage, 0, 0, 8, 7, 1, x, y + height - 7);
                drawImageClipped(g, PlayerState.uiImage, 0, 0, 8, 7, 3, x + width - 8, y + height - 7);
                return;
            // The same as style 0, but with 4 by 4 corners taken from UI-sheet (77, 13).
            case 1:
                g.setColor(fillColor);
                g.fillRect(x + 1, y + 1, width - 2, height - 2);
                g.setColor(borderColor);
                g.drawLine(x + 4, y, x + width - 4, y);
                g.drawLine(x, y + 4, x, y + height - 4);
                g.drawLine(x + width - 1, y + 4, x + width - 1, y + height - 4);
                g.drawLine(x + 4, y + height - 1, x + width - 4, y + height - 1);
                g.setColor(0);
                g.drawLine(x + 4, y + 1, x + width - 4, y + 1);
                g.drawLine(x + 1, y + 4, x + 1, y + height - 4);
                g.drawLine(x + width - 2, y + 4, x + width - 2, y + height - 4);
                g.drawLine(x + 4, y + height - 2, x + width - 4, y + height - 2);
                drawImageClipped(g, PlayerState.uiImage, 77, 13, 4, 4, 0, x, y);
                drawImageClipped(g, PlayerState.uiImage, 77, 13, 4, 4, 2, x + width - 4, y);
                drawImageClipped(g, PlayerState.uiImage, 77, 13, 4, 4, 1, x, y + height - 4);
                drawImageClipped(g, PlayerState.uiImage, 77, 13, 4, 4, 3, x + width - 4, y + height - 4);
                return;
            case 2:
                g.setColor(fillColor);
                g.fillRect(x + 1, y + 1, width - 2, height - 2);
                g.setColor(borderColor);
                g.drawLine(x + 4, y, x + width - 4, y);
                g.drawLine(x, y + 4, x, y + height - 4);
                g.drawLine(x + width - 1, y + 4, x + width - 1, y + height - 4);
                g.drawLine(x + 4, y + height - 1, x + width - 4, y + height - 1);
                g.setColor(0);
                g.drawLine(x + 4, y + 1, x + width - 4, y + 1);
                g.drawLine(x + 1, y + 4, x + 1, y + height - 4);
                g.drawLine(x + width - 2, y + 4, x + width - 2, y + height - 4);
                g.drawLine(x + 4, y + height - 2, x + width - 4, y + height - 2);
                g.setColor(highlightColor);
                // Two lines across the top, inside the border: highlightColor at y + 2, then a
                // fixed colour at y + 3.
                g.drawLine(x + 2, y + 2, x + width - 2, y + 2);
                g.setColor(10362112);
                g.drawLine(x + 2, y + 3, x + width - 2, y + 3);
                drawImageClipped(g, PlayerState.uiImage, 77, 19, 4, 4, 0, x, y);
                drawImageClipped(g, PlayerState.uiImage, 77, 19, 4, 4, 2, x + width - 4, y);
                drawImageClipped(g, PlayerState.uiImage, 77, 19, 4, 4, 1, x, y + height - 4);
                drawImageClipped(g, PlayerState.uiImage, 77, 19, 4, 4, 3, x + width - 4, y + height - 4);
                return;
            // Outline only, no fill: a border with a highlight line just inside it, and 9 by 10
            // corners from (88, 15). Style 4 differs only in its corner cell at (100, 15), and
            // style 6 adds a fill first.
            case 3:
                g.setColor(borderColor);
                g.drawLine(x + 9, y, x + width - 9, y);
                g.drawLine(x, y + 10, x, y + height - 10);
                g.drawLine(x + width - 1, y + 10, x + width - 1, y + height - 10);
                g.drawLine(x + 9, y + height - 1, x + width - 9, y + height - 1);
                g.setColor(highlightColor);
                g.drawLine(x + 9, y + 1, x + width - 9, y + 1);
                g.drawLine(x + 1, y + 10, x + 1, y + height - 10);
                g.drawLine(x + width - 2, y + 10, x + width - 2, y + height - 10);
                g.drawLine(x + 9, y + height - 2, x + width - 9, y + height - 2);
                drawImageClipped(g, PlayerState.uiImage, 88, 15, 9, 10, 0, x, y);
                drawImageClipped(g, PlayerState.uiImage, 88, 15, 9, 10, 2, x + width - 9, y);
                drawImageClipped(g, PlayerState.uiImage, 88, 15, 9, 10, 1, x, y + height - 10);
                drawImageClipped(g, PlayerState.uiImage, 88, 15, 9, 10, 3, x + width - 9, y + height - 10);
                return;
            case 4:
                g.setColor(borderColor);
                g.drawLine(x + 9, y, x + width - 9, y);
                g.drawLine(x, y + 10, x, y + height - 10);
                g.drawLine(x + width - 1, y + 10, x + width - 1, y + height - 10);
                g.drawLine(x + 9, y + height - 1, x + width - 9, y + height - 1);
                g.setColor(highlightColor);
                g.drawLine(x + 9, y + 1, x + width - 9, y + 1);
                g.drawLine(x + 1, y + 10, x + 1, y + height - 10);
                g.drawLine(x + width - 2, y + 10, x + width - 2, y + height - 10);
                g.drawLine(x + 9, y + height - 2, x + width - 9, y + height - 2);
                drawImageClipped(g, PlayerState.uiImage, 100, 15, 9, 10, 0, x, y);
                drawImageClipped(g, PlayerState.uiImage, 100, 15, 9, 10, 2, x + width - 9, y);
                drawImageClipped(g, PlayerState.uiImage, 100, 15, 9, 10, 1, x, y + height - 10);
                drawImageClipped(g, PlayerState.uiImage, 100, 15, 9, 10, 3, x + width - 9, y + height - 10);
                return;
            // Horizontal capsule. The fill and the two lines on each long side run between
            // 10-pixel ends, and both end pieces come from one 11 by 21 cell, mirrored on the
            // right. The bottom border is at y + height, just under the fill.
            case 5:
                g.setColor(fillColor);
                g.fillRect(x + 10, y + 1, width - 20, height - 1);
                g.setColor(borderColor);
                g.drawLine(x + 10, y, x + width - 10, y);
                g.drawLine(x + 10, y + height, x + width - 10, y + height);
                g.setColor(highlightColor);
                g.drawLine(x + 10, y + 1, x + width - 10, y + 1);
                g.drawLine(x + 10, y + height - 1, x + width - 10, y + height - 1);
                drawImageClipped(g, PlayerState.uiImage, 24, 0, 11, 21, 0, x, y);
                drawImageClipped(g, PlayerState.uiImage, 24, 0, 11, 21, 2, x + width - 10, y);
                return;
            case 6:
                g.setColor(fillColor);
                g.fillRect(x + 1, y + 1, width - 2, height - 2);
                g.setColor(borderColor);
                g.drawLine(x + 9, y, x + width - 9, y);
                g.drawLine(x, y + 10, x, y + height - 10);
                g.drawLine(x + width - 1, y + 10, x + width - 1, y + height - 10);
                g.drawLine(x + 9, y + height - 1, x + width - 9, y + height - 1);
                g.setColor(highlightColor);
                g.drawLine(x + 9, y + 1, x + width - 9, y + 1);
                g.drawLine(x + 1, y + 10, x + 1, y + height - 10);
                g.drawLine(x + width - 2, y + 10, x + width - 2, y + height - 10);
                g.drawLine(x + 9, y + height - 2, x + width - 9, y + height - 2);
                drawImageClipped(g, PlayerState.uiImage, 88, 15, 9, 10, 0, x, y);
                drawImageClipped(g, PlayerState.uiImage, 88, 15, 9, 10, 2, x + width - 9, y);
                drawImageClipped(g, PlayerState.uiImage, 88, 15, 9, 10, 1, x, y + height - 10);
                drawImageClipped(g, PlayerState.uiImage, 88, 15, 9, 10, 3, x + width - 9, y + height - 10);
                return;
            // Square outline from (x, y) to (x + width, y + height) inclusive, plus a highlight
            // ring one pixel outside it with its corner pixels left out, plus a 33 by 33 icon cell
            // drawn at (x + 1, y + 1). Styles 8 and 9 differ only in the icon cell, and style 10
            // has no icon.
            case 7:
                g.setColor(borderColor);
                g.drawLine(x, y, x + width, y);
                g.drawLine(x, y, x, y + height);
                g.drawLine(x + width, y, x + width, y + height);
                g.drawLine(x, y + height, x + width, y + height);
                g.setColor(highlightColor);
                g.drawLine(x + 1, y - 1, x + width - 1, y - 1);
                g.drawLine(x - 1, y + 1, x - 1, y + height - 1);
                g.drawLine(x + width + 1, y + 1, x + width + 1, y + height - 1);
                g.drawLine(x + 1, y + height + 1, x + width - 1, y + height + 1);
                drawImageClipped(g, PlayerState.uiImage, 2, 28, 33, 33, 0, x + 1, y + 1);
                return;
            case 8:
                g.setColor(borderColor);
                g.drawLine(x, y, x + width, y);
                g.drawLine(x, y, x, y + height);
                g.drawLine(x + width, y, x + width, y + height);
                g.drawLine(x, y + height, x + width, y + height);
                g.setColor(highlightColor);
                g.drawLine(x + 1, y - 1, x + width - 1, y - 1);
                g.drawLine(x - 1, y + 1, x - 1, y + height - 1);
                g.drawLine(x + width + 1, y + 1, x + width + 1, y + height - 1);
                g.drawLine(x + 1, y + height + 1, x + width - 1, y + height + 1);
                drawImageClipped(g, PlayerState.uiImage, 40, 28, 33, 33, 0, x + 1, y + 1);
                return;
            case 9:
                g.setColor(borderColor);
                g.drawLine(x, y, x + width, y);
                g.drawLine(x, y, x, y + height);
                g.drawLine(x + width, y, x + width, y + height);
                g.drawLine(x, y + height, x + width, y + height);
                g.setColor(highlightColor);
                g.drawLine(x + 1, y - 1, x + width - 1, y - 1);
                g.drawLine(x - 1, y + 1, x - 1, y + height - 1);
                g.drawLine(x + width + 1, y + 1, x + width + 1, y + height - 1);
                g.drawLine(x + 1, y + height + 1, x + width - 1, y + height + 1);
                drawImageClipped(g, PlayerState.uiImage, 78, 28, 33, 33, 0, x + 1, y + 1);
                return;
            case 10:
                g.setColor(borderColor);
                g.drawLine(x, y, x + width, y);
                g.drawLine(x, y, x, y + height);
                g.drawLine(x + width, y, x + width, y + height);
                g.drawLine(x, y + height, x + width, y + height);
                g.setColor(highlightColor);
                g.drawLine(x + 1, y - 1, x + width - 1, y - 1);
                g.drawLine(x - 1, y + 1, x - 1, y + height - 1);
                g.drawLine(x + width + 1, y + 1, x + width + 1, y + height - 1);
                g.drawLine(x + 1, y + height + 1, x + width - 1, y + height + 1);
                return;
            // Like style 5, but with 13-pixel ends and a 14 by 25 end cell. It then falls into the
            // default case, which just returns.
            case 11:
                g.setColor(fillColor);
                g.fillRect(x + 13, y + 1, width - 26, height - 1);
                g.setColor(borderColor);
                g.drawLine(x + 13, y, x + width - 13, y);
                g.drawLine(x + 13, y + height, x + width - 13, y + height);
                g.setColor(highlightColor);
                g.drawLine(x + 13, y + 1, x + width - 13, y + 1);
                g.drawLine(x + 13, y + height - 1, x + width - 13, y + height - 1);
                drawImageClipped(g, PlayerState.uiImage, 9, 0, 14, 25, 0, x, y);
                drawImageClipped(g, PlayerState.uiImage, 9, 0, 14, 25, 2, x + width - 13, y);
            default:
                return;
            case 12:
                g.setColor(fillColor);
                g.fillRect(x + 1, y + 1, width - 2, height - 2);
                g.setColor(borderColor);
                g.drawLine(x + 8, y, x + width - 8, y);
                g.drawLine(x, y + 7, x, y + height - 7);
                g.drawLine(x + width - 1, y + 7, x + width - 1, y + height - 7);
                g.drawLine(x + 8, y + height - 1, x + width - 8, y + height - 1);
                g.setColor(0);
                g.drawLine(x + 8, y + 1, x + width - 8, y + 1);
                g.drawLine(x + 1, y + 7, x + 1, y + height - 7);
                g.drawLine(x + width - 2, y + 7, x + width - 2, y + height - 7);
                g.drawLine(x + 8, y + height - 2, x + width - 8, y + height - 2);
                drawImageClipped(g, PlayerState.uiImage, 0, 0, 8, 7, 0, x, y);
                drawImageClipped(g, PlayerState.uiImage, 0, 0, 8, 7, 2, x + width - 8, y);
                drawImageClipped(g, PlayerState.uiImage, 0, 0, 8, 7, 1, x, y + height - 7);
                drawImageClipped(g, PlayerState.uiImage, 0, 0, 8, 7, 3, x + width - 8, y + height - 7);
                return;
        }
    }
}
