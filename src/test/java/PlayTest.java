/*
 * Plays stage 1 through the real loop and reads the canvas's fields through Phone while keys are
 * held. It covers loading (14) with its bar, the ship's entry to y 104, automatic shots, scoring,
 * movement clamped to the screen, a lost life with an invincible respawn, the bomb, a carrier's
 * weapon item and the aim helper.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {
    @Test
    public void loadingThenTheShipFliesInShootsEnemiesForScoreAndMovesWithinTheScreen() throws Exception {
        M m = Phone.toMenu();
        Phone.activate();
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        assertEquals(14, Phone.num("state"));
        Phone.until("loading bar", () -> Phone.num("loadTimer") > 5, 1000);
        // Pixel (15, 112) shows the loading bar's colour once loadTimer passes 5.
        assertEquals(0xFFA800, Phone.pixel(m.mc, 15, 112));

        Phone.waitFor("state", 8, 4000);
        assertTrue(Phone.num("entryTimer") > 0);
        Phone.waitFor("entryTimer", 0, 2000);
        assertEquals(104, Phone.num("playerY"));
        Phone.until("shots", () -> Phone.any("shotActive"), 1000);
        Phone.until("an enemy shot down", () -> Phone.num("score") > 0, 15000);

        Phone.hold(Phone.UP, 2000);
        // Held up, the ship stops at y 7; key 8 also moves it down, and held right it stops at x
        // 125.
        assertEquals(7, Phone.num("playerY"));
        Phone.hold(Canvas.KEY_NUM8, 300);
        assertTrue(Phone.num("playerY") > 7);
        Phone.hold(Phone.RIGHT, 2000);
        assertEquals(125, Phone.num("playerX"));
    }

    @Test
    public void aBulletCostsALifeThenTheShipReturnsInvincible() throws Exception {
        Phone.toMenu();
        Phone.activate();
        Phone.playStage1();
        // After a hit drops lives to 3, the ship is gone, then respawns below its entry y of 104
        // with invincibility running.
        Phone.until("a life lost", () -> Phone.num("lives") == 3, 30000);
        assertEquals(Boolean.FALSE, Phone.get(M.app.mc, "playerAlive"));
        Phone.until("respawn", () -> Phone.get(M.app.mc, "playerAlive").equals(Boolean.TRUE), 2000);
        assertTrue(Phone.num("invincibleTimer") > 0);
        assertTrue(Phone.num("playerY") > 104);
    }

    @Test
    public void theBombClearsBulletsAndHurtsEnemiesThenRecharges() throws Exception {
        Phone.toMenu();
        Phone.activate();
        Phone.playStage1();
        Phone.until("enemies", () -> Phone.any("enemyAlive"), 10000);
        int score = Phone.num("score");
        // Key 0 fires the bomb, which leaves 2 bombs and hurts the enemies on screen for score.
        Phone.press(Canvas.KEY_NUM0);
        assertEquals(2, Phone.num("bombs"));
        Phone.until("enemies hurt by the bomb", () -> Phone.num("score") > score, 1000);

        Boss boss = Phone.skipToBoss();
        // Waiting for boss frames 80 to 99 with bullets out ensures the bomb has bullets to clear.
        Phone.until("the boss's bullets, fired", () -> boss.frame >= 80 && boss.frame < 100 && Phone.any("bulletActive"), 10000);
        Phone.press(Canvas.KEY_NUM0);
        assertFalse(Phone.any("bulletActive"));

        // Moving bombCharge forward triggers the recharge at once, which restores one bomb and
        // brings the count back to 2.
        Phone.set(M.app.mc, "bombCharge", Integer.valueOf(440));
        Phone.waitFor("bombs", 2, 1000);
    }

    @Test
    public void aCarrierDropsAnItemThatRaisesTheWeaponLevel() throws Exception {
        Phone.toMenu();
        Phone.activate();
        Phone.playStage1();
        int[] type = (int[]) Phone.get(M.app.mc, "enemyType");
        Phone.until("a carrier", () -> java.util.Arrays.toString(type).contains("5"), 15000);
        // The bomb is fired once a carrier is out, so that its item drops.
        Phone.press(Canvas.KEY_NUM0);
        Phone.until("an item", () -> Phone.any("itemActive"), 1000);
        int[] x = (int[]) Phone.get(M.app.mc, "itemX");
        int[] y = (int[]) Phone.get(M.app.mc, "itemY");
        boolean[] active = (boolean[]) Phone.get(M.app.mc, "itemActive");
        for (int i = 0; i < 100 && Phone.num("weaponLevel") == 1; i++) {
            // Steers toward whichever item slot is active, first horizontally until within 15 px
            // and then vertically, in 100 ms steps, for at most 100 steps.
            int item = active[0] ? 0 : 1;
            int playerX = Phone.num("playerX");
            int playerY = Phone.num("playerY");
            if (Math.abs(x[item] - playerX) > 15) {
                Phone.hold(x[item] > playerX ? Phone.RIGHT : Phone.LEFT, 100);
            } else {
                Phone.hold(y[item] > playerY ? Phone.DOWN : Phone.UP, 100);
            }
        }
        assertEquals(2, Phone.num("weaponLevel"));
    }

    @Test
    public void enemiesAimWithTheLongAxisAtFullSpeed() {
        // For speed 4 the longer axis of the offset becomes 36 and the other keeps its ratio:
        // offset (30, 10) gives [36, 12], and equal axes (-5, 5) give [-36, 36].
        assertEquals("[36, 12]", java.util.Arrays.toString(GameCanvas.aim(0, 0, 30, 10, 4)));
        assertEquals("[-12, -36]", java.util.Arrays.toString(GameCanvas.aim(0, 0, -10, -30, 4)));
        assertEquals("[-36, 36]", java.util.Arrays.toString(GameCanvas.aim(5, 5, 0, 10, 4)));
    }
}
