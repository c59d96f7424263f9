/*
 * Static per-track tables for nine tracks, with rows picked by RallyGameScreen.selectedTrack.
 * currentTrack, collectResourceIds and lookup read ids from trackData, which holds two shared ids
 * followed by three ids per track. writeData pushes the ids a race needs into a Collector, and
 * loadTrack fills tempColors with one track's colors.
 */
package unnamed;

public final class TrackData
{
  /**
   * Entries 0 and 1 are shared; track t owns entries t*3+2 through t*3+4.
   */
  private static final long[] trackData = { 220565745806187L, 224658242261779L, 228999121733679L, 248108498191743L, 257890938875590L, 230896961324271L, 249198085519301L, 259233550444755L, 233306015389784L, 250284542177776L, 260542189802511L, 235577883069084L, 251368573215996L, 261679512375510L, 237949880672493L, 252455089683003L, 263301328260769L, 239983298589230L, 253542933859141L, 264574498422067L, 242083475480038L, 254628810667795L, 265919451668923L, 244081846109636L, 255715793545592L, 267091337416308L, 246215363437858L, 256801793311945L, 268368910146996L };
  public static final int[] rowPattern = { 4, 0, 1, 3, 1, 4, 0, 1, 3, 1, 4, 0, 1, 3, 1, 4, 0, 1, 3, 1, 4, 0, 1, 3, 1, 4, 0, 1, 3, 1, 4, 0, 1, 3, 1, 4, 0, 1, 3, 1, 4, 0, 1, 3, 1 };
  public static final long[] laneValues = { 507450670802595L, 508128943836588L, 508942784049260L, 509944481978331L, 510720487360620L, 511603721385963L, 512420252196431L, 513100962434239L };
  public static final int[] colors = { 1315346, 8421504, 5009484, 3748653, 12293743, 12632256, 1315346, 8421504 };
  public static final int[] colorsAlt = { -1, 16753522, 5009484, 4210752, 12293743, 12632256, 1315346, -1 };
  public static final long[] roadValues = { 214298389915575L, 214298389915575L, 214298389915575L, 215635761075032L, 215635761075032L, 215635761075032L, 218524932161258L, 218524932161258L, 218524932161258L };
  /**
   * Written by writeData: entries 0 and 2 come from trackTable, where -1 means none, and entry 1
   * is always -1.
   */
  public static int[] selected = { 0, -1, 0 };
  public static final long[] trackOffsets = { 160920359391687L, 180562658661728L, 193452994340859L };
  public static final long[] emptyLongs = new long[0];
  /**
   * Three entries per track, but only the first and third of each are read; -1 means no id is
   * added.
   */
  private static final int[] trackTable = { -1, -1, 2, -1, -1, 2, -1, -1, 2, -1, -1, 0, -1, -1, 0, -1, -1, 0, -1, -1, 1, -1, -1, 1, -1, -1, 1 };
  /**
   * Layout after loadTrack: 0-3 gradient, 4-6 shade, 7-8 highlight, 9 the color picked by
   * colorSlot, and 10-17 band colors.
   */
  public static final int[] tempColors = new int[18];
  public static final int[] gradientColors = { 6004707, 13231861, 16711680, 16777088, 6946813, 12632256, 4210943, 12632319, 5013422, 14019317, 3236495, 14996985, 1134079, 12909823, 186879, 16764607, 1048523, 15859675, 5784319, 16768695, 987997, 16252881, 988102, 16252850, 4718847, 710399, 8739327, 12908799, 4687103, 13762543, 45823, 15466456, 13959223, 15400823, 3821311, 13762555 };
  public static final int[] shadeColors = { -6447705, -13926981, -9079425, -6447705, -13926981, -9079425, -4144960, -4144960, -10461088, -4144960, -4144960, -10461088, -4144960, -4144960, -10461088, -4144960, -4144960, -10461088, -4144960, -4144960, -10461088, -4144960, -4144960, -10461088, -4144960, -4144960, -10461088 };
  public static final int[] highlightColors = { -16744256, -1, -16744256, -1, -16744256, -1, -16744256, -1, -16744256, -1, -16744256, -1, -16744256, -1, -16744256, -1, -16744256, -1 };
  public static final int[] bandColors = { 4194304, 8388608, 12582912, 4194304, 4210688, 8421376, 12632064, 4210688, 4194304, 8388608, 12582912, 4194304, 4210688, 8421376, 12632064, 4210688, 4194304, 8388608, 12582912, 4194304, 4210688, 8421376, 12632064, 4210688, 4194304, 8388608, 12582912, 4194304, 4210688, 8421376, 12632064, 4210688, 4194304, 8388608, 12582912, 4194304, 4210688, 8421376, 12632064, 4210688, 4194304, 8388608, 12582912, 4194304, 4210688, 8421376, 12632064, 4210688, 4194304, 8388608, 12582912, 4194304, 4210688, 8421376, 12632064, 4210688, 4194304, 8388608, 12582912, 4194304, 4210688, 8421376, 12632064, 4210688, 4194304, 8388608, 12582912, 4194304, 4210688, 8421376, 12632064, 4210688 };

