/**
 * While highlightButton is set, HudOverlay blinks the fly button on its own.
 */
public final class Tutorial {
    /**
     * Starts off; the blinking lasts as long as this stays true.
     */
    public static boolean highlightButton = false;
}
