/*
 * Checks SoundManager through its players array, one slot per sound id, on a game that all tests
 * share and whose music, id 1, is playing before they start. Each test plays, stops or switches
 * sounds directly. The switches in Townsmen2.enabled are restored after every test so that one
 * test's switch does not silence the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class SoundTest {

    static Townsmen2 game;
    static SoundManager sounds;

    @BeforeClass
    public static void start() throws Exception {
        game = Run.start();
        Run.skip(game);
        sounds = game.soundManager;
        Run.waitFor("the music", () -> started(1));
    }

    @After
    public void switchesBack() {
        Townsmen2.enabled[0] = true;
        Townsmen2.enabled[1] = true;
    }

    private static Player player(int id) {
        return sounds.players[id];
    }

    private static boolean started(int id) {
        // A slot is null when no player exists for that id, as after a close.
        return player(id) != null && player(id).getState() == Player.STARTED;
    }

    /** J5: hiding the game screen stops the music; shown again, it starts on a later update. */
    @Test
    public void hidingStopsMusicAndShowingStartsIt() throws Exception {
        GameCanvas screen = Run.screen(game);
        Run.waitFor("the music", () -> started(1));
        Player music = player(1);
        // Called directly instead of changing the display; showNotify only sets shown, and the
        // music returns on a later update.
        screen.hideNotify();
        assertNotEquals(Player.STARTED, music.getState());
        screen.showNotify();
        assertTrue(game.shown);
        Run.waitFor("the music again", () -> started(1));
    }

    /** J7: a sound plays from the jar, an AMR row gets no player and an unknown id plays nothing. */
    @Test
    public void playSoundLoadsFromTheJar() {
        sounds.playSound(2);
        assertTrue(started(2));
        sounds.playSound(7);
        assertNull(player(7));
        // An unknown id still closes what played before, so every slot ends up null.
        sounds.playSound(99);
        for (Player p : sounds.players) {
            assertNull(p);
        }
    }

    @Test
    public void eachSwitchTurnsOffItsOwnSoundsOnly() {
        // Switch 0 governs id 0 and switch 1 governs id 1; an off switch only keeps its own id
        // from getting a player.
        Townsmen2.enabled[0] = false;
        sounds.playSound(0);
        assertNull(player(0));
        sounds.playSound(1);
        assertTrue(started(1));
        Townsmen2.enabled[0] = true;
        Townsmen2.enabled[1] = false;
        sounds.playSound(1);
        assertNull(player(1));
        sounds.playSound(0);
        assertTrue(started(0));
    }

    @Test
    public void musicLoopsAndOtherSoundsPlayOnce() throws Exception {
        sounds.playSound(0);
        Player once = player(0);
        Run.waitFor("the end of sound 0", () -> once.getState() != Player.STARTED);
        sounds.playSound(1);
        // Music that is still playing after 2.5 s is the sign that it loops.
        Thread.sleep(2500);
        assertTrue(started(1));
    }

    @Test
    public void playSoundClosesWhatPlayedBefore() {
        sounds.playSound(1);
        Player music = player(1);
        sounds.playSound(0);
        assertEquals(Player.CLOSED, music.getState());
        assertNull(player(1));
    }

    @Test
    public void stopSoundAndStopAllStopStartedPlayers() {
        sounds.playSound(1);
        sounds.stopSound(1);
        assertNotNull(player(1));
        // Stopping keeps the player prefetched rather than closing it, so it can start again.
        assertEquals(Player.PREFETCHED, player(1).getState());
        sounds.playSound(1);
        sounds.stopAll();
        assertEquals(Player.PREFETCHED, player(1).getState());
    }
}
