/*
 * A full-screen canvas that either drives a repeating update-and-repaint loop on its own thread or
 * waits once and then hands a state change back to the game object. startLoop sets running and
 * painting and starts run on a new thread, and paint always delegates to game.drawFrame. With bit
 * 0x1000 of flags set, key repeats and releases go to game.handleKey, and run loops until running
 * is false. Without that bit, run waits on this canvas's monitor. It stops waiting after timeout
 * ms or when a key release sets flags to 4 and wakes it, then calls changeState with flags |
 * 0x400.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {

    private Townsmen2 game;
    private int timeout;
    private int flags;
    public boolean running;
    public boolean painting;
    private long lastFrameTime;

    public GameCanvas(Townsmen2 game, int timeout, int flags) {
        setFullScreenMode(true);
        this.game = game;
        this.timeout = timeout;
        this.flags = flags;
    }

    /**
     * running is checked only at the end of each pass, so clearing it ends the loop after the
     * current frame. Clearing painting keeps the pacing but skips update and repaint.
     */
    public void startLoop(boolean running, boolean painting) {
        this.running = running;
        this.painting = painting;
        new Thread(this).start();
    }

    public void paint(Graphics g) {
        game.drawFrame(g);
    }

    protected void keyPressed(int keyCode) {

    }

    protected void keyRepeated(int keyCode) {
        if ((flags & 0x1000) != 0) {
            game.handleKey(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        if ((flags & 0x1000) != 0) {
            game.handleKey(keyCode);
        } else {
            // 按键提前结束等待
            flags = 4;
            // notifyAll must be called while holding the monitor that run waits on. flags becomes
            // 4, so changeState later receives 4 | 0x400 = 0x404.
            synchronized (this) {
                notifyAll();
            }
        }
    }

    public void run() {
        if ((flags & 0x1000) != 0) {
            do {
                if (painting) {
                    // update & repaint
                    game.update();
                    // 绘画
                    repaint();
                    // flush current graphics
                    serviceRepaints();
                }
                {
                    // 每帧至少间隔 100 毫秒
                    long dt = System.currentTimeMillis() - lastFrameTime;
                    // Example: if the previous pass ended 30 ms ago this sleeps 70 ms, and if 150
                    // ms ago it does not sleep.
                    if (dt < 100L) {
                        try {
                            Thread.sleep(100L - dt);
                        } catch (Exception ignored) {
                        }
                    }
                    // The timestamp is taken after the sleep, so the next interval is measured
                    // from the end of this pass.
                    lastFrameTime = System.currentTimeMillis();
                }
            } while (running);
        } else {
            // wait and auto exit
            synchronized (this) {
                try {
                    // Returns after timeout milliseconds or earlier when keyReleased calls
                    // notifyAll; a timeout of 0 waits until that happens. A key released before
                    // this point has already set flags to 4, so there is no wait.
                    if (flags != 4) wait(timeout);
                } catch (Exception ignored) {
                }
            }
            // Reached after a timeout, a notify or an interruption alike.
            game.changeState(flags | 0x400, false);
        }
    }

    public void hideNotify() {
        game.pauseApp();
    }

    public void showNotify() {
        game.shown = true;
        repaint();
    }
}
