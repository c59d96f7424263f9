/*
 * Draws and lays out zero-terminated byte strings with a bitmap font from SpriteFrames. glyphIndex
 * maps each byte to a frame, width sums the advances, and drawBytes draws one line shifted by
 * anchor. drawText and drawWrapped split longer text into lines in lineBuffer or a caller's array
 * and pass each line to drawBytes. In drawText, '{', '}' and '~' set anchor to left, right and
 * center, and '|' forces a break. anchor, textWidth and lineBuffer persist across calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    public int textWidth;
    public int maxLineWidth;
    public int lineCount;
    /**
     * These are the vertical bounds used by drawWrapped: lines starting above textTop or ending at
     * or below clipBottom are skipped.
     */
    public static int textTop;
    public static int clipBottom;
    private SpriteFrames font;
    private int charWidth;
    public int lineHeight;
    /**
     * Holds the low four bits of load's align. It picks the drawBytes layout and is also passed to
     * the font as the flip transform.
     */
    private int alignment;
    public int anchor;
    public int letterSpacing = 0;
    private boolean proportional = true;
    /**
     * Holds lines built by drawText and the digits from drawNumber, including the terminating
     * zero, so a line holds at most 127 bytes.
     */
    private byte[] lineBuffer = new byte[128];

    public static int[] specialChars = {192, 193, 194, 196, 200, 201, 204, 205, 209, 211, 214, 217, 218, 219, 220, 161, 176, 186, 191};

    public final void load(SpriteFrames sprites, int w, int h, int align) {
        font = sprites;
        alignment = align & 0xf;
        charWidth = w;
        lineHeight = h;
        textWidth = 0;
    }

    /**
     * For example, 'A' (65) gives 33. Bytes below 32 and '|' give glyph 0, and codes from 96 up
     * that are not in specialChars share glyph 64 with its first entry.
     */
    private static int glyphIndex(byte b) {
        int chr = b & 0xff;
        if (chr < 32 || chr == 124) return 0;
        if (chr < 96) return chr - 32;
        int i = 0;
        while (i < specialChars.length && chr != specialChars[i]) i++;
        if (i < specialChars.length) return 64 + i;
        return 64;
    }

    public final int measure(ByteString str) {
        return width(str.data);
    }

    public final int width(byte[] text) {
        int w = 0;
        for (int i = 0; text[i] != 0; i++) {
            int idx = glyphIndex(text[i]);
            int pw = font.width(idx);
            // With charWidth 8 and letterSpacing 1, a zero-width glyph adds 5 in proportional
            // mode.
            if (pw == 0 && proportional) w = w + (charWidth >> 1) + letterSpacing;
            else w = w + pw + letterSpacing;
        }
        return w;
    }

    private int glyphWidth(byte b) {
        int idx = glyphIndex(b);
        return font.width(idx);
    }

    public final int drawChar(Graphics g, int x, int y, byte b) {
        int idx = glyphIndex(b);
        font.draw(g, x, y, idx, alignment);
        int w;
        if (proportional) {
            w = font.width(idx);
            if (w == 0) w = charWidth >> 1;
            return w + letterSpacing;
        }
        // Fixed-width mode advances by charWidth alone, without letterSpacing.
        return charWidth;
    }

    public final int drawDigit(Graphics g, int x, int y, int num, int minDigits) {
        return drawNumber(g, x, y, num, minDigits, '0');
    }

    private int drawNumber(Graphics g, int x, int y, int num, int minDigits, char pad) {
        int digits = 0;
        int div;
        // Counts digits by growing div past num. For 42, div ends at 100 with two digits, then
        // dividing down walks 10 and 1, and minDigits 4 pads the result to 0042. Zero is forced to
        // one digit.
        for (div = 1; div <= num; div *= 10) digits++;

        if (digits == 0) digits = 1;
        int padding = 0;
        if (digits < minDigits) padding = minDigits - digits;

        for (int i = 0; i < padding; i++) lineBuffer[i] = (byte) pad;

        for (int i = padding; i < digits + padding; i++) {
            if ((div /= 10) == 0) div = 1;

            int digit = (num / div) % 10;
            lineBuffer[i] = (byte) (digit + 48);
        }

        lineBuffer[digits + padding] = 0;
        return drawBytes(g, x, y, lineBuffer);
    }

    public final int drawString(Graphics g, int x, int y, ByteString str) {
        return drawBytes(g, x, y, str.data);
    }

    public final int drawItem(Graphics g, int x, int y, int itemId) {
        return drawBytes(g, x, y, StringTable.entries[itemId].data);
    }

    public final int drawBytes(Graphics g, int x, int y, byte[] text) {
        int i = 0;
        textWidth = 0;
        int startX = 0;
        int len = 0;

        // Anchor 1 centers the line on x and anchor 2 ends it at x. Any other value keeps x as the
        // left edge.
        switch (anchor) {
            case 1:
                len = width(text);
                startX = -(len >> 1);
                break;
            case 2:
                len = width(text);
                startX = -len;
                break;
        }

        switch (alignment) {
            // y advances by each character's width, '|' is skipped, and x minus lineHeight is
            // returned.
            case 5: // vertical
                while (text[i] != 0) {
                    if (text[i] != 124) {
                        y += drawChar(g, x + startX, y, text[i]);
                    }
                    i++;
                }
                return x - lineHeight;

            case 3:
            case 6:
                return 0;

            default:
                while (text[i] != 0) {
                    if (text[i] == 124) {
                        len = 0;
                        textWidth += len;
                    } else {
                        len = drawChar(g, x + textWidth + startX, y, text[i]);
                        textWidth += len;
                    }
                    i++;
                }
                return y + lineHeight;
        }
    }

    public final int drawCentered(Graphics g, int x, int y, byte[] text) {
        textWidth = width(text);
        // x is the center. Anchor still applies inside drawBytes.
        drawBytes(g, x - (textWidth >> 1), y, text);
        return y + lineHeight;
    }

    public final int drawCenteredIn(Graphics g, int x, int y, byte[] text) {
        textWidth = width(text);
        // Centers text inside an area from 0 to x: with x 240 and text width 40, drawing starts at
        // 100.
        drawBytes(g, (x - textWidth) >> 1, y, text);
        return y + lineHeight;
    }

    private static boolean isMarkup(byte c) {
        return c == 124 || c == 123 || c == 125 || c == 126;
    }

    /**
     * Wraps greedily from startPos and returns the index to resume from, or end once all text
     * fits. maxLines is compared in pixels against lineY, and a null g lays out lines without
     * drawing them.
     */
    public final int drawText(Graphics g, int x, int y, int maxWidth, int maxLines, byte[] text, int startPos) {
        int start = startPos;
        int end = startPos;
        int curWidth = 0;
        int lineY = y;

        maxLineWidth = 0;
        lineCount = 0;

        // Markup before startPos is replayed so the anchor matches where the previous page left
        // off.
        for (int i = 0; i < startPos; i++) {
            byte b;
            if ((b = text[i]) == 123) anchor = 0;
            else if (b == 125) anchor = 2;
            else if (b == 126) anchor = 1;
        }

        int i = startPos;
        while (text[i++] != 0) end++;

        while (start < end) {
            int lineLen = 0;
            int lineWidth = 0;
            int charIdx = start;

            // lineLen tracks the last space seen, so a line breaks at the last space before
            // maxWidth is reached. Markup bytes add no width, and '|' ends the line at once.
            while (lineWidth < maxWidth && charIdx < end) {
                boolean isMarkup = false;
                byte b = text[charIdx];

                if (b == 123) {
                    anchor = 0;
                    isMarkup = true;
                } else if (b == 125) {
                    anchor = 2;
                    isMarkup = true;
                } else if (b == 126) {
                    anchor = 1;
                    isMarkup = true;
                } else {
                    if (b == 124) {
                        lineLen = charIdx - start;
                        break;
                    }
                    if (b == 32) {
                        lineLen = charIdx - start;
                    }
                }

                if (!isMarkup) {
                    int pw = glyphWidth(text[charIdx]);
                    if (pw == 0 && proportional) {
                        lineWidth = lineWidth + (charWidth >> 1) + letterSpacing;
                    } else {
                        lineWidth = lineWidth + pw + letterSpacing;
                    }
                }
                charIdx++;
            }

            if (lineWidth < maxWidth && charIdx >= end) lineLen = charIdx - start;

            int pos = 0;
            for (int j = start; j < start + lineLen; j++) {
                if (j < end && !isMarkup(text[j])) {
                    lineBuffer[pos] = text[j];
                    pos++;
                }
            }
            lineBuffer[pos] = 0;

            // Steps over one space or markup byte at the break so the next line does not start
            // with it.
            if ((start += lineLen) < end && (text[start] == 32 || isMarkup(text[start]))) {
                start++;
            }

            if (lineY + lineHeight < y + maxLines) {
                int lx;
                if (anchor == 0) lx = x;
                else if (anchor == 1) lx = x + (maxWidth >> 1);
                else lx = x + maxWidth;

                if (g != null) drawBytes(g, lx, lineY, lineBuffer);

                lineY += lineHeight;
            } else {
                // Backs start out by the line just consumed and one more byte before returning.
                return start - lineLen - 1;
            }
        }

        return start;
    }

    /**
     * Wraps by character count, not pixel width: maxWidth 100 with charWidth 8 gives 12 characters
     * per line. Each line breaks at the last space in that window, positions past the end count as
     * spaces, and lines are lineHeight + 1 apart. dst must hold a line plus its terminator.
     */
    public final int drawWrapped(Graphics g, int x, int y, byte[] src, byte[] dst, int maxWidth, boolean centered) {
        int start = 0;
        int lineY = y;
        lineCount = 0;
        maxLineWidth = 0;
        int charsPerLine = maxWidth / charWidth;
        int len = 0;
        int i = 0;

        while (src[i++] != 0) len++;

        if (len <= charsPerLine) {
            if (y >= textTop && y + lineHeight < clipBottom) {
                if (centered) drawBytes(g, x, y, src);
                else drawCenteredIn(g, x, y, src);

                textWidth = width(src);
                maxLineWidth = textWidth;
                lineCount++;
            }
        } else {
            while (start < len) {
                int end = start + charsPerLine;
                for (i = start; i < start + charsPerLine; i++) {
                    byte c = (i < len) ? src[i] : (byte) 32;
                    if (c == 32) end = i;
                }

                i = 0;
                for (int j = start; j < end; j++) {
                    if (j < len) {
                        dst[i] = src[j];
                        i++;
                    }
                }
                dst[i] = 0;
                start = end;
                if (end < len && src[end] == 32) start++;

                lineY = y + (lineHeight + 1) * lineCount;

                // Lines outside the bounds are still counted, so later lines keep their spacing.
                if (lineY >= textTop && lineY + lineHeight < clipBottom) {
                    if (centered) drawBytes(g, x, lineY, dst);
                    else drawCenteredIn(g, x, lineY, dst);

                    textWidth = width(dst);
                    if (textWidth > maxLineWidth) maxLineWidth = textWidth;
                }
                lineCount++;
            }
        }

        return lineY + lineHeight;
    }
}
