/*
 * Keeps menu state, layout helpers and a sine table in static fields shared by every subclass
 * instance, while subclasses supply the four drawing hooks and command handling. init sizes the
 * screen and allocates the buffers. changeState picks the menu row whose first int matches an id,
 * and paint then draws that row through the hooks in a fixed order. handleKeys turns one frame's
 * key bits into focus moves, scrolling or a command: a positive command becomes the next state and
 * a negative one goes to handleCommand. A menu row keeps its item count at index 8 and three ints
 * per item from index 11.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas {
    public static TextRenderer[] fonts;
    public static int fontSel;
    public static int[] colors;
    public static int[] layoutPos;
    public static int[][] menuRows;
    public static int menuIndex;
    public static int focusIndex;
    public static int cursor;
    public static int scrollPos;
    public static boolean moreBelow;
    public static boolean moreAbove;
    public static byte[] lineBuffer;
    public static byte[] wrapChars;
    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;
    /**
     * Last focused item of each menu row, indexed like menuRows, so returning to a row restores
     * its focus.
     */
    public static int[] savedFocus;
    public static int[] trigTable;
    private static int state;
    private static int savedState;
    /**
     * Font selections saved by beginDraw and restored by endDraw; nesting deeper than 8 is counted
     * but not stored.
     */
    private static final int[] fontStack = new int[8];
    private static int fontDepth;

    public abstract void drawBackground(Graphics g);

    public abstract void drawScreen(Graphics g, int kind);

    public abstract void drawItems(Graphics g, int[] row);

    public abstract void drawCounters(Graphics g);

    public abstract void handleCommand(int cmd);

    /**
     * Must run before changeState, paint or handleKeys, since those read menuRows and savedFocus.
     */
    public void init(final GameContext ctx, final int startCursor, final int[][] rows, final int b) {
        width = ctx.getWidth();
        height = ctx.getHeight();
        centerX = width >> 1;
        centerY = height >> 1;
        cursor = startCursor;
        menuRows = rows;
        menuIndex = 0;
        focusIndex = 0;
        scrollPos = 0;
        fontSel = 0;
        fontDepth = 0;
        colors = new int[10];
        lineBuffer = new byte[1024];
        wrapChars = new byte[64];
        savedFocus = new int[rows.length];
        // Sine of whole degrees 0 to 449, scaled by 256 and rounded half away from zero: 30
        // degrees gives 0.5 * 256 = 128 and 210 gives -128. Indexes up to 89 past a full turn stay
        // in range.
        trigTable = new int[450];
        for (int i = 0; i < 450; ++i) {
            final double v = Math.sin(i * Math.PI / 180.0) * 256.0;
            final int t = (int) (Math.abs(v) + 0.5);
            trigTable[i] = v < 0.0 ? -t : t;
        }
    }

    /**
     * Afterwards the static arrays are null, so init has to run again before the screen draws or
     * takes keys.
     */
    public final void release() {
        fonts = null;
        colors = null;
        layoutPos = null;
        menuRows = null;
        lineBuffer = null;
        wrapChars = null;
        savedFocus = null;
        trigTable = null;
        fontDepth = 0;
    }

    /**
     * Scrolling restarts at the top on every state change; an id matching no row leaves menuIndex
     * and focus unchanged.
     */
    public final void changeState(final int id) {
        state = id;
        scrollPos = 0;
        moreBelow = false;
        moreAbove = false;
        for (int i = 0; i < menuRows.length; ++i) {
            final int[] row = menuRows[i];
            // The first row with this id wins; a saved focus at or past the row's item count falls
            // back to item 0.
            if (row[0] == id) {
                menuIndex = i;
                // dialogs and pause menus always open on their first item
                focusIndex = (row[1] == 4 || row[7] == 50 || savedFocus[i] >= row[8]) ? 0 : savedFocus[i];
                break;
            }
        }
        GameContext.needsRedraw = true;
    }

    /**
     * Only one previous state is kept: a second enterPhase before goBack overwrites it.
     */
    public final void enterPhase(final int id) {
        savedState = getState();
        changeState(id);
    }

    public final void goBack() {
        changeState(savedState);
    }

    public void refresh() {
        GameContext.needsRedraw = true;
    }

    public final void paint(final Graphics g) {
        final int[] row = menuRows[menuIndex];
        drawBackground(g);
        // row[7] selects what drawScreen draws for the row chosen by the last changeState.
        drawScreen(g, row[7]);
        drawItems(g, row);
        drawCounters(g);
    }

    /**
     * Acts only on a frame where GameContext took a new press (navAction 1), and clears that flag,
     * so one press makes one step even while the key stays held.
     */
    public final void handleKeys(final int keys) {
        if (GameContext.navAction != 1) {
            return;
        }
        GameContext.navAction = 0;
        // digits stay pending for the About screen's code
        if (GameContext.lastKey < GameContext.KEY_NUM0 || GameContext.lastKey > GameContext.KEY_NUM9) {
            GameContext.keyPending = 0;
        }
        final int[] row = menuRows[menuIndex];
        final int n = row[8];
        // A focus left past the end, for example after the item count changed, drops to the last
        // item, or to 0 when the row has none.
        if (focusIndex >= n) {
            focusIndex = n > 0 ? n - 1 : 0;
        }
        int cmd = 0;
        // Key bits follow GameContext.bit: 0x10 fire, 0x100 and 0x200 the two soft keys, 1 and 2
        // up and down, 4 and 8 left and right.
        if ((keys & 0x10) != 0) {
            // Fire takes the focused item's command, the second int of its triple, or the row's
            // own command at index 4 when the row has no items.
            cmd = n > 0 ? row[12 + 3 * focusIndex] : row[4];
        } else if ((keys & 0x100) != 0) {
            if (row[3] != 0) {
                // The left soft key works only when row[3] is set. It runs row[4], but a zero
                // row[4] on a row with items runs the focused item's command instead.
                cmd = (row[4] != 0 || n == 0) ? row[4] : row[12 + 3 * focusIndex];
            }
        } else if ((keys & 0x200) != 0) {
            if (row[5] != 0) {
                cmd = row[6];
            }
        } else if (n > 0) {
            // Rows with row[10] == 2 move focus with left and right, others with up and down; the
            // focus stops at either end.
            final int prev = row[10] == 2 ? 4 : 1;
            final int next = row[10] == 2 ? 8 : 2;
            if ((keys & prev) != 0 && focusIndex > 0) {
                --focusIndex;
            } else if ((keys & next) != 0 && focusIndex < n - 1) {
                ++focusIndex;
            }
            savedFocus[menuIndex] = focusIndex;
        } else {
            // Rows without items scroll instead. With a line height of 12, one press moves 26
            // pixels, scrollPos never rises above 0, and moreAbove and moreBelow gate each
            // direction.
            final int step = (fonts[0].lineHeight + 1) << 1;
            if ((keys & 1) != 0 && moreAbove) {
                scrollPos = Math.min(0, scrollPos + step);
            } else if ((keys & 2) != 0 && moreBelow) {
                scrollPos -= step;
            }
        }
        // A command of 0 does nothing but still asks for a redraw.
        if (cmd > 0) {
            changeState(cmd);
        } else if (cmd < 0) {
            handleCommand(cmd);
        }
        GameContext.needsRedraw = true;
    }

    public static int getState() {
        return state;
    }

    public static int getItemValue(final int k) {
        return menuRows[menuIndex][11 + 3 * focusIndex + k];
    }

    public static void setFontMode(final int m) {
        fontSel = m;
    }

    /**
     * Must pair with endDraw. The depth keeps counting past 8 so pops still match pushes, but only
     * the first 8 selections are restored.
     */
    public static void beginDraw() {
        if (fontDepth < fontStack.length) {
            fontStack[fontDepth] = fontSel;
        }
        ++fontDepth;
    }

    public static void endDraw() {
        if (fontDepth > 0 && --fontDepth < fontStack.length) {
            fontSel = fontStack[fontDepth];
        }
    }

    public static int marginX() {
        return 10;
    }

    public static int fontGap() {
        return 4;
    }

    public static int iconX() {
        return marginX();
    }

    public static int iconY() {
        // Icon row: one line of font 0 plus 2 pixels above the bottom edge.
        return height - fonts[0].lineHeight - 2;
    }

    public static int slotX(final int strId) {
        // Right-aligns string strId with a 10-pixel margin, measured in the current font.
        return width - marginX() - fonts[fontSel].measure(StringTable.entries[strId]);
    }

    public static int softKeyLeftX() {
        return 2;
    }

    public static int softKeyRightX(final Graphics g, final String s) {
        // Measures with the Graphics object's own font, not the bitmap fonts, to right-align s 2
        // pixels from the edge.
        return width - g.getFont().stringWidth(s) - 2;
    }

    public static void drawText(final Graphics g, final ByteString s, final int y) {
        fonts[fontSel].drawWrapped(g, width, y, s.data, wrapChars, 180, false);
    }

    public static void drawNumber(final Graphics g, final int v, final int x, final int y, final int font) {
        fonts[font].drawDigit(g, x, y, v, 1);
    }
}
