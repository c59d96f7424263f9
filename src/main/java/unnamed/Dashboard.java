/*
 * Draws the race HUD: a speed gauge with a needle, label-and-time bars for race, lap and best
 * times, position and lap counters, and a track outline with car markers. Static flags switch each
 * element on or off, and a shared horizontal scroll offset slides the panel in after reset.
 * loadBars must run once fonts and string entries exist, since the bar label images are
 * prerendered from them. setCarCount supplies the text beside the position counter, and
 * setTrackPosition places the outline.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dashboard
{
  public Image image;
  public Image[] digitImages = new Image[10];
  private int posX;
  private int posY;
  public long blinkStart;
  private static int offsetX;
  private static int offsetY;
  public static int trackWidth;
  public static int trackHeight;
  private int speed;
  public static boolean showLapRow = true;
  public static boolean showPositionRow = true;
  public static boolean showTimeBar = true;
  public static boolean showLapTimeBar = true;
  public static boolean showBestBar = true;
  public static boolean showTrack = true;
  public static boolean showNeedle = true;
  public static byte[] lapCountText;
  private static byte[] carCountText;
  private static int carCount;
  /**
   * Shared buffer that drawTime reuses; only the first eight bytes are ever written, so the last
   * two stay at their initial zero.
   */
  public static final byte[] timeChars = new byte[10];
  /**
   * Panel offset, where zero means fully shown. reset sets it to -100, and each
   * setPanelVisible(false) call adds 10, so ten calls bring it back to zero; setPanelVisible(true)
   * snaps it to zero.
   */
  private static int scrollX = 0;
  private static Image[] barImages;
  /**
   * Defaults only; loadBars replaces them with the widest label width plus 5 and the font line
   * height minus 1.
   */
  private static int barImageWidth = 53;
  private static int barHeight = 10;

  public final void release()
  {
    this.image = null;
    for (int i = 0; i < this.digitImages.length; i++) {
      this.digitImages[i] = null;
    }
    lapCountText = null;
    carCountText = null;
  }

  public final void setSpeed(int speed) {
    this.speed = speed;
    // When config slot 13 is 1, the shown speed is scaled by 412/256, so 100 becomes 160.
    if (AppConfig.slotValues[13] == 1) {
      this.speed = (this.speed * 412 >> 8);
    }
  }

  public static void setPanelVisible(boolean visible) {
    if (visible) {
      scrollX = 0;
    } else {
      scrollX += 10;
      if (scrollX > 0) {
        scrollX = 0;
      }
    }
  }

  public static void reset() {
    scrollX = -100;
  }

  public final void setGaugePosition(int x, int y) {
    this.posX = x;
    this.posY = y;
  }

  public static void setCarCount(int count) {
    carCount = count;
    // Produces text such as "/ 6" for a count of 6, drawn right after the position digit.
    carCountText = new ByteString(new StringBuffer().append("/ ").append(count).toString()).data;
  }

  /**
   * Keeps the largest x from the even indices and the largest y from the odd indices, starting
   * from zero, so negative coordinates never raise them. points must have an even length.
   */
  public static void measureTrack(int[] points) {
    trackWidth = 0;
    trackHeight = 0;
    int i = 0;
    while (i < points.length) {
      if (trackWidth < points[i]) {
        trackWidth = points[i];
      }
      if (trackHeight < points[(i + 1)]) {
        trackHeight = points[(i + 1)];
      }
      i += 2;
    }
  }

  public static void setTrackPosition(int x, int y) {
    offsetX = x;
    offsetY = y;
  }

  public final void drawGauge(Graphics g) {
    if (showNeedle) {
      // The gauge offsets by -scrollX, while the bars and track add scrollX, so the gauge moves
      // the other way while the panel slides.
      int i = this.posX + -scrollX;
      int j = this.posY;
      g.drawImage(this.image, i, j, 0);
      drawNumber(g, i + 14, j + 26, this.speed, 0);
      int k;
      // The needle angle is speed plus 150. Past 360 it wraps and is clamped at 30, so speed 200
      // gives 350, speed 230 gives 20 and speed 300 gives 30. The line end reads the table at k+90
      // for x and at k for y, each shifted right by 4.
      if ((k = this.speed + 150) >= 360) {
        k -= 360;
        if (k > 30) {
          k = 30;
        }
      }
      g.setColor(16728128);
      g.drawLine(i + 19, j + 19, i + 19 + (BaseCanvas.trigTable[(k + 90)] >> 4), j + 19 + (BaseCanvas.trigTable[k] >> 4));
    }
  }

  public final void drawTimeBars(Graphics g, long clock, long raceTime, long lapTime, long bestLapTime)
  {
    if ((showBestBar) || (showLapTimeBar) || (showTimeBar)) {
      // Rows start at y 14 and each visible row takes 22 pixels, so hiding a row moves the rows
      // below it up.
      int i = 14;
      if (showTimeBar) {
        drawBarRow(g, scrollX, i, 16, raceTime, barHeight, barImageWidth, 15373840, 15373840);
        i += 22;
      }
      if (showLapTimeBar) {
        drawBarRow(g, scrollX, i, 17, lapTime, barHeight, barImageWidth, 15421454, 15421454);
        i += 22;
      }
      if (showBestBar) {
        // With no best lap yet, the row still shows with a zero time.
        if (bestLapTime > 0L) {
          // blink the lap row while the clock is still before blinkStart
          if ((this.blinkStart > clock) && ((clock & 0x1FF) < 256L)) {
            // Returning skips only this row because it is drawn last; clock values whose low nine
            // bits are below 256 form the hidden half of each 512-tick cycle.
            return;
          }
          drawBarRow(g, scrollX, i, 18, bestLapTime, barHeight, barImageWidth, 15470608, 15470608);
        } else
        {
          drawBarRow(g, scrollX, i, 18, 0L, barHeight, barImageWidth, 15470608, 15470608);
        }
      }
    }
  }

  public static void drawLapInfo(Graphics g, int laps, int position) {
    if ((showPositionRow) || (showLapRow)) {
      // Labels are right aligned two pixels from the screen edge; digits and count text sit at the
      // fixed x positions 210 and 218, and rows stack down from y 10 by the font line height.
      int i = BaseCanvas.fonts[0].lineHeight;
      int j = 10;
      int k = AppConfig.screen.getWidth() - 2;
      int m;
      if (showPositionRow) {
        BaseCanvas.fonts[0].drawBytes(g, k - BaseCanvas.fonts[0].measure(StringTable.entries[15]), 10, StringTable.entries[15].data);
        j += i + 2;
        // The position digit blinks only when position equals the car count in race type 3; in
        // every other case it draws on every frame.
        if ((position != carCount) || (AppConfig.gameState.raceType != 3) || ((AppConfig.clock & 0x1FF) >= 256L))
        {
          BaseCanvas.fonts[1].drawDigit(g, 210, j, position, 1);
          BaseCanvas.fonts[0].drawBytes(g, 218, j, carCountText);
        }
        j += 25;
      }
      if (showLapRow) {
        BaseCanvas.fonts[0].drawBytes(g, k - BaseCanvas.fonts[0].measure(StringTable.entries[14]), j, StringTable.entries[14].data);
        m = j + (i + 2);
        if (laps < 1)
          BaseCanvas.fonts[1].drawDigit(g, 210, m, 1, 1);
        else
          BaseCanvas.fonts[1].drawDigit(g, 210, m, laps, 1);
        BaseCanvas.fonts[0].drawBytes(g, 218, m, lapCountText);
      }
    }
  }

  public static void loadBars() {
    barHeight = BaseCanvas.fonts[0].lineHeight - 1;
    barImages = new Image[3];
    // The bar width fits the widest of string entries 16 to 18 plus 5 pixels; textId minus 16
    // later picks the matching image.
    int i = BaseCanvas.fonts[0].measure(StringTable.entries[16]);
    if (i < BaseCanvas.fonts[0].measure(StringTable.entries[17]))
      i = BaseCanvas.fonts[0].measure(StringTable.entries[17]);
    if (i < BaseCanvas.fonts[0].measure(StringTable.entries[18]))
      i = BaseCanvas.fonts[0].measure(StringTable.entries[18]);
    barImageWidth = i + 5;
    barImages[0] = Image.createImage(barImageWidth, barHeight);
    Graphics localGraphics;
    drawBarBackground(localGraphics = barImages[0].getGraphics(), 0, 0, barImageWidth, barHeight, 15373840);
    BaseCanvas.fonts[0].drawBytes(localGraphics, 1, -3, StringTable.entries[16].data);
    barImages[1] = Image.createImage(barImageWidth, barHeight);
    drawBarBackground(localGraphics = barImages[1].getGraphics(), 0, 0, barImageWidth, barHeight, 15421454);
    BaseCanvas.fonts[0].drawBytes(localGraphics, 1, -3, StringTable.entries[17].data);
    barImages[2] = Image.createImage(barImageWidth, barHeight);
    drawBarBackground(localGraphics = barImages[2].getGraphics(), 0, 0, barImageWidth, barHeight, 15470608);
    BaseCanvas.fonts[0].drawBytes(localGraphics, 1, -3, StringTable.entries[18].data);
  }

  public static void drawTrack(Graphics g, int[] points, int color) {
    drawTrack(g, points, color, false);
  }

  /**
   * Points are (x, y) pairs relative to the offset set by setTrackPosition. The outline is drawn
   * in a shadow color unless noShadow is set, then in color one pixel to the right, and a 4x4
   * square marks the first point.
   */
  public static void drawTrack(Graphics g, int[] points, int color, boolean noShadow) {
    if (showTrack) {
      int i = points[0];
      int j = points[1];
      if (!noShadow) {
        g.setColor(12632256);
        for (int k = 2; k < points.length; k += 2) {
          g.drawLine(offsetX + i + scrollX, offsetY + j, offsetX + points[k] + scrollX, offsetY + points[(k + 1)]);
          i = points[k];
          j = points[(k + 1)];
        }
      }
      g.setColor(color);
      int k = 2;
      while (k < points.length) {
        g.drawLine(offsetX + i + 1 + scrollX, offsetY + j, offsetX + points[k] + 1 + scrollX, offsetY + points[(k + 1)]);
        i = points[k];
        j = points[(k + 1)];
        k += 2;
      }
      int m = points[0];
      int n = points[1];
      g.setColor(44308);
      g.fillRect(offsetX + m - 2 + scrollX, offsetY + n - 2, 4, 4);
    }
  }

  /**
   * The marker is a 5x5 black square with a 3x3 colored center. Car 0 gets one color, car 1 gets
   * another only in race type 1, and all other cars share a third.
   */
  public static void drawCarMarker(Graphics g, int x, int y, int car) {
    if (showTrack) {
      int i = offsetX + x - 2 + scrollX;
      int j = offsetY + y - 2;
      g.setColor(0);
      g.fillRect(i, j, 5, 5);
      if (car == 0)
        g.setColor(4474111);
      else if ((car == 1) && (AppConfig.gameState.raceType == 1))
        g.setColor(16711680);
      else
        g.setColor(11184810);
      g.fillRect(i + 1, j + 1, 3, 3);
    }
  }

  private static void drawBarPart(Graphics g, int textId, int x, int y, int width, int height, int color)
  {
    // textId must be 16, 17 or 18. The two thin strips on the right match those drawn by
    // drawBarBackground.
    g.drawImage(barImages[(textId - 16)], x, y, 0);
    g.setColor(color);
    g.fillRect(x + width + 1, y, 2, height);
    g.fillRect(x + width + 4, y, 1, height);
  }

  private void drawBarRow(Graphics g, int x, int y, int textId, long time, int height, int width, int labelColor, int timeColor) {
    drawBarPart(g, textId, x, y, width, height, labelColor);
    int i = y + (height + 1);
    drawBarBackground(g, x, i, width, height, timeColor);
    drawTime(g, x + 1, i - 3, time);
  }

  // draws the time in milliseconds as mm'ss"cc
  public static void drawTime(Graphics g, int x, int y, long time) {
    // For example, 83456 gives minutes 1, seconds 23, tenths 4 and hundredths 5, which shows as
    // 01'23"45. Minutes wrap at 60.
    int i = (int)(time / 1000L % 60L);
    int j = (int)(time / 60000L % 60L);
    timeChars[0] = (byte)(j / 10 % 10 + 48);
    timeChars[1] = (byte)(j % 10 + 48);
    timeChars[2] = 39;
    timeChars[3] = (byte)(i / 10 % 10 + 48);
    timeChars[4] = (byte)(i % 10 + 48);
    timeChars[5] = 34;
    timeChars[6] = (byte)(time / 100L % 10L + 48L);
    timeChars[7] = (byte)(time / 10L % 10L + 48L);
    // Letter spacing is raised only for this draw and then set back to 0 for other text.
    BaseCanvas.fonts[0].letterSpacing = 1;
    BaseCanvas.fonts[0].drawBytes(g, x, y, timeChars);
    BaseCanvas.fonts[0].letterSpacing = 0;
  }

  private static void drawBarBackground(Graphics g, int x, int y, int width, int height, int color) {
    g.setColor(color);
    g.fillRect(x, y, width, height);
    g.fillRect(x + width + 1, y, 2, height);
    g.fillRect(x + width + 4, y, 1, height);
  }

  /**
   * Splits value into hundreds, tens and units. Without leadingZeros, leading zeros are skipped,
   * the black backing shrinks and the digits shift left, so 45 draws two 4-pixel digits and 0
   * still draws one.
   */
  private void drawNumber(Graphics g, int x, int y, int value, int leadingZeros) {
    int i = 0;
    int[] digits = new int[3];
    digits[0] = (value / 100);
    int j = value - digits[0] * 100;
    digits[1] = (j / 10);
    digits[2] = (j - digits[1] * 10);
    if (leadingZeros == 0) {
      if (digits[0] == 0) {
        i = 1;
      }
      if ((digits[0] == 0) && (digits[1] == 0))
        i = 2;
    }
    g.setColor(0);
    g.fillRect(x - 1, y - 1, (3 - i) * 4 + 1, 7);
    for (int k = i; k < 3; k++)
      g.drawImage(this.digitImages[digits[k]], x + k * 4 - i * 4, y, 0);
  }
}
