/*
 * Covers the pause menu (116), which the left soft key opens in play. Its four entries wrap,
 * continue resumes play, and help returns to the pause menu. Back-to-menu and exit both confirm
 * first. Hiding the canvas pauses the game in state 1230 until a key is pressed.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pauseMenuWrapsContinuesAndOpensHelp() throws Exception {
        M m = Phone.toMenu();
        Phone.activate();
        Phone.playStage1();
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(116, Phone.get(m.mc, "state"));
        // Up from entry 0 wraps to 3; down wraps back to 0, which is continue.
        Phone.press(Phone.UP);
        assertEquals(3, Phone.get(m.mc, "pauseSel"));
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.get(m.mc, "pauseSel"));
        Phone.press(Phone.SELECT);
        assertEquals(8, Phone.get(m.mc, "state"));

        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals(10, Phone.get(m.mc, "state"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(116, Phone.get(m.mc, "state"));
    }

    @Test
    public void backToMenuAndExitAskFirst() throws Exception {
        M m = Phone.toMenu();
        Phone.activate();
        Phone.playStage1();
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        assertEquals(101, Phone.get(m.mc, "state"));
        // On the exit prompt (101) the left soft key returns to the pause menu.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(116, Phone.get(m.mc, "state"));

        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        // Entry 2 opens its own prompt (103), where the right soft key cancels and the left soft
        // key goes to the menu.
        assertEquals(103, Phone.get(m.mc, "state"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(116, Phone.get(m.mc, "state"));
        Phone.press(Phone.SELECT);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("state", 2, 1000);
    }

    @Test
    public void hidingTheCanvasPausesUntilAKey() throws Exception {
        M m = Phone.toMenu();
        Phone.activate();
        Phone.playStage1();
        Display.getDisplay(m).setCurrent(new Form("call"));
        Thread.sleep(200);
        Display.getDisplay(m).setCurrent(m.mc);
        Phone.waitFor("state", 1230, 1000);
        Object tick = Phone.get(m.mc, "gameTick");
        // gameTick staying unchanged over 300 ms shows the loop is halted while paused.
        Thread.sleep(300);
        assertEquals(tick, Phone.get(m.mc, "gameTick"));
        Phone.press(Phone.DOWN);
        assertEquals(8, Phone.get(m.mc, "state"));
    }
}
