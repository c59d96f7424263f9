/*
 * Writes the car image ids a race needs into a collector: first the selected car's id with its
 * whole table row, then for each other car in the field its id and three of its row's entries. The
 * car index picks the same row in both tables, so selectedRow and each carIds entry must lie in
 * 0..6.
 */
package unnamed;

public final class ListSerializer
{
  public static final int[] spriteIndex = { 2, 2, 2, 2, 1, 1, 1, 1, 1, 0, 0, 0, 0, 3, 3, 3, 3, 3, 4, 4, 4, 4 };
  public static final int[] spriteOffsetX = { 40, 40, 40, 40, 40 };
  public static final int[] sparkPos = { 8, 40, 80, 40, 8, 40, 80, 40, 8, 40, 80, 40, 8, 40, 80, 40, 8, 40, 80, 40 };
  public static final long[] carImageIds = { 6871947677952L, 24051816861953L, 41231686045954L, 58411555229955L, 75591424413956L, 92771293597957L, 109951162781958L };
  /**
   * Seven rows of five ids, one row per car, in the same order as carImageIds.
   */
  public static final long[][] carImageTable = {
    { 7301444411648L, 10307921518849L, 13314398626050L, 16320875733251L, 19327352840452L },
    { 24481313595656L, 27487790702857L, 30494267810058L, 33500744917259L, 36507222024460L },
    { 41661182779664L, 44667659886865L, 47674136994066L, 50680614101267L, 53687091208468L },
    { 58841051963672L, 61847529070873L, 64854006178074L, 67860483285275L, 70866960392476L },
    { 76020921147680L, 79027398254881L, 82033875362082L, 85040352469283L, 88046829576484L },
    { 93200790331688L, 96207267438889L, 99213744546090L, 102220221653291L, 105226698760492L },
    { 110380659515696L, 113387136622897L, 116393613730098L, 119400090837299L, 122406567944500L }
  };

  public static void write(Collector collector) {
    int car = AppConfig.gameState.selectedRow;
    collector.add(new Long(carImageIds[car]));
    TrackData.writeLongs(collector, carImageTable[car]);
    int[] carIds = AppConfig.gameState.carIds;
    // Starts at 1, so carIds[0] is not written here; each later car adds its id and entries 0, 1
    // and 3 of its row, so car 2 adds four values.
    for (int j = 1; j < carIds.length; j++) {
      collector.add(new Long(carImageIds[carIds[j]]));
      collector.add(new Long(carImageTable[carIds[j]][0]));
      collector.add(new Long(carImageTable[carIds[j]][1]));
      collector.add(new Long(carImageTable[carIds[j]][3]));
    }
  }
}
