/*
 * Holds an image's ARGB pixels and draws them scaled by a percentage zoom. The constructor sizes
 * the scaled buffer for the maximum zoom. The draw method updates the zoom through setZoom, which
 * recomputes the scaled size, and refills the buffer with rebuild only when the zoom changed. At
 * the maximum zoom the unscaled source pixels are drawn instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ZoomableImage {
    private int[] sourcePixels;
    private int[] zoomedPixels;
    private int imageWidth;
    private int imageHeight;
    public int zoomedWidth;
    public int zoomedHeight;
    private int maxZoom = 100;
    public int zoom;

    /**
     * The buffer allocated here is reused for every lower zoom, since those give no more pixels
     * than the maximum.
     */
    public ZoomableImage(Image image, int initialMaxZoom) {
        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();
        this.sourcePixels = ImagePixels.getPixels(image);
        this.maxZoom = initialMaxZoom;
        this.setZoom(this.maxZoom);
        this.zoom = this.maxZoom;
        this.zoomedPixels = new int[this.zoomedWidth * this.zoomedHeight];
        this.rebuild();
    }

    public final void release() {
        this.sourcePixels = null;
        this.zoomedPixels = null;
    }

    public final void draw(Graphics g, int x, int y, int zoom) {
        if (this.setZoom(zoom)) {
            this.rebuild();
        }

        // The given point becomes the bottom-right corner of the image. Drawing is skipped unless
        // the shifted top-left corner lies within 0..240 by 0..320.
        x -= this.zoomedWidth;
        y -= this.zoomedHeight;
        if (x >= 0 && y >= 0 && x <= 240 && y <= 320) {
            if (this.zoom == this.maxZoom) {
                g.drawImage(Image.createRGBImage(this.sourcePixels, this.imageWidth, this.imageHeight, true), x, y, 0);
            } else {
                g.drawImage(Image.createRGBImage(this.zoomedPixels, this.zoomedWidth, this.zoomedHeight, true), x, y, 0);
            }

        }
    }

    // Returns true when the zoom changed and the scaled pixels need rebuilding.
    private boolean setZoom(int zoom) {
        if (this.zoom == zoom) {
            return false;
        } else if (zoom > this.maxZoom) {
            // Zooms above the maximum are clamped to it.
            return this.setZoom(this.maxZoom);
        } else {
            this.zoom = zoom;
            // Integer percentage, so a 50x40 image at zoom 50 gives 25x20.
            this.zoomedWidth = this.zoom * this.imageWidth / 100;
            this.zoomedHeight = this.zoom * this.imageHeight / 100;
            return true;
        }
    }

    // Nearest-neighbour scaling of the source pixels into the zoomed buffer.
    private void rebuild() {
        for (int y = this.zoomedHeight - 1; y >= 0; --y) {
            int rowOffset = this.zoomedWidth * y;
            // Maps each target row back to a source row, so with imageHeight 40 and zoomedHeight
            // 20, y 3 reads source row 6.
            int sourceRowOffset = this.imageWidth * (y * this.imageHeight / this.zoomedHeight);

            for (int x = this.zoomedWidth - 1; x >= 0; --x) {
                int sourceIndex = sourceRowOffset + x * this.imageWidth / this.zoomedWidth;
                this.zoomedPixels[rowOffset + x] = this.sourcePixels[sourceIndex];
            }
        }

    }
}
