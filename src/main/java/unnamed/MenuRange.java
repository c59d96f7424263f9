package unnamed;

public final class MenuRange
{
  public static int first(int paramInt) {
    int i = 0;
    while (i < 31 && !isEnabled(paramInt, i)) i++;
    return i;
  }

  public static int last(int paramInt) {
    int i = 31;
    while (i > 0 && !isEnabled(paramInt, i)) i--;
    return i;
  }

  public static boolean isEnabled(int paramInt1, int paramInt2) {
    return (paramInt1 >> paramInt2 & 1) != 0;
  }

  // the track outline as x,y pairs, decoded as the race decodes its endpoints
  public static int[] render(AngleLookup paramAngleLookup) {
    return AppConfig.screen.readInts(paramAngleLookup.table, paramAngleLookup.size, paramAngleLookup.offset);
  }

  public static void flushPending() {
    System.gc();
  }

  public static void reset() {
    System.gc();
  }

  public static void prepare() {
    System.gc();
  }
}
