import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless runner and waits for what it shows.
 */
class Run {

    static Townsmen2 start() throws InterruptedException {
        Headless.main(new String[] {"--usesystemclassloader", "Townsmen2"});
        Townsmen2 game = (Townsmen2) MIDletBridge.getCurrentMIDlet();
        // The MIDlet exists before startApp has set a screen, so wait for one.
        waitFor("the timed screen", () -> screen(game) != null);
        return game;
    }

    static GameCanvas screen(Townsmen2 game) {
        return (GameCanvas) Display.getDisplay(game).getCurrent();
    }

    /** Releases a key on the timed screen until it ends, then waits for the game screen. */
    static GameCanvas skip(Townsmen2 game) throws InterruptedException {
        GameCanvas timed = screen(game);
        waitFor("the game screen", () -> {
            // Sent on every poll until the screen changes. A release, not a press, is what ends
            // the timed screen.
            timed.keyReleased(-5);
            return screen(game) != timed;
        });
        return screen(game);
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Every wait fails after 10 s, naming what it was waiting for.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("no " + what + " within 10 s", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