  public static long[] currentTrack() {
    long[] ids = new long[3];
    // Skips the two shared entries, so track 1 returns entries 5, 6 and 7.
    ids[0] = trackData[(RallyGameScreen.selectedTrack * 3 + 0 + 2)];
    ids[1] = trackData[(RallyGameScreen.selectedTrack * 3 + 1 + 2)];
    ids[2] = trackData[(RallyGameScreen.selectedTrack * 3 + 2 + 2)];
    return ids;
  }

  /**
   * Takes the third id of each of the nine tracks, at index i*3+4.
   */
  public static long[] collectResourceIds() {
    long[] ids = new long[9];
    for (int i = 0; i < 9; i++) {
      ids[i] = trackData[(i * 3 + 2 + 2)];
    }
    return ids;
  }

  /**
   * Uses the same index as collectResourceIds, so track 2 reads entry 10.
   */
  public static long lookup(int track) {
    return trackData[(track * 3 + 4)];
  }

  public static void writeData(Collector collector) {
    // loadTrack reads colorSlot for tempColors[9], so it sees the value set here only if it runs
    // after this call.
    AppConfig.gameState.colorSlot = rowPattern[AppConfig.gameState.slot];
    selected[0] = trackTable[(RallyGameScreen.selectedTrack * 3 + 0)];
    selected[1] = -1;
    selected[2] = trackTable[(RallyGameScreen.selectedTrack * 3 + 2)];
    if (selected[0] != -1)
    {
      collector.add(new Long(emptyLongs[selected[0]]));
    }
    if (selected[2] != -1)
    {
      collector.add(new Long(trackOffsets[selected[2]]));
    }

    // Adds the road id, then the two shared ids, the track's first two ids and all eight lane ids,
    // in that order.
    collector.add(new Long(roadValues[RallyGameScreen.selectedTrack]));

    collector.add(new Long(trackData[0]));
    collector.add(new Long(trackData[1]));
    collector.add(new Long(trackData[(RallyGameScreen.selectedTrack * 3 + 0 + 2)]));
    collector.add(new Long(trackData[(RallyGameScreen.selectedTrack * 3 + 1 + 2)]));
    writeLongs(collector, laneValues);
  }

  public static void writeLongs(Collector collector, long[] ids) {
    for (int i = 0; i < ids.length; i++)
      collector.add(new Long(ids[i]));
  }

  public static void loadTrack(int track)
  {
    // Each table has its own stride per track: 4 gradient, 3 shade, 2 highlight and 8 band
    // entries. Track 2 therefore reads gradient 8-11, shade 6-8, highlight 4-5 and band 16-23.
    int i = track * 4;
    tempColors[0] = gradientColors[(i + 0)];
    tempColors[1] = gradientColors[(i + 1)];
    tempColors[2] = gradientColors[(i + 2)];
    tempColors[3] = gradientColors[(i + 3)];
    int j = track * 3;
    tempColors[4] = shadeColors[(j + 0)];
    tempColors[5] = shadeColors[(j + 1)];
    tempColors[6] = shadeColors[(j + 2)];
    int k = track * 2;
    tempColors[7] = highlightColors[(k + 0)];
    tempColors[8] = highlightColors[(k + 1)];
    for (int m = 0; m < 8; m++)
      tempColors[(10 + m)] = bandColors[(track * 8 + m)];
    tempColors[9] = colors[AppConfig.gameState.colorSlot];
  }
}
