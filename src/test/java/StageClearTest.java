/*
 * Clears stage 1 by setting the boss's health below zero once it has entered. It then checks three
 * things: the clear screen's left soft key loads stage 2, the progress is written to record LD,
 * and stage 2 stays open in stage select after returning to the menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StageClearTest {
    @Test
    public void confirmStartsStage2AndSavesItOpen() throws Exception {
        M m = Phone.toMenu();
        Phone.activate();
        Phone.playStage1();
        Boss boss = Phone.skipToBoss();
        Phone.until("entered", () -> boss.entered, 1000);
        boss.health = -1;
        Phone.waitFor("state", 12, 8000);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(14, Phone.num("state"));
        assertEquals(2, Phone.num("currentStage"));

        RecordStore store = RecordStore.openRecordStore("LD", false);
        // The record is checked whole, and a new GameCanvas must read stage2Flag 2 back from it.
        assertEquals("[2, 1, 2, 0, 0]", java.util.Arrays.toString(store.getRecord(1)));
        store.closeRecordStore();
        GameCanvas restarted = new GameCanvas(m);
        restarted.gameRunning = false;
        assertEquals(2, Phone.get(restarted, "stage2Flag"));

        Phone.waitFor("state", 8, 4000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("state", 2, 1000);
        Phone.press(Phone.SELECT);
        // In stage select, down from stage 1 reaches stage 2, which now starts.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals(14, Phone.num("state"));
        assertEquals(2, Phone.num("currentStage"));
    }
}
