/*
 * Resumes from the emulator's start-up pause, then checks the logo state (1) and the menu (2) by
 * one pixel colour each.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashShowsTheLogoThenTheMenu() throws Exception {
        M m = Phone.start();
        Phone.waitFor("state", 1230, 5000);
        Phone.press(Phone.SELECT);
        assertEquals(1, Phone.get(m.mc, "state"));
        assertEquals(0xE67814, Phone.pixel(m.mc, 64, 80));
        Phone.waitFor("state", 2, 6000);
        assertEquals(0x14285A, Phone.pixel(m.mc, 5, 5));
    }
}
