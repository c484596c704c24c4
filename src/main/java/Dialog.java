import javax.microedition.lcdui.Graphics;

/**
 * The script's dialogue box (event 2) and choice list (event 29). Either one holds the script
 * until it is answered, and answering resumes it with DeviceInfo.nextEvent.
 */
public final class Dialog {
    private static String text = null;
    private static String[] options = null;
    private static int speaker = -1;
    private static int choice = 0;

    public static boolean isOpen() {
        // Only one of the two is set at a time, since show and showOptions each clear the other.
        return text != null || options != null;
    }

    public static void show(String line, int who) {
        text = line;
        speaker = who;
        options = null;
        // Keys and touch are cleared so the press that led here does not close or answer the new
        // box in the same frame.
        MainCanvas.clearKeys();
        HudOverlay.resetTouch();
    }

    public static void showOptions(String[] list) {
        options = list;
        text = null;
        choice = 0;
        MainCanvas.clearKeys();
        HudOverlay.resetTouch();
    }

    public static void close() {
        text = null;
        options = null;
    }

    /**
     * A line closes on FIRE, 5, the left soft key, # or a tap. A choice moves with UP/DOWN and is
     * taken with FIRE or a tap on its row; its index goes to MainCanvas.optionIndex for event 31.
     */
    public static void update() {
        if (options != null) {
            // By keyBit's bits, 16388 is UP or 2, 33024 is DOWN or 8, and 198688 is FIRE, 5, the
            // left soft key or #.
            if (MainCanvas.consumeKey(16388)) {
                choice = (choice + options.length - 1) % options.length;
            } else if (MainCanvas.consumeKey(33024)) {
                choice = (choice + 1) % options.length;
            } else if (HudOverlay.isTouchOnScreen()) {
                // Each option row is 24 pixels high.
                int row = (HudOverlay.touchY - optionTop()) / 24;
                HudOverlay.resetTouch();
                // A tap outside the list is used up without answering.
                if (row >= 0 && row < options.length) {
                    choice = row;
                    answer();
                }
            } else if (MainCanvas.consumeKey(198688)) {
                answer();
            }
        } else if (text != null && (MainCanvas.consumeKey(198688) || HudOverlay.isTouchOnScreen())) {
            HudOverlay.resetTouch();
            text = null;
            DeviceInfo.nextEvent();
        }
    }

    private static void answer() {
        // options is cleared before nextEvent, so isOpen is false when the script resumes and it
        // can open the next box.
        MainCanvas.optionIndex = choice;
        options = null;
        DeviceInfo.nextEvent();
    }

    private static int optionTop() {
        // The list ends at y 250, the top of the text box. Three options start at 178.
        return 250 - options.length * 24;
    }

    public static void draw(Graphics g) {
        if (options != null) {
            int top = optionTop();
            UiRenderer.drawFramedPanel(g, 170, top - 10, 300, options.length * 24 + 20, 6, 280412, 276549, 2867654);
            UiRenderer.resetClip(g);
            for (int i = 0; i < options.length; i++) {
                if (i == choice) {
                    UiRenderer.drawStyledBox(g, 180, top + i * 24, 280, 22, 6);
                }
                UiRenderer.drawText(g, options[i], 320, top + i * 24 + 3, 17, 16777215);
            }
        } else if (text != null) {
            UiRenderer.drawFramedPanel(g, 20, 250, 600, 100, 6, 280412, 276549, 2867654);
            UiRenderer.resetClip(g);
            // A speaker outside the name table, such as -1, shows no name.
            if (speaker >= 0 && speaker < BattleManager.heroNames.length) {
                UiRenderer.drawText(g, BattleManager.heroNames[speaker], 40, 258, 20, 16776960);
            }
            // Wraps the line by character width into rows of at most 560 pixels.
            int y = 280;
            int start = 0;
            int width = 0;
            for (int i = 0; i < text.length(); i++) {
                width += GameInfo.font.charWidth(text.charAt(i));
                // The character that overflowed starts the next row, so no character is lost or
                // doubled.
                if (width > 560) {
                    UiRenderer.drawText(g, text.substring(start, i), 40, y, 20, 16777215);
                    y += GameInfo.lineSpacing;
                    start = i;
                    width = GameInfo.font.charWidth(text.charAt(i));
                }
            }
            // Draws the remainder, which is also the whole line when it never wrapped or is empty.
            UiRenderer.drawText(g, text.substring(start), 40, y, 20, 16777215);
        }
    }
}
