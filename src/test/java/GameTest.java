/*
 * Checks the game loop, key delivery and the background task on one game that all tests share. It
 * is started once and moved past its timed screen before any test runs. Tests change that shared
 * game, so the task test leaves a new game screen behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {

    static Townsmen2 game;

    @BeforeClass
    public static void start() throws Exception {
        game = Run.start();
        Run.skip(game);
    }

    /** J3: frames come at least 100 ms apart, and the loop ends once running is cleared. */
    @Test
    public void loopPacesFramesAndEndsWhenRunningCleared() throws Exception {
        GameCanvas screen = Run.screen(game);
        int first = game.ticks;
        long t0 = System.currentTimeMillis();
        Run.waitFor("five frames", () -> game.ticks >= first + 5);
        // The first of the five frames may come at once, so four gaps of at least 100 ms give 400.
        assertTrue(System.currentTimeMillis() - t0 >= 400);
        screen.running = false;
        // The first pause lets a frame already under way finish; no tick may be added during the
        // second.
        Thread.sleep(300);
        int last = game.ticks;
        Thread.sleep(300);
        assertEquals(last, game.ticks);
    }

    /** J4: a key repeated or released reaches handleKey and the next frame shows it; a press does not. */
    @Test
    public void keysReachTheNextFrame() {
        GameCanvas screen = Run.screen(game);
        screen.keyRepeated(-3);
        assertEquals("Key -3", frameText(screen));
        screen.keyReleased(53);
        assertEquals("Key 53", frameText(screen));
        screen.keyPressed(54);
        // A press alone leaves the last key at 53.
        assertEquals("Key 53", frameText(screen));
    }

    private static String frameText(GameCanvas screen) {
        final String[] text = new String[1];
        screen.paint(new Graphics() {
            public void setColor(int rgb) {
            }

            public void fillRect(int x, int y, int w, int h) {
            }

            public void drawString(String s, int x, int y, int anchor) {
                text[0] = s;
            }
        });
        // Only the text from Key onward is compared, since the tick count before it keeps
        // changing.
        return text[0].substring(text[0].indexOf("Key"));
    }

    /** J6: the task of the state runs (11: init; other: none), then onResult sees that state. */
    @Test
    public void backgroundTaskRunsStateTaskThenReports() throws Exception {
        GameCanvas screen = Run.screen(game);
        SoundManager sounds = game.soundManager;
        // State 5 has no task, so the sound manager and the screen must stay the same.
        runTask(5);
        assertSame(sounds, game.soundManager);
        assertSame(screen, Run.screen(game));

        // Stopped first because the state 11 result replaces this screen with a new running one.
        screen.running = false;
        runTask(11);
        assertNotSame(sounds, game.soundManager);
        Run.waitFor("a new game screen", () -> Run.screen(game) != screen);
        assertTrue(Run.screen(game).running);
    }

    private static void runTask(int state) throws InterruptedException {
        // Cleared so that the check below proves this run set it to 1; the join makes the thread's
        // writes visible before the checks.
        game.exitCode = 0;
        Townsmen2.setState(game, state);
        Townsmen2.setRunning(game, true);
        GameLoopThread thread = new GameLoopThread(game);
        thread.start();
        thread.join();
        assertEquals(1, game.exitCode);
        assertEquals(-1, Townsmen2.getState(game));
    }
}
