/*
 * Task that shuts down the shared resources when executed.
 */
package unnamed;

public final class StopTask extends BaseTask
{
  public final void execute()
    throws Exception
  {
    GameContext.resources.shutdown();
  }
}
