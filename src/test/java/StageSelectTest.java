/*
 * Covers stage select (106). Up and down cycle stages 1 to 3, and select does nothing on a locked
 * stage. The right soft key returns to the menu, and the left soft key starts the open stage 1 in
 * loading (14).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageSelectTest {
    @Test
    public void upDownCycleLockedStagesStayAndRightSoftGoesBack() throws Exception {
        M m = Phone.toMenu();
        Phone.activate();
        Phone.press(Phone.SELECT);
        assertEquals(106, Phone.get(m.mc, "state"));
        int[] seen = new int[4];
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
            seen[i] = ((Integer) Phone.get(m.mc, "stageSel")).intValue();
        }
        Phone.press(Phone.UP);
        seen[3] = ((Integer) Phone.get(m.mc, "stageSel")).intValue();
        // Down from 1 gives 2, then 3, then wraps to 1; up wraps to 3. Select on 3, and then on 2,
        // leaves the screen unchanged while they are locked.
        assertEquals("[2, 3, 1, 3]", java.util.Arrays.toString(seen));

        Phone.press(Phone.SELECT);
        assertEquals(106, Phone.get(m.mc, "state"));
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        assertEquals(106, Phone.get(m.mc, "state"));

        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, Phone.get(m.mc, "state"));
    }

    @Test
    public void confirmStartsTheOpenStage() throws Exception {
        M m = Phone.toMenu();
        Phone.activate();
        Phone.press(Phone.SELECT);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(14, Phone.get(m.mc, "state"));
        assertEquals(1, Phone.get(m.mc, "currentStage"));
    }
}
