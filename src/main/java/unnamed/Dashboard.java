package unnamed;

import javax.microedition.lcdui.Displayable;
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
  public static int maxEven;
  public static int maxOdd;
  private int angle;
  public static boolean showBoostBar = true;
  public static boolean showFuelBar = true;
  public static boolean showSpeedBar = true;
  public static boolean showDamageBar = true;
  public static boolean showLapBar = true;
  public static boolean showTrack = true;
  public static boolean showNeedle = true;
  public static byte[] rankText;
  private static byte[] countText;
  private static int totalCount;
  public static final byte[] timeChars = new byte[10];
  private static int scrollX = 0;
  private static Image[] barImages;
  private static int barImageWidth = 53;
  private static int barHeight = 10;

  public final void release()
  {
    this.image = null;
    for (int i = 0; i < this.digitImages.length; i++) {
      this.digitImages[i] = null;
    }
    rankText = null;
    countText = null;
  }

  public final void setSpeed(int paramInt) {
    this.angle = paramInt;
    if (AppConfig.slotValues[13] == 1) {
      this.angle = (this.angle * 412 >> 8);
    }
  }

  public static void setPanelVisible(boolean paramBoolean) {
    if (paramBoolean) {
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

  public final void setLogoPosition(int paramInt1, int paramInt2) {
    this.posX = paramInt1;
    this.posY = paramInt2;
  }

  public static void setSlots(int paramInt) {
    totalCount = paramInt;
    countText = new ByteString(new StringBuffer().append("/ ").append(paramInt).toString()).data;
  }

  public static void load(int[] paramArrayOfInt) {
    maxEven = 0;
    maxOdd = 0;
    int i = 0;
    while (i < paramArrayOfInt.length) {
      if (maxEven < paramArrayOfInt[i]) {
        maxEven = paramArrayOfInt[i];
      }
      if (maxOdd < paramArrayOfInt[(i + 1)]) {
        maxOdd = paramArrayOfInt[(i + 1)];
      }
      i += 2;
    }
  }

  public static void setPosition(int paramInt1, int paramInt2) {
    offsetX = paramInt1;
    offsetY = paramInt2;
  }

  public final void drawGauge(Graphics paramGraphics) {
    if (showNeedle) {
      int i = this.posX + -scrollX;
      int j = this.posY;
      paramGraphics.drawImage(this.image, i, j, 0);
      drawNumber(paramGraphics, i + 14, j + 26, this.angle, 0);
      int k;
      if ((k = this.angle + 150) >= 360) {
        k -= 360;
        if (k > 30) {
          k = 30;
        }
      }
      paramGraphics.setColor(16728128);
      paramGraphics.drawLine(i + 19, j + 19, i + 19 + (BaseCanvas.trigTable[(k + 90)] >> 4), j + 19 + (BaseCanvas.trigTable[k] >> 4));
    }
  }

  public final void drawSpeedometer(Graphics paramGraphics, long paramLong1, long paramLong2, long paramLong3, long paramLong4)
  {
    if ((showLapBar) || (showDamageBar) || (showSpeedBar)) {
      int i = 14;
      if (showSpeedBar) {
        drawBarRow(paramGraphics, scrollX, i, 16, paramLong2, barHeight, barImageWidth, 15373840, 15373840);
        i += 22;
      }
      if (showDamageBar) {
        drawBarRow(paramGraphics, scrollX, i, 17, paramLong3, barHeight, barImageWidth, 15421454, 15421454);
        i += 22;
      }
      if (showLapBar) {
        if (paramLong4 > 0L) {
          // blink the lap row while the clock is still before blinkStart
          if ((this.blinkStart > paramLong1) && ((paramLong1 & 0x1FF) < 256L)) {
            return;
          }
          drawBarRow(paramGraphics, scrollX, i, 18, paramLong4, barHeight, barImageWidth, 15470608, 15470608);
        } else
        {
          drawBarRow(paramGraphics, scrollX, i, 18, 0L, barHeight, barImageWidth, 15470608, 15470608);
        }
      }
    }
  }

  public static void drawLapInfo(Graphics paramGraphics, int paramInt1, int paramInt2) {
    if ((showFuelBar) || (showBoostBar)) {
      int i = BaseCanvas.fonts[0].lineHeight;
      int j = 10;
      int k = ((Displayable) AppConfig.screen).getWidth() - 2;
      int m;
      if (showFuelBar) {
        BaseCanvas.fonts[0].drawBytes(paramGraphics, k - BaseCanvas.fonts[0].measure(StringTable.entries[15]), 10, StringTable.entries[15].data);
        j += i + 2;
        if ((paramInt2 != totalCount) || (AppConfig.gameState.raceType != 3) || ((AppConfig.clock & 0x1FF) >= 256L))
        {
          BaseCanvas.fonts[1].drawDigit(paramGraphics, 210, j, paramInt2, 1);
          BaseCanvas.fonts[0].drawBytes(paramGraphics, 218, j, countText);
        }
        j += 25;
      }
      if (showBoostBar) {
        BaseCanvas.fonts[0].drawBytes(paramGraphics, k - BaseCanvas.fonts[0].measure(StringTable.entries[14]), j, StringTable.entries[14].data);
        m = j + (i + 2);
        if (paramInt1 < 1)
          BaseCanvas.fonts[1].drawDigit(paramGraphics, 210, m, 1, 1);
        else
          BaseCanvas.fonts[1].drawDigit(paramGraphics, 210, m, paramInt1, 1);
        BaseCanvas.fonts[0].drawBytes(paramGraphics, 218, m, rankText);
      }
    }
  }

  public static void loadBars() {
    barHeight = BaseCanvas.fonts[0].lineHeight - 1;
    barImages = new Image[3];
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

  public static void drawTrack(Graphics paramGraphics, int[] paramArrayOfInt, int paramInt) {
    drawTrack(paramGraphics, paramArrayOfInt, paramInt, false);
  }

  public static void drawTrack(Graphics paramGraphics, int[] paramArrayOfInt, int paramInt, boolean paramBoolean) {
    if (showTrack) {
      int i = paramArrayOfInt[0];
      int j = paramArrayOfInt[1];
      if (!paramBoolean) {
        paramGraphics.setColor(12632256);
        for (int k = 2; k < paramArrayOfInt.length; k += 2) {
          paramGraphics.drawLine(offsetX + i + scrollX, offsetY + j, offsetX + paramArrayOfInt[k] + scrollX, offsetY + paramArrayOfInt[(k + 1)]);
          i = paramArrayOfInt[k];
          j = paramArrayOfInt[(k + 1)];
        }
      }
      paramGraphics.setColor(paramInt);
      int k = 2;
      while (k < paramArrayOfInt.length) {
        paramGraphics.drawLine(offsetX + i + 1 + scrollX, offsetY + j, offsetX + paramArrayOfInt[k] + 1 + scrollX, offsetY + paramArrayOfInt[(k + 1)]);
        i = paramArrayOfInt[k];
        j = paramArrayOfInt[(k + 1)];
        k += 2;
      }
      int m = paramArrayOfInt[0];
      int n = paramArrayOfInt[1];
      paramGraphics.setColor(44308);
      paramGraphics.fillRect(offsetX + m - 2 + scrollX, offsetY + n - 2, 4, 4);
    }
  }

  public static void drawCarMarker(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3) {
    if (showTrack) {
      int i = offsetX + paramInt1 - 2 + scrollX;
      int j = offsetY + paramInt2 - 2;
      paramGraphics.setColor(0);
      paramGraphics.fillRect(i, j, 5, 5);
      if (paramInt3 == 0)
        paramGraphics.setColor(4474111);
      else if ((paramInt3 == 1) && (AppConfig.gameState.raceType == 1))
        paramGraphics.setColor(16711680);
      else
        paramGraphics.setColor(11184810);
      paramGraphics.fillRect(i + 1, j + 1, 3, 3);
    }
  }

  private static void drawBarPart(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    paramGraphics.drawImage(barImages[(paramInt1 - 16)], paramInt2, paramInt3, 0);
    paramGraphics.setColor(paramInt6);
    paramGraphics.fillRect(paramInt2 + paramInt4 + 1, paramInt3, 2, paramInt5);
    paramGraphics.fillRect(paramInt2 + paramInt4 + 4, paramInt3, 1, paramInt5);
  }

  private void drawBarRow(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, long paramLong, int paramInt4, int paramInt5, int paramInt6, int paramInt7) {
    drawBarPart(paramGraphics, paramInt3, paramInt1, paramInt2, paramInt5, paramInt4, paramInt6);
    int i = paramInt2 + (paramInt4 + 1);
    drawBarBackground(paramGraphics, paramInt1, i, paramInt5, paramInt4, paramInt7);
    drawTime(paramGraphics, paramInt1 + 1, i - 3, paramLong);
  }

  // draws the time in milliseconds as mm'ss"cc
  public static void drawTime(Graphics paramGraphics, int paramInt, int paramInt2, long paramLong) {
    int i = (int)(paramLong / 1000L % 60L);
    int j = (int)(paramLong / 60000L % 60L);
    timeChars[0] = (byte)(j / 10 % 10 + 48);
    timeChars[1] = (byte)(j % 10 + 48);
    timeChars[2] = 39;
    timeChars[3] = (byte)(i / 10 % 10 + 48);
    timeChars[4] = (byte)(i % 10 + 48);
    timeChars[5] = 34;
    timeChars[6] = (byte)(int)(paramLong / 100L % 10L + 48L);
    timeChars[7] = (byte)(int)(paramLong / 10L % 10L + 48L);
    BaseCanvas.fonts[0].letterSpacing = 1;
    BaseCanvas.fonts[0].drawBytes(paramGraphics, paramInt, paramInt2, timeChars);
    BaseCanvas.fonts[0].letterSpacing = 0;
  }

  private static void drawBarBackground(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
    paramGraphics.setColor(paramInt5);
    paramGraphics.fillRect(paramInt1, paramInt2, paramInt3, paramInt4);
    paramGraphics.fillRect(paramInt1 + paramInt3 + 1, paramInt2, 2, paramInt4);
    paramGraphics.fillRect(paramInt1 + paramInt3 + 4, paramInt2, 1, paramInt4);
  }

  private void drawNumber(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    int i = 0;
    int[] localObject;
    (localObject = new int[3])[0] = (paramInt3 / 100);
    int j = paramInt3 - localObject[0] * 100;
    localObject[1] = (j / 10);
    localObject[2] = (j - localObject[1] * 10);
    if (paramInt4 == 0) {
      if (localObject[0] == 0) {
        i = 1;
      }
      if ((localObject[0] == 0) && (localObject[1] == 0))
        i = 2;
    }
    paramGraphics.setColor(0);
    paramGraphics.fillRect(paramInt1 - 1, paramInt2 - 1, (3 - i) * 4 + 1, 7);
    for (int k = i; k < 3; k++)
      paramGraphics.drawImage(this.digitImages[localObject[k]], paramInt1 + k * 4 - i * 4, paramInt2, 0);
  }
}
