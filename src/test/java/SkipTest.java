import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SkipTest {

    /** J2: a key released on the timed screen ends it before its timeout and is no game key. */
    @Test
    public void keyReleaseEndsTimedScreen() throws Exception {
        Townsmen2 game = Run.start();
        long t0 = System.currentTimeMillis();
        GameCanvas screen = Run.skip(game);
        // Well under the timed screen's 3000 ms timeout.
        assertTrue(System.currentTimeMillis() - t0 < 1500);
        Run.waitFor("the game loop", () -> screen.running);
        assertEquals(1, game.exitCode);
        // The release that ended the timed screen never reaches handleKey, so lastKey stays 0.
        assertEquals(0, game.lastKey);

        // A key released before the timed screen's thread waits still ends it; timeout 0 waits for a key.
        GameCanvas early = new GameCanvas(game, 0, 0);
        early.keyReleased(-5);
        early.startLoop(false, false);
        Run.waitFor("the game screen after an early key", () -> Run.screen(game) != screen);
    }
}
