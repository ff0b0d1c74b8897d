/*
 * Checks the boss from its entry to the stage's end: its shots, damage that counts only after its
 * first update, the 10000-point kill, the explosion that sets stageCleared only when it finishes,
 * the stage 5 boss staying within x 0 to 128, and the clear and win screens. Some tests play
 * through the real loop with Phone.skipToBoss; others build a Boss on the canvas and call its
 * methods directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossTest {
    /** In play: brings on the stage's boss, lets the shots hurt it, then finishes it off. */
    private static Boss fightBoss() throws Exception {
        Boss boss = Phone.skipToBoss();
        Phone.until("the boss fires", () -> Phone.any("bulletActive"), 6000);
        int health = boss.health;
        Phone.until("shots hurt the boss", () -> boss.health < health, 2000);
        // Health 1 lets the loop's own shots land the kill, so the real death path runs.
        boss.health = 1;
        Phone.until("the boss dies", () -> !boss.active, 2000);
        return boss;
    }

    @Test
    public void theBossEntersFiresDiesAndExplodesThenTheStageIsCleared() throws Exception {
        Phone.toMenu();
        Phone.activate();
        Phone.playStage1();
        int score = Phone.num("score");
        Boss boss = fightBoss();
        assertEquals(score + 10000, Phone.num("score"));
        Phone.until("explosion", () -> boss.explodeTimer > 20, 2000);
        Phone.waitFor("stageCleared", Boolean.TRUE, 2000);
        Phone.waitFor("state", 12, 6000);
    }

    @Test
    public void afterStage3TheWinScreenLeadsToTheMenu() throws Exception {
        Phone.toMenu();
        Phone.activate();
        Phone.playStage1();
        // Stages 1 and 2 each end at the clear screen (12), where the left soft key starts the
        // next stage and play (8) resumes.
        for (int stage = 1; stage <= 2; stage++) {
            fightBoss();
            Phone.waitFor("state", 12, 8000);
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitFor("state", 8, 4000);
        }
        assertEquals(3, Phone.num("currentStage"));
        fightBoss();
        // After stage 3 the win screen (13) shows instead, and its left soft key goes straight to
        // the menu (2).
        Phone.waitFor("state", 13, 8000);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(2, Phone.num("state"));
    }

    @Test
    public void damageCountsOnlyOnceTheBossHasEntered() throws Exception {
        M m = Phone.toMenu();
        Boss boss = new Boss(m.mc);
        boss.hit(50);
        assertEquals(2000, boss.health);
        boss.update();
        boss.hit(50);
        assertEquals(1950, boss.health);
    }

    @Test
    public void theStage5BossSwaysButStaysOnTheScreen() throws Exception {
        M m = Phone.toMenu();
        Phone.set(m.mc, "currentStage", Integer.valueOf(5));
        Boss boss = new Boss(m.mc);
        for (int i = 0; i < 1000; i++) {
            boss.update();
            assertTrue(boss.posX >= 0 && boss.posX <= 128);
        }
    }

    @Test
    public void theStageIsClearedOnlyAtTheEndOfTheExplosion() throws Exception {
        M m = Phone.toMenu();
        Boss boss = new Boss(m.mc);
        // The second die() call adds no score, so the total stays at one kill's 10000.
        boss.die();
        boss.die();
        assertFalse(boss.active);
        assertEquals(10000, Phone.num("score"));
        assertEquals(Boolean.FALSE, Phone.get(m.mc, "stageCleared"));
        // At explodeTimer 39, die() ends the explosion: stageCleared is set, clearDelay is 100 and
        // bossExploding is on.
        boss.explodeTimer = 39;
        boss.die();
        assertEquals(Boolean.TRUE, Phone.get(m.mc, "stageCleared"));
        assertEquals(100, Phone.num("clearDelay"));
        assertTrue(((Boolean) Phone.get(m.mc, "bossExploding")).booleanValue());
    }
}
