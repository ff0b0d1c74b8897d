/*
 * Plays stage 1 with one life and lets the ship die once its invincibility is over. It then checks
 * the game over count during play (state 8), the return to the menu, and that a second game spawns
 * enemies again.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverTest {
    @Test
    public void losingTheLastLifeShowsGameOverThenTheMenuAndANewGamePlays() throws Exception {
        Phone.toMenu();
        Phone.activate();
        Phone.playStage1();
        Phone.set(M.app.mc, "lives", Integer.valueOf(1));
        Phone.skipToBoss();
        // Holding right only after invincibility ends lets a hit take the last life.
        Phone.waitFor("invincibleTimer", 0, 3000);
        Phone.hold(Phone.RIGHT, 1500);
        assertEquals(0, Phone.num("lives"));
        Phone.until("game over shown", () -> Phone.num("gameOverTimer") >= 40, 3000);
        assertEquals(8, Phone.num("state"));
        Phone.waitFor("state", 2, 4000);

        // A new game, begun after one that ended at its boss, has its enemies again.
        Phone.playStage1();
        Phone.until("an enemy shot down", () -> Phone.num("score") > 0, 15000);
    }
}
