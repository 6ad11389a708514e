/*
 * Follows one start from the timed screen through loading to the running game screen. It times the
 * switch, then waits for the task state to return to -1 and for frames to be counted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    /** J1: the timed screen shows; when its timeout ends, state 11 loads and the game screen runs. */
    @Test
    public void timedScreenThenLoadingThenGameScreen() throws Exception {
        long t0 = System.currentTimeMillis();
        Townsmen2 game = Run.start();
        GameCanvas timed = Run.screen(game);
        // The timed screen does not set running.
        assertFalse(timed.running);
        Run.waitFor("the game screen", () -> Run.screen(game) != timed);
        // With no key released, the 3000 ms timeout must pass first.
        assertTrue(System.currentTimeMillis() - t0 >= 3000);
        GameCanvas screen = Run.screen(game);
        Run.waitFor("the game loop", () -> screen.running);
        assertEquals(1, game.exitCode);
        Run.waitFor("the task state reset", () -> Townsmen2.getState(game) == -1);
        Run.waitFor("ticks", () -> game.ticks >= 3);
    }
}
