import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the real MIDlet M in MicroEmulator with no window and presses the phone's buttons as a
 * player does; reads what the game holds.
 */
final class Phone {
    /**
     * Key codes as the emulator's buttons report them; hold matches them against getKeyCode.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private Phone() {
    }

    /** Starts M afresh, as on a phone with empty record stores, and waits for its canvas. */
    static M start() throws Exception {
        // Stop the previous test's game loop; M.app and the static flags outlive a test in the
        // same JVM.
        if (M.app != null) {
            M.app.mc.gameRunning = false;
        }
        M.app = null;
        Settings.soundEnabled = false;
        SmsBilling.setPaidForTest(false);
        // The tests read M.app and other statics directly, which needs M loaded by this same class
        // loader.
        Headless.main(new String[] {"--usesystemclassloader", "--quiet", "M"});
        // Waits at most 200 × 20 ms = 4 s. The result may be null or have no canvas if start-up is
        // slower.
        for (int i = 0; i < 200 && (M.app == null || M.app.mc == null); i++) {
            Thread.sleep(20);
        }
        return M.app;
    }

    /** Waits until the canvas's field holds value; fails after ms milliseconds. */
    static void waitFor(String field, Object value, int ms) throws Exception {
        // Tries ms / 20 times, so ms under 20 only checks once. value must be the field's boxed
        // type, e.g. Integer for an int field, or equals never matches.
        for (int i = 0; i < ms / 20 && !value.equals(get(M.app.mc, field)); i++) {
            Thread.sleep(20);
        }
        org.junit.Assert.assertEquals(field, value, get(M.app.mc, field));
    }

    /** Waits until done answers true; fails after ms milliseconds. */
    static void until(String what, Callable<Boolean> done, int ms) throws Exception {
        for (int i = 0; i < ms / 20 && !done.call().booleanValue(); i++) {
            Thread.sleep(20);
        }
        org.junit.Assert.assertTrue(what, done.call().booleanValue());
    }

    /** The canvas's int field. */
    static int num(String field) throws Exception {
        // Throws ClassCastException unless the field is an int.
        return ((Integer) get(M.app.mc, field)).intValue();
    }

    /** Whether any flag of the canvas's boolean array field is set. */
    static boolean any(String field) throws Exception {
        boolean[] flags = (boolean[]) get(M.app.mc, field);
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                return true;
            }
        }
        return false;
    }

    /** In play: moves the stage script to its last entry, as if played through; waits for the boss. */
    static Boss skipToBoss() throws Exception {
        until("script loaded", () -> get(M.app.mc, "scriptLoaded").equals(Boolean.TRUE), 3000);
        set(M.app.mc, "scriptPos", ((int[]) get(M.app.mc, "spawnScript")).length - 1);
        until("boss", () -> get(M.app.mc, "boss") != null, 3000);
        return (Boss) get(M.app.mc, "boss");
    }

    /** Starts M, resumes from the emulator's start-up pause and waits for the main menu. */
    static M toMenu() throws Exception {
        M m = start();
        // The emulator starts the canvas paused (state 1230); SELECT resumes it into the splash.
        waitFor("state", 1230, 5000);
        press(SELECT);
        waitFor("state", 2, 6000);
        return m;
    }

    /** From the menu: start, pay on the activation screen (billing set paid), back to the menu. */
    static void activate() throws Exception {
        SmsBilling.setPaidForTest(true);
        press(SELECT);
        press(RIGHT_SOFT);
        // Returning from the activation screen shows the canvas again, which pauses it; this press
        // resumes the menu.
        press(SELECT);
        waitFor("state", 2, 1000);
    }

    /** From the menu, activated: starts stage 1 and waits for play. */
    static void playStage1() throws Exception {
        // The first press opens the stage select; the second starts stage 1, which is selected at
        // first, through loading (state 14) to play.
        press(SELECT);
        press(SELECT);
        waitFor("state", 8, 5000);
    }

    static void press(int keyCode) throws Exception {
        // Each press holds the key for 60 ms, and hold waits another 60 ms after release.
        hold(keyCode, 60);
    }

    /** Holds the button down for ms milliseconds. */
    static void hold(int keyCode, int ms) throws Exception {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (Object o : DeviceFactory.getDevice().getButtons()) {
            J2SEButton button = (J2SEButton) o;
            if (button.getKeyCode() == keyCode) {
                input.buttonPressed(button, '\0');
                Thread.sleep(ms);
                input.buttonReleased(button, '\0');
                Thread.sleep(60);
                return;
            }
        }
        // Only codes of the device's buttons can be pressed.
        throw new IllegalArgumentException("no button with key code " + keyCode);
    }

    /** The colour the canvas paints at (x, y) of the phone's screen. */
    static int pixel(GameCanvas canvas, int x, int y) {
        // Paints a fresh off-screen frame rather than reading the display, so the result is what
        // paint draws now.
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops alpha, so callers compare against 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    /** Moves the game's own state forward, so that a test need not wait for it. */
    static void set(Object target, String name, Object value) throws Exception {
        // value must be the field's boxed type, e.g. Integer for an int field.
        field(target, name).set(target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        // Looks only at the runtime class's own fields, not inherited ones. setAccessible allows
        // private fields.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
