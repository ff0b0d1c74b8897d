import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Button;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the real MIDlet M in MicroEmulator with no window and presses the phone's buttons as a
 * player does; reads what the game holds.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private Phone() {
    }

    /** Starts M afresh, as on a phone with empty record stores, and waits for its canvas. */
    static M start() throws Exception {
        if (M.app != null) {
            M.app.mc.gameRunning = false;
        }
        M.app = null;
        Settings.soundEnabled = false;
        SmsBilling.setPaidForTest(false);
        Headless.main(new String[] {"--usesystemclassloader", "--quiet", "M"});
        for (int i = 0; i < 200 && (M.app == null || M.app.mc == null); i++) {
            Thread.sleep(20);
        }
        return M.app;
    }

    /** Waits until the canvas's field holds value; fails after ms milliseconds. */
    static void waitFor(String field, Object value, int ms) throws Exception {
        for (int i = 0; i < ms / 20 && !value.equals(get(M.app.mc, field)); i++) {
            Thread.sleep(20);
        }
        org.junit.Assert.assertEquals(field, value, get(M.app.mc, field));
    }

    /** Starts M, resumes from the emulator's start-up pause and waits for the main menu. */
    static M toMenu() throws Exception {
        M m = start();
        waitFor("state", 1230, 5000);
        press(SELECT);
        waitFor("state", 2, 6000);
        return m;
    }

    /** From the menu: start, pay on the activation screen through the billing stand-in, and return to the menu. */
    static void activate() throws Exception {
        SmsBilling.setPaidForTest(true);
        press(SELECT);
        press(RIGHT_SOFT);
        press(SELECT);
        waitFor("state", 2, 1000);
    }

    /** From the menu, activated: starts stage 1 and waits for play. */
    static void playStage1() throws Exception {
        press(SELECT);
        press(SELECT);
        waitFor("state", 8, 5000);
    }

    static void press(int keyCode) throws Exception {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (Object o : DeviceFactory.getDevice().getButtons()) {
            J2SEButton button = (J2SEButton) o;
            if (button.getKeyCode() == keyCode) {
                input.buttonPressed(button, '\0');
                Thread.sleep(60);
                input.buttonReleased(button, '\0');
                Thread.sleep(60);
                return;
            }
        }
        throw new IllegalArgumentException("no button with key code " + keyCode);
    }

    /** The colour the canvas paints at (x, y) of the phone's screen. */
    static int pixel(GameCanvas canvas, int x, int y) {
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
