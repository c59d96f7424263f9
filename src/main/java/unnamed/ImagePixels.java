/*
 * Copies all pixels of an image, as ARGB ints, into a new array laid out row by row, width entries
 * per row.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImagePixels
{
  public static int[] getPixels(Image image) {
    int width = image.getWidth();
    int height = image.getHeight();
    int[] pixels = new int[width * height];
    image.getRGB(pixels, 0, width, 0, 0, width, height);
    return pixels;
  }
}
