/*
 * Runs the game as a MIDlet in two stages: startApp shows a timed GameCanvas, then changeState
 * sets state 11 and starts a GameLoopThread, and onResult(11) replaces the screen with a looping
 * game canvas. The static accessors let code outside the class set the task state and running flag
 * before it starts such a thread. The fields ticks, lastKey and shown carry state between update,
 * handleKey and drawFrame.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏主类：先显示定时画面，再在后台线程中加载（状态 11），最后进入游戏画面
 */
public class Townsmen2 extends MIDlet {

    /**
     * 声音开关 {音效, 音乐}
     */
    static boolean[] enabled = {true, true};

    private int state = -1;     // 后台任务的状态，-1 表示没有任务
    private boolean running;    // 后台任务是否在运行
    /**
     * Never set in this class; the tests expect it to be 1 once a background task has ended.
     */
    int exitCode;
    boolean shown;              // 画面重新显示后置位，下一次 update 时播放音乐

    private GameCanvas canvas;  // 当前显示的画面
    SoundManager soundManager;
    int ticks;                  // 游戏画面已经更新的次数
    int lastKey;                // 最近一次按下的键

    static int getState(Townsmen2 game) {
        return game.state;
    }

    static void setState(Townsmen2 game, int state) {
        game.state = state;
    }

    static void setRunning(Townsmen2 game, boolean running) {
        game.running = running;
    }

    protected void startApp() {
        // 从暂停中恢复时不再重新开始
        if (canvas != null) return;
        // 定时画面：3 秒后或按键后结束
        canvas = new GameCanvas(this, 3000, 0);
        Display.getDisplay(this).setCurrent(canvas);
        canvas.startLoop(false, false);
    }

    /**
     * 定时画面结束：在后台线程中执行加载任务
     */
    void changeState(int flags, boolean b) {
        // Set before the thread starts so that the task sees state 11, and drawFrame shows Loading
        // in the meantime.
        state = 11;
        running = true;
        new GameLoopThread(this).start();
    }

    /**
     * 状态 11 的任务：加载
     */
    void init() {
        soundManager = new SoundManager();
    }

    /**
     * 后台任务完成
     * @param state 完成的状态
     */
    void onResult(int state) {
        // Any other finished state leaves the current screen in place.
        if (state == 11) {
            canvas = new GameCanvas(this, 0, 0x1000);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startLoop(true, true);
        }
    }

    void update() {
        ticks++;
        if (shown) {
            shown = false;
            soundManager.playSound(1);
        }
    }

    void drawFrame(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        g.setColor(0xFFFFFF);
        String text;
        // Loading takes priority over the counters; with ticks 4 and lastKey 53 the text is Tick 4
        // Key 53.
        if (state == 11) {
            text = "Loading";
        } else if (ticks == 0) {
            text = "Start";
        } else {
            text = "Tick " + ticks + "  Key " + lastKey;
        }
        g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    void handleKey(int keyCode) {
        lastKey = keyCode;
    }

    protected void pauseApp() {
        // Null until the loading task has run init.
        if (soundManager != null) {
            soundManager.stopAll();
        }
    }

    protected void destroyApp(boolean unconditional) {
        canvas.running = false;
        pauseApp();
    }
}
