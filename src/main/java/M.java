/*
 * Starts the game as a MIDlet: the constructor stores itself in the static app field, creates the
 * GameCanvas and shows it, startApp shows it again, and destroyApp clears its running flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class M extends MIDlet {

    private static Display display;
    public GameCanvas mc;
    public static M app;

    public M() {
        app = this;
        display = Display.getDisplay(this);
        mc = new GameCanvas(this);
        display.setCurrent(mc);
    }

    protected void pauseApp() {

    }

    protected void startApp() {
        display.setCurrent(mc);
    }

    protected void destroyApp(boolean unconditional) {
        mc.gameRunning=false;
    }
}
