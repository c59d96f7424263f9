package unnamed;

public final class StageController extends GameMenuScreen
{
  public final void init(GameContext paramGameContext, int paramInt, int[][] paramArrayOfInt)
  {
    super.init(paramGameContext, paramInt, paramArrayOfInt);
  }

  public final void exitState() {
    AppConfig.screen.releaseResources();
    long[] localObject = { 467785304277137L, 475206482682868L, 473613954030921L, 471885169925523L, 476865341507839L, 482557981023221L };
    GameContext.resources.requestLoad(localObject);
    GameContext.nextState = 14;
  }

  public final void enterState() {
    long[] localObject = { 467785304277137L, 475206482682868L, 473613954030921L, 471885169925523L, 476865341507839L, 482557981023221L };
    GameContext.resources.release(localObject);
    MenuRange.prepare();
  }

  public final AngleLookup createLookup(byte paramByte) {
    return GameContext.resources.findLookup(TrackData.lookup(paramByte));
  }
}
