/*
 * Menu screen state. On exit it frees screen resources, queues six resources for loading and sets
 * the next state to 14; on entry it releases the same six and prepares the menu range.
 */
package unnamed;

public final class StageController extends GameMenuScreen
{
  public final void init(GameContext gctx, int cursor, int[][] items)
  {
    super.init(gctx, cursor, items);
  }

  public final void exitState() {
    AppConfig.screen.releaseResources();
    long[] ids = { 467785304277137L, 475206482682868L, 473613954030921L, 471885169925523L, 476865341507839L, 482557981023221L };
    GameContext.resources.requestLoad(ids);
    GameContext.nextState = 14;
  }

  public final void enterState() {
    long[] ids = { 467785304277137L, 475206482682868L, 473613954030921L, 471885169925523L, 476865341507839L, 482557981023221L };
    GameContext.resources.release(ids);
    MenuRange.prepare();
  }

  public final AngleLookup createLookup(byte track) {
    return GameContext.resources.findLookup(TrackData.lookup(track));
  }
}
