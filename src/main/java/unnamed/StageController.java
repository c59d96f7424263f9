package unnamed;

public final class StageController extends GameMenuScreen
{
  public final void init(GameContext paramGameContext, int paramInt, int[][] paramArrayOfInt)
  {
    super.init(paramGameContext, paramInt, paramArrayOfInt);
  }

  public final void exitState() {
    Race.screen.reset();
    long[] localObject = { 467785304277137L, 475206482682868L, 473613954030921L, 471885169925523L, 476865341507839L, 482557981023221L };
    GameContext.game.setData(localObject);
    GameContext.nextStage = 14;
  }

  public final void enterState() {
    long[] localObject = { 467785304277137L, 475206482682868L, 473613954030921L, 471885169925523L, 476865341507839L, 482557981023221L };
    GameContext.game.loadData(localObject);
    MenuRange.prepare();
  }

  public final AngleLookup createFrame(byte paramByte) {
    return GameContext.game.createStage(TrackData.lookup(paramByte));
  }
}
