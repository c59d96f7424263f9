/*
 * Holds a sprite sheet image and a frame table, and draws frames from it. load either adopts a
 * table whose header is a plain count or unpacks a packed table into six shorts per frame. draw
 * blits a frame's region, or for a composite frame draws each listed sub-frame at the same point.
 * extent and width read frame fields and resolve composites through their pieces.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteFrames {
    private Image image;
    /**
     * Index 0 is the header. Frame i starts at 1 + 6i and holds source x, y, width, height and
     * origin x, y, or -2 followed by up to five sub-frame ids ended by -1.
     */
    private short[] frames;
    private int frameCount;

    public final void load(Image img, short[] data) {
        image = img;
        // A header with no bits above the low ten is already a plain count, so the table is used
        // as given.
        if ((data[0] & 0x3ff) == data[0]) {
            frames = data;
            frameCount = data[0];
        } else {
            frameCount = data[0] & 0x3ff;
            frames = new short[1 + 6 * frameCount];

            // Only format 2 is decoded; any other format leaves every slot zero.
            if (data[0] >> 12 == 2) {
                boolean isServerVersion = (data[0] >> 11 & 1) == 1;
                int idx = 1;
                for (int i = 0; i < frameCount; i++) {
                    if (data[idx] == -1) {
                        idx++;
                    } else {
                        int dstIdx = i * 6 + 1;
                        if (!isServerVersion || data[idx] == -2) {
                            frames[dstIdx] = data[idx];
                            frames[dstIdx + 1] = data[idx + 1];
                            frames[dstIdx + 2] = data[idx + 2];
                            frames[dstIdx + 3] = data[idx + 3];
                            frames[dstIdx + 4] = data[idx + 4];
                            frames[dstIdx + 5] = data[idx + 5];
                            idx += 6;
                        } else {
                            // Packed entries hold two bytes per short, high byte first. Origins
                            // are stored with a bias of 128, so 0x8A7F yields 10 and -1.
                            frames[dstIdx] = (short) (data[idx] >> 8 & 0xff);
                            frames[dstIdx + 1] = (short) (data[idx++] & 0xff);
                            frames[dstIdx + 2] = (short) (data[idx] >> 8 & 0xff);
                            frames[dstIdx + 3] = (short) (data[idx++] & 0xff);
                            frames[dstIdx + 4] = (short) ((data[idx] >> 8 & 0xff) - 128);
                            frames[dstIdx + 5] = (short) ((data[idx++] & 0xff) - 128);
                        }
                    }
                }
            }
        }
    }

    private void drawPiece(Graphics g, int x, int y, int id) {
        draw(g, x, y, id, 0);
    }

    public final void draw(Graphics g, int x, int y, int frame, int flip) {
        if (image == null) return;
        // Out-of-range frames wrap, so frame 13 of 10 draws frame 3. Negative frames use frame 0.
        if (frame >= frameCount) frame %= frameCount;
        else if (frame < 0) frame = 0;

        int base = frame * 6 + 1;
        short tx = frames[base++];
        // Pieces are drawn with flip 0 whatever flip was passed.
        if (tx == -2) {
            int count = base + 5;
            for (int i = base; i < count; i++) {
                short id;
                if ((id = frames[i]) != -1) drawPiece(g, x, y, id);
                else return;
            }
        } else {
            short ty = frames[base++];
            short tw = frames[base++];
            short th = frames[base++];
            short ox = frames[base++];
            short oy = frames[base];
            // Anchor 20 is Graphics.TOP | LEFT, so the origin offsets shift the top-left corner.
            g.drawRegion(image, tx, ty, tw, th, flip, x - ox, y - oy, 20);
        }
    }

    private int extent(int frame, int which) {
        int base = (frame * 6) + 1;
        int res = frames[base + which];

        // For a composite, the height spans all pieces from -oy to height - oy. Pieces (10, 4) and
        // (6, 8) span -8 to 6, which gives 14. Every other field comes from the first piece.
        if (frames[base] == -2) {
            switch (which) {
                case 3: // Height
                    int minX = -extent(frames[base + 1], 5);
                    int maxX = extent(frames[base + 1], 3) + minX;
                    for (int i = 2; i < 6; i++) {
                        if (frames[base + i] == -1) break;

                        int cMinX, cMaxX;
                        cMinX = -extent(frames[base + i], 5);
                        cMaxX = extent(frames[base + i], 3) + cMinX;
                        if (minX == -1 || cMinX < minX) minX = cMinX;
                        if (maxX < cMaxX) maxX = cMaxX;
                    }

                    res = maxX - minX;
                    break;

                default:
                    res = extent(frames[base + 1], which);
                    break;
            }
        }

        return res;
    }

    public final int width(int frame) {
        return extent(frame, 2);
    }
}
