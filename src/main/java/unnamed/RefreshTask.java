/*
 * Calls the resource worker each time the task executes.
 */
package unnamed;

public final class RefreshTask extends BaseTask {
    public final void execute() throws Exception {
        GameContext.resources.runWorker();
    }
}
