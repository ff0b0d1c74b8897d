/*
 * Covers the main menu. Left and right cycle four entries with wrap-around. Help and about open,
 * and the right soft key brings each back. Exit asks first, then ends the MIDlet and its loop
 * thread. A key sequence typed on help sets infiniteLives, which is drawn beside the life icon in
 * play, and a wrong key midway leaves it off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @Test
    public void leftAndRightCycleTheFourEntries() throws Exception {
        M m = Phone.toMenu();
        int[] seen = new int[4];
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.RIGHT);
            seen[i] = ((Integer) Phone.get(m.mc, "menuSel")).intValue();
        }
        // Right from entry 1 steps through 2, 3 and 4, then wraps to 1; left from 1 wraps to 4.
        assertEquals("[2, 3, 4, 1]", java.util.Arrays.toString(seen));
        Phone.press(Phone.LEFT);
        assertEquals(4, Phone.get(m.mc, "menuSel"));
    }

    @Test
    public void helpOpensAndGoesBack() throws Exception {
        M m = Phone.toMenu();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(10, Phone.get(m.mc, "state"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, Phone.get(m.mc, "state"));
    }

    /**
     * Key codes pressed in this order on the help screen.
     */
    private static final int[] INFINITE_LIVES = {50, 50, 56, 56, 52, 54, 52, 54, 53};

    @Test
    public void keysOnHelpTurnOnInfiniteLivesShownInPlay() throws Exception {
        M m = Phone.toMenu();
        Phone.activate();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        for (int i = 0; i < INFINITE_LIVES.length; i++) {
            Phone.press(INFINITE_LIVES[i]);
        }
        assertEquals(Boolean.TRUE, Phone.get(m.mc, "infiniteLives"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.LEFT);
        Phone.playStage1();
        boolean light = false;
        for (int x = 12; x < 20; x++) {
            for (int y = 148; y < 159; y++) {
                int rgb = Phone.pixel(m.mc, x, y);
                // A pixel counts as light when its red and blue bytes both exceed 0xB0; any such
                // pixel in the box x 12 to 19, y 148 to 158 passes.
                light |= (rgb >> 16) > 0xB0 && (rgb & 0xFF) > 0xB0;
            }
        }
        assertTrue("\u221e beside the life icon", light);
    }

    @Test
    public void aWrongKeyOnHelpStartsTheSequenceAgain() throws Exception {
        M m = Phone.toMenu();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        for (int i = 0; i < INFINITE_LIVES.length; i++) {
            // Replacing the fifth key means the sequence never completes, so the flag stays false.
            Phone.press(i == 4 ? 56 : INFINITE_LIVES[i]);
        }
        assertEquals(Boolean.FALSE, Phone.get(m.mc, "infiniteLives"));
    }

    @Test
    public void aboutOpensAndGoesBack() throws Exception {
        M m = Phone.toMenu();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        assertEquals(3, Phone.get(m.mc, "state"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, Phone.get(m.mc, "state"));
    }

    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        M m = Phone.toMenu();
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SELECT);
        assertEquals(101, Phone.get(m.mc, "state"));
        // On the exit prompt (101) the left soft key cancels back to the menu; the right soft key
        // ends the MIDlet.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(2, Phone.get(m.mc, "state"));

        Phone.press(Phone.SELECT);
        Phone.press(Phone.RIGHT_SOFT);
        Thread loop = (Thread) Phone.get(m.mc, "thread");
        // The loop thread must stop within a second, and m must no longer be the emulator's
        // current MIDlet.
        loop.join(1000);
        assertFalse(loop.isAlive());
        assertNotSame(m, MIDletBridge.getCurrentMIDlet());
    }
}
