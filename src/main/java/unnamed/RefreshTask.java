package unnamed;

public final class RefreshTask extends BaseTask {
    public final void run() throws Exception {
        GameContext.game.startGame();
    }
}
