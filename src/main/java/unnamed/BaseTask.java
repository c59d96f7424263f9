/*
 * Lets Runnable callers run subclass work from execute, which may throw checked exceptions.
 */
package unnamed;

public abstract class BaseTask implements Runnable {
    public final void run() {
        try {
            execute();
        } catch (Exception e) {
        }
    }

    public abstract void execute() throws Exception;
}
