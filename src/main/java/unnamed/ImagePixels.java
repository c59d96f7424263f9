package unnamed;

import javax.microedition.lcdui.Image;

public final class ImagePixels
{
  public static int[] getPixels(Image paramImage) {
    int i = paramImage.getWidth();
    int j = paramImage.getHeight();
    int[] arrayOfInt = new int[i * j];
    paramImage.getRGB(arrayOfInt, 0, i, 0, 0, i, j);
    return arrayOfInt;
  }
}
