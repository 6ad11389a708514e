/**
 * 后台线程：执行当前状态对应的任务，完成后把结果交给游戏
 */
class GameLoopThread extends Thread {

    private final Townsmen2 game;

    GameLoopThread(Townsmen2 game) {
        this.game = game;
    }

    @Override
    public void run() {
        // Only state 11 does work here. Any other state goes straight to reporting.
        switch (Townsmen2.getState(game)) {
            case 11:
                game.init();
                break;
            default:
                break;
        }

        game.exitCode = 1;
        Townsmen2.setRunning(game, false);
        // onResult gets the state read before it is reset to -1 on the next line.
        game.onResult(Townsmen2.getState(game));
        Townsmen2.setState(game, -1);
    }
}
