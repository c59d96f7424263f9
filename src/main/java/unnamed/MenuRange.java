/*
 * Finds the first and last set bits of an enable mask, and wraps a table read and
 * garbage-collection requests.
 */
package unnamed;

public final class MenuRange
{
  /**
   * 0b1100 gives 2; with no bit in 0..30 set it gives 31.
   */
  public static int first(int bits) {
    int i = 0;
    while (i < 31 && !isEnabled(bits, i)) i++;
    return i;
  }

  /**
   * 0b1100 gives 3; 0 gives 0.
   */
  public static int last(int bits) {
    int i = 31;
    while (i > 0 && !isEnabled(bits, i)) i--;
    return i;
  }

  public static boolean isEnabled(int bits, int index) {
    return (bits >> index & 1) != 0;
  }

  // the track outline as x,y pairs, decoded as the race decodes its endpoints
  public static int[] render(AngleLookup lookup) {
    return AppConfig.screen.readInts(lookup.table, lookup.size, lookup.offset);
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
