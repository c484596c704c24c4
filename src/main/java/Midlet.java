/*
 * Boots the game as a MIDlet: the first startApp creates MainCanvas, shows it and runs it on a new
 * thread; destroyApp clears the display and releases the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

    public static Midlet instance;
    public static MainCanvas gameCanvas;

    public Midlet() {
        instance = this;
    }

    public void startApp() {
        if (gameCanvas == null) {
            gameCanvas = new MainCanvas();
            Display.getDisplay(this).setCurrent(gameCanvas);
            new Thread(gameCanvas).start();
        }
    }

    public void pauseApp() {
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
        gameCanvas = null;
    }
}
