/*
 * Drives the activation screen from the menu's start. An unpaid charge keeps the screen up with
 * its failure text and the flag unset. A paid charge returns to the canvas, sets
 * Settings.soundEnabled and writes record LD1. Phone.toMenu clears the flag and sets billing
 * unpaid, so each test begins locked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ActivationTest {
    /**
     * Casting each item to StringItem holds because the screen appends only strings and its status
     * item.
     */
    private static String text(ActivationScreen screen) {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < screen.size(); i++) {
            all.append(((StringItem) screen.get(i)).getText()).append('\n');
        }
        return all.toString();
    }

    @Test
    public void unpaidConfirmLeavesStartLocked() throws Exception {
        M m = Phone.toMenu();
        Phone.press(Phone.SELECT);
        ActivationScreen screen = (ActivationScreen) Display.getDisplay(m).getCurrent();
        assertTrue(text(screen).contains("4\u5143"));
        assertTrue(text(screen).contains("010-12345678"));

        // The right soft key fires confirm; while billing answers unpaid, commandAction returns
        // before changing the display.
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(screen, Display.getDisplay(m).getCurrent());
        assertTrue(text(screen).contains("\u6fc0\u6d3b\u5931\u8d25"));
        assertFalse(Settings.soundEnabled);

        Phone.press(Phone.LEFT_SOFT);
        assertSame(m.mc, Display.getDisplay(m).getCurrent());
        Phone.press(Phone.SELECT);
        Phone.waitFor("state", 2, 1000);
        Phone.press(Phone.SELECT);
        assertTrue(Display.getDisplay(m).getCurrent() instanceof ActivationScreen);
    }

    @Test
    public void paidConfirmUnlocksStartAndSavesTheFlag() throws Exception {
        M m = Phone.toMenu();
        SmsBilling.setPaidForTest(true);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(m.mc, Display.getDisplay(m).getCurrent());
        assertTrue(Settings.soundEnabled);

        RecordStore store = RecordStore.openRecordStore("LD1", false);
        assertEquals(1, store.getRecord(1)[0]);
        store.closeRecordStore();
        // A freshly built GameCanvas must read the flag back from LD1; its loop is stopped at
        // once.
        Settings.soundEnabled = false;
        new GameCanvas(m).gameRunning = false;
        assertTrue(Settings.soundEnabled);

        Phone.press(Phone.SELECT);
        Phone.waitFor("state", 2, 1000);
        Phone.press(Phone.SELECT);
        // Once activated, start leads to stage select (106) instead of the activation screen.
        assertEquals(106, Phone.get(m.mc, "state"));
    }
}
