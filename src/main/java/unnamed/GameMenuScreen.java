/*
 * Runs the game's menu screens from int rows that describe each screen: drawScreen paints the
 * content specific to the current state, drawItems lays out the row's entries in one of several
 * styles, and handleCommand turns the negative command codes carried by entries into game-state
 * changes and state switches. An entry's target is either a state, passed to changeState, or a
 * command, as navigate shows. Static flags written while drawing, chiefly showNotice, are read
 * back by handleCommand and drawCounters, so an entry drawn as locked cannot be chosen. init must
 * run before loadResources, which fills the layoutPos array that init allocates, and initImages
 * must create the font array before loadResources fills its other two slots.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses supply the hooks run when a race is entered or left and the lookup that loadFrame
 * renders a track preview from.
 */
public abstract class GameMenuScreen extends BaseCanvas {
    /**
     * One-byte marker handed to every ByteString.append call in this class and searched for in
     * string entry 127 by loadResources.
     */
    public static final byte[] key;
    /**
     * Each row describes one screen. Element 0 is its state number, element 2 its title string,
     * and elements 3/4 and 5/6 are a left and right label, each paired with a value. Element 8 is
     * the entry count and element 9 the layout that drawItems switches on. Entries follow from
     * element 11 in triples of string id, target (a state when non-negative, a command when
     * negative) and an extra value, such as the settings slot the entry toggles.
     */
    public static final int[][] menuData;
    /**
     * Focus index saved by command -70, so that state 4 can show the help text for the chosen
     * topic as string 133 plus this index.
     */
    private static int selectedIndex;
    /**
     * Key codes that must arrive in this order while state 3 is drawn to unlock all content.
     */
    private int[] codeSequence;
    /**
     * Count of codeSequence keys matched so far; it returns to 0 on a wrong key or after a full
     * match.
     */
    private int sequencePos;
    /**
     * Set once the unlock sequence is completed; nothing here clears it.
     */
    public static boolean unlocked;
    /**
     * Stamped by switchTo when a screen is entered. Command -60 uses it to push
     * AppConfig.phaseDeadline back by the time spent on the menu.
     */
    public long startTime;
    /**
     * Rendered track preview, cached for the track index held in cachedIndex.
     */
    public int[] pixels;
    /**
     * Starts at -1 so that the first loadFrame call always renders, whatever index is asked for.
     */
    public int cachedIndex;
    /**
     * Line height of fonts[0]; it stays 0 until loadResources runs, so layouts drawn earlier
     * collapse their spacing.
     */
    private static int charHeight;
    /**
     * Line height of fonts[1]; set by loadResources and used as the row pitch in the entry lists.
     */
    private static int lineHeight;
    /**
     * Guards the one-time append of the uppercased game title to string entry 127 in state 3, so
     * repeated draws do not keep growing the string.
     */
    private static boolean labelInit;
    /**
     * Bottom y of the hint text drawn in state 41, or 0 when no hint was drawn; the vertical list
     * uses it to start below the hint.
     */
    private static int hintY;
    /**
     * Written by command -60 and subtracted from the current time when the pause delta is worked
     * out.
     */
    public long clockOffset;
    /**
     * Maps a track index 0..8 to one of three group-name strings (84 + group); index % 3 + 1 then
     * numbers the track inside its group. Track 5, for example, gives string 85 followed by 3.
     */
    private static final int[] digitGroups;
    /**
     * Cleared at the start of every drawScreen and set by states that show a locked item. It is
     * read by commands -44 and -46 and by drawCounters, which then refuse the selection or hide
     * the left label.
     */
    private static boolean showNotice;
    /**
     * Set in state 21 when the shown item is already started in phase 1; string 36 is drawn only
     * then.
     */
    private static boolean showHint;
    /**
     * Shift applied to the checkerboard drawn by drawBackground; the tiles start one cell before
     * the edge, so a shift of up to one tile still covers the screen.
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * Shift applied to the image tiles in drawBackground, which start two image sizes before the
     * edge.
     */
    public static int bgOffsetX;
    public static int bgOffsetY;
    /**
     * Number of remaining background frames drawn in a single flat colour after the unlock
     * sequence; drawBackground decrements it once per call.
     */
    private static int flashCount;
    /**
     * Two sets of three colours; drawStripes draws one 1-pixel line per colour, set 0 under
     * headers and set 1 between standings rows.
     */
    public static final int[][] stripeColors;
    
    static {
        key = new byte[] { 35 };
        // Row 33 (state 3), for example, is the settings list in layout 8: its triples pair
        // commands -50, -51, -54 and -55 with slots 0, 1, 4 and 13, and its last entry leads to
        // state 13.
        menuData = new int[][] { { 1, 0, 26, 5, 0, 0, 0, 1, 7, 7, 1, 30, -2, 0, 31, -3, 0, 34, -4, 0, 28, 6, 0, 27, -72, 0, 126, 4, 0, 4, -63, 0 }, { 83, 1, 26, 5, 0, 0, 0, 1, 5, 7, 1, 140, 84, 0, 28, 6, 0, 27, -72, 0, 126, 4, 0, 4, -63, 0 }, { 86, 1, 26, 5, 0, 0, 0, 1, 6, 7, 1, 143, -81, 0, 140, 84, 0, 28, 6, 0, 27, -72, 0, 126, 4, 0, 4, -63, 0 }, { 82, 1, 26, 5, 0, 0, 0, 1, 8, 7, 1, 30, -2, 0, 136, -80, 0, 31, -3, 0, 34, -4, 0, 28, 6, 0, 27, -72, 0, 126, 4, 0, 4, -63, 0 }, { 80, 5, 0, 0, 0, 3, 82, 60, 0, 7, 1 }, { 81, 5, 141, 145, -81, 26, -20, 61, 0, 7, 1 }, { 87, 5, 141, 145, -81, 4, -62, 61, 0, 7, 1 }, { 84, 5, 141, 44, -14, 3, -20, 62, 0, 7, 1 }, { 30, 0, 48, 5, -31, 3, -20, 21, 7, 6, 2, 87, -31, 0, 88, -31, 1, 89, -31, 2, 90, -31, 3, 91, -31, 4, 92, -31, 5, 93, -31, 6 }, { 31, 0, 74, 5, -35, 3, 30, 0, 3, 7, 1, 60, -35, 0, 61, -35, 1, 62, -35, 2 }, { 40, 0, 0, 5, 0, 3, -20, 0, 2, 7, 1, 52, -48, -1, 53, 41, -1 }, { 41, 4, 53, 5, 0, 3, 40, 0, 2, 7, 1, 2, 40, -1, 1, -43, -1 }, { 42, 0, 49, 5, -46, 3, -20, 22, 3, 10, 2, 75, -46, 0, 76, -46, 1, 77, -46, 2 }, { 48, 0, 50, 5, -44, 3, 42, 23, 3, 10, 2, 94, -44, 0, 95, -44, 1, 96, -44, 2 }, { 49, 0, 50, 5, -44, 3, 42, 23, 5, 10, 2, 97, -44, 0, 98, -44, 1, 99, -44, 2, 100, -44, 3, 101, -44, 4 }, { 50, 0, 50, 5, -44, 3, 42, 23, 7, 10, 2, 102, -44, 0, 103, -44, 1, 104, -44, 2, 105, -44, 3, 106, -44, 4, 107, -44, 5, 108, -44, 6 }, { 44, 0, 48, 5, -33, 3, -47, 21, 7, 6, 2, 87, -33, 0, 88, -33, 1, 89, -33, 2, 90, -33, 3, 91, -33, 4, 92, -33, 5, 93, -33, 6 }, { 45, 0, 74, 5, -45, 3, 44, 0, 3, 7, 1, 60, -45, 0, 61, -45, 1, 62, -45, 2 }, { 46, 0, 0, 121, -11, 57, 47, 11, 0, 7, 1 }, { 51, 0, 23, 6, -49, 0, 0, 24, 0, 7, 1 }, { 47, 4, 58, 5, 0, 3, 46, 50, 2, 7, 1, 2, 46, -1, 1, -47, -1 }, { 52, 0, 0, 5, 0, 3, -47, 0, 2, 7, 1, 54, -65, -1, 55, -66, -1 }, { 60, 0, 46, 5, -41, 3, -20, 0, 3, 7, 1, 81, -41, 0, 82, -41, 1, 83, -41, 2 }, { 61, 0, 47, 5, -30, 3, -4, 20, 3, 5, 2, 84, -30, 0, 84, -30, 1, 84, -30, 2 }, { 62, 0, 47, 5, -30, 3, -4, 20, 3, 5, 2, 85, -30, 3, 85, -30, 4, 85, -30, 5 }, { 63, 0, 47, 5, -30, 3, -4, 20, 3, 5, 2, 86, -30, 6, 86, -30, 7, 86, -30, 8 }, { 64, 0, 48, 5, -32, 3, -42, 21, 7, 6, 2, 87, -32, 0, 88, -32, 1, 89, -32, 2, 90, -32, 3, 91, -32, 4, 92, -32, 5, 93, -32, 6 }, { 65, 0, 110, 5, -34, 3, 64, 0, 5, 7, 1, 111, -34, 1, 112, -34, 2, 113, -34, 3, 114, -34, 4, 115, -34, 5 }, { 70, 0, 19, 6, 0, 0, 0, 40, 0, 0, 1 }, { 72, 0, 0, 121, -99, 3, -99, 42, 0, 0, 1 }, { 75, 0, 63, 6, -39, 0, 0, 34, 0, 0, 1 }, { 76, 0, 64, 6, -40, 0, 0, 35, 0, 0, 1 }, { 77, 0, 65, 6, -58, 0, 0, 36, 0, 0, 1 }, { 3, 0, 27, 5, 0, 3, -20, 2, 5, 8, 1, 41, -50, 0, 40, -51, 1, 69, -54, 4, 66, -55, 13, 29, 13, -1 }, { 6, 0, 28, 0, 0, 3, -20, 4, 0, 0, 1 }, { 4, 0, 126, 0, 0, 3, -20, 3, 0, 0, 1 }, { 22, 4, 8, 5, 0, 0, 0, 0, 1, 7, 1, 10, -61, -1 }, { 21, 4, 8, 5, 0, 0, 0, 2, 6, 8, 1, 10, -60, -1, 11, 12, -1, 40, -51, 1, 69, -54, 4, 66, -55, 13, 12, 11, -1 }, { 10, 4, 4, 5, 0, 0, 0, 50, 2, 7, 1, 2, -61, -1, 1, -62, -1 }, { 11, 4, 12, 5, 0, 0, 0, 50, 2, 7, 1, 2, -22, -1, 1, -71, -1 }, { 14, 5, 146, 5, 0, 0, 0, 50, 2, 7, 1, 2, -73, -1, 1, -71, -1 }, { 12, 4, 11, 5, 0, 0, 0, 50, 2, 7, 1, 2, -22, -1, 1, -64, -1 }, { 13, 4, 29, 5, 0, 0, 0, 50, 2, 7, 1, 2, -72, -1, 1, -57, -1 } };
        GameMenuScreen.selectedIndex = 0;
        GameMenuScreen.unlocked = false;
        GameMenuScreen.charHeight = 0;
        GameMenuScreen.lineHeight = 0;
        GameMenuScreen.labelInit = false;
        GameMenuScreen.hintY = 0;
        digitGroups = new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2 };
        GameMenuScreen.showNotice = false;
        GameMenuScreen.showHint = false;
        GameMenuScreen.offsetX = 0;
        GameMenuScreen.offsetY = 0;
        GameMenuScreen.bgOffsetX = 0;
        GameMenuScreen.bgOffsetY = 0;
        GameMenuScreen.flashCount = 0;
        stripeColors = new int[][] { { 6908265, 16711422, 10329501 }, { 5577226, 13383959, 8069903 } };
    }
    
    public abstract void enterState();
    
    public abstract void exitState();
    
    /**
     * The sequence lives in each instance, so progress towards the unlock is not shared between
     * screens.
     */
    public GameMenuScreen() {
        this.codeSequence = new int[] { 50, 55, 54, 50, 51, 55 };
        this.sequencePos = 0;
        this.pixels = null;
        this.cachedIndex = -1;
    }
    
    public abstract AngleLookup createLookup(final byte index);
    
    /**
     * Fixes the palette entries and text clip area, then allocates layoutPos, which loadResources
     * fills later, and shows the first screen. The text area ends 16 pixels above the bottom of
     * the screen.
     */
    public void init(final GameContext gctx, final int cursor, final int[][] items) {
        super.init(gctx, cursor, items, 20);
        BaseCanvas.colors[0] = 16777215;
        BaseCanvas.colors[1] = 0;
        BaseCanvas.colors[2] = 0;
        BaseCanvas.colors[8] = 14540253;
        BaseCanvas.colors[9] = 5592575;
        BaseCanvas.colors[3] = 0;
        TextRenderer.textTop = 25;
        TextRenderer.clipBottom = GameContext.screenHeight - 16;
        BaseCanvas.layoutPos = new int[3];
        this.showStartScreen();
    }
    
    /**
     * Picks the first screen in priority order: demo mode 1 gives state 83, demo mode 2 gives
     * state 86, any up-sell gives state 82, and otherwise state 1. isStartState must list the same
     * four states.
     */
    private void showStartScreen() {
        if (AppConfig.demoMode == 1) {
            this.changeState(83);
        }
        else if (AppConfig.demoMode == 2) {
            this.changeState(86);
        }
        else if (AppConfig.upSell > 0) {
            this.changeState(82);
        }
        else {
            this.changeState(1);
        }
    }
    
    /**
     * True for any of the states showStartScreen can pick. drawItems and drawCounters use it to
     * lay out the start screens differently.
     */
    private boolean isStartState() {
        final int st = BaseCanvas.getState();
        return st == 1 || st == 83 || st == 86 || st == 82;
    }
    
    /**
     * Switches to state 70 and rewrites the current row. The title becomes itemId; with twoItems,
     * itemId2 becomes the value paired with left label 6 and the right pair is cleared; otherwise
     * itemId2 goes with right label 3 and the left pair is cleared.
     */
    public final void setItem(final boolean twoItems, final int itemId, final int itemId2) {
        this.changeState(70);
        final int idx = BaseCanvas.menuIndex;
        BaseCanvas.menuRows[idx][2] = itemId;
        if (twoItems) {
            BaseCanvas.menuRows[idx][4] = itemId2;
            BaseCanvas.menuRows[idx][3] = 6;
            BaseCanvas.menuRows[idx][6] = 0;
            BaseCanvas.menuRows[idx][5] = 0;
        } else {
            BaseCanvas.menuRows[idx][4] = 0;
            BaseCanvas.menuRows[idx][3] = 0;
            BaseCanvas.menuRows[idx][6] = itemId2;
            BaseCanvas.menuRows[idx][5] = 3;
        }
    }
    
    public final void refresh() {
        super.refresh();
    }
    
    /**
     * A non-negative target switches state and then overrides the title and both paired values of
     * the new row. Commands -10 and -12, for example, open state 72 titled 59, whose left value
     * starts the race (-13) and whose right value returns to state 31 or 65. A negative target is
     * run as a command instead.
     */
    private void navigate(final int nextState, final int item0, final int item1, final int item2) {
        if (nextState >= 0) {
            changeState(nextState);
            final int idx = BaseCanvas.menuIndex;
            BaseCanvas.menuRows[idx][2] = item0;
            BaseCanvas.menuRows[idx][4] = item1;
            BaseCanvas.menuRows[idx][6] = item2;
        } else {
            handleCommand(nextState);
        }
    }
    
    /**
     * Draws the string at the left margin at the fixed header height of 22 using fonts[0].
     */
    private final void drawTitle(final Graphics g, final int stringId) {
        BaseCanvas.fonts[0].drawBytes(g, BaseCanvas.marginX(), 22, StringTable.entries[stringId].data);
    }
    
    /**
     * Entering states 20, 21, 22, 10 or 11 does not run enterPhase or restart the menu clock.
     * Every other state does both and, in demo mode, rewrites the last entry of the current
     * menuData row to string 146 with target 14 (the demo row), unless key is 22. The pending key
     * is dropped in every case, so the key that caused the switch is not also handled by the new
     * screen.
     */
    public final void switchTo(final int key) {
        switch (BaseCanvas.getState()) {
            case 20:
            case 21:
            case 22:
            case 10:
            case 11: {
                break;
            }
            default: {
                this.enterPhase(key);
                if (AppConfig.demoMode > 0 && key != 22) {
                    // The last entry's string sits three elements from the end and its target two
                    // from the end, because each entry is a triple.
                    GameMenuScreen.menuData[BaseCanvas.menuIndex][GameMenuScreen.menuData[BaseCanvas.menuIndex].length - 3] = 146;
                    GameMenuScreen.menuData[BaseCanvas.menuIndex][GameMenuScreen.menuData[BaseCanvas.menuIndex].length - 2] = 14;
                }
                this.startTime = System.currentTimeMillis();
                break;
            }
        }
        GameContext.keyPending = 0;
    }
    
    /**
     * Runs one menu command. Each case either changes state directly, chains to another command,
     * or hands off to the game loop through GameContext.nextState. Commands that check a lock or
     * showNotice do nothing when the item is unavailable, so a locked entry simply stays on
     * screen.
     */
    public final void handleCommand(final int cmd) {
        final GameBase game = AppConfig.gameState;
        final int sel = BaseCanvas.focusIndex;
        switch (cmd) {
            // Commands -2, -3 and -4 pick the game mode (phase 0, 1 or 2), which drawCounters
            // later uses to choose the header string 30, 31 or 34.
            case -2: {
                game.phase = 0;
                game.resetPlayer();
                this.changeState(30);
                break;
            }
            case -3: {
                game.phase = 1;
                // If the game cannot advance, -43 reshuffles the cars and goes to state 42 instead
                // of the standings in state 40.
                if (game.canAdvance()) {
                    this.changeState(40);
                    break;
                }
                this.handleCommand(-43);
                break;
            }
            case -4: {
                GameMenuScreen.showNotice = false;
                game.phase = 2;
                this.changeState(60);
                break;
            }
            case -10: {
                this.navigate(72, 59, -13, 31);
                break;
            }
            case -11: {
                game.resetPlayer();
                this.handleCommand(-13);
                break;
            }
            case -12: {
                game.resetPlayer();
                this.navigate(72, 59, -13, 65);
                break;
            }
            // Starts a race. hiddenCount is reset before updateHudFlags so that a race of type 3
            // gets all 6 cars on the HUD. The game loop is then asked for state 13 once resources
            // have been requested.
            case -13: {
                this.enterState();
                if (AppConfig.slotValues[0] > 0) {
                    AppConfig.device.playClip(0);
                }
                AppConfig.gameState.hiddenCount = 0;
                game.applyCup();
                game.newRecord = false;
                updateHudFlags();
                GameInitializer.requestRaceResources();
                game.endEvent();
                GameContext.nextState = 13;
                break;
            }
            // Quick race: resets the selections, renders the preview of the picked track, then
            // starts the race as -13 does.
            case -14: {
                game.phase = 0;
                game.resetPlayer();
                game.selectedRow = 0;
                game.playerChoice = 0;
                this.loadFrame(AppConfig.gameState.pickedTrack);
                this.handleCommand(-13);
                break;
            }
            case -20: {
                game.phase = -1;
                this.showStartScreen();
                break;
            }
            case -22: {
                if (DeviceCheck.checkFlag()) {
                    this.changeState(20);
                    break;
                }
                this.changeState(21);
                break;
            }
            // Commands -30 to -33 store the focused entry's value only when it is not locked, then
            // move to the next selection screen.
            case -30: {
                if (!game.isTrackLocked(getItemValue(2))) {
                    game.pickedTrack = getItemValue(2);
                    this.changeState(64);
                    break;
                }
                break;
            }
            case -31: {
                if (!game.isLocked(getItemValue(2))) {
                    game.selectedRow = getItemValue(2);
                    this.changeState(31);
                    break;
                }
                break;
            }
            case -32: {
                if (!game.isLocked(getItemValue(2))) {
                    game.selectedRow = getItemValue(2);
                    this.changeState(65);
                    BaseCanvas.focusIndex = 2;
                    break;
                }
                break;
            }
            case -33: {
                if (!game.isLocked(getItemValue(2))) {
                    game.selectedRow = getItemValue(2);
                    this.changeState(45);
                    game.applySelection();
                    break;
                }
                break;
            }
            case -34: {
                game.stageId = getItemValue(2);
                this.handleCommand(-12);
                break;
            }
            case -35: {
                game.playerChoice = (byte) getItemValue(2);
                this.handleCommand(-10);
                break;
            }
            // After an event, goes to state 70 with a left action leading to state 51 when the cup
            // is finished, or to state 46 to continue.
            case -37: {
                game.finishEvent();
                if (game.cupFinished) {
                    this.setItem(true, 22, 51);
                    break;
                }
                this.setItem(true, 21, 46);
                break;
            }
            // Adds the race points, then shows a state 70 screen titled 119 whose left action is
            // -37.
            case -38: {
                game.addRacePoints();
                this.setItem(true, 119, -37);
                break;
            }
            // Commands -39, -40 and -58 clear slot A, B or C and rerun -49. Each of states 75, 76
            // and 77 has its own clearing command as its left value, so the notices are shown one
            // by one until none remain.
            case -39: {
                game.slotA = -1;
                this.handleCommand(-49);
                break;
            }
            case -40: {
                game.slotB = -1;
                this.handleCommand(-49);
                break;
            }
            case -41: {
                game.tier = getItemValue(2);
                switch (game.tier) {
                    case 0: {
                        this.changeState(61);
                        break;
                    }
                    case 1: {
                        this.changeState(62);
                        break;
                    }
                    case 2: {
                        this.changeState(63);
                        break;
                    }
                }
                break;
            }
            case -42: {
                switch (game.tier) {
                    case 0: {
                        this.changeState(61);
                        break;
                    }
                    case 1: {
                        this.changeState(62);
                        break;
                    }
                    case 2: {
                        this.changeState(63);
                        break;
                    }
                }
                break;
            }
            case -43: {
                game.shuffleCars();
                game.initPositions();
                this.changeState(42);
                break;
            }
            case -44: {
                if (!GameMenuScreen.showNotice) {
                    game.cupId = getItemValue(2);
                    game.cupFinished = false;
                    if (game.levelCount() > 0) {
                        this.changeState(52);
                    }
                    else {
                        this.handleCommand(-66);
                    }
                    break;
                }
                break;
            }
            case -45: {
                game.playerChoice = (byte) getItemValue(2);
                game.flagChanged = true;
                this.changeState(46);
                break;
            }
            case -46: {
                game.phase = 1;
                if (!GameMenuScreen.showNotice) {
                    game.category = getItemValue(2);
                    this.handleCommand(-47);
                    break;
                }
                break;
            }
            case -47: {
                switch (game.category) {
                    case 0: {
                        this.changeState(48);
                        break;
                    }
                    case 1: {
                        this.changeState(49);
                        break;
                    }
                    case 2: {
                        this.changeState(50);
                        break;
                    }
                }
                break;
            }
            case -48: {
                this.changeState(42);
                break;
            }
            // Shows the first pending notice in the order slot B, then A, then C; with none
            // pending it moves on to the category screen through -47.
            case -49: {
                if (game.slotB != -1) {
                    this.changeState(76);
                    break;
                }
                if (game.slotA != -1) {
                    this.changeState(75);
                    break;
                }
                if (game.slotC != -1) {
                    this.changeState(77);
                    break;
                }
                this.handleCommand(-47);
                break;
            }
            // Toggles slot 0 between 0 and 100 and plays clip 0. Command -13 plays the same clip
            // only when slot 0 is above zero.
            case -50: {
                AppConfig.slotValues[0] = ((AppConfig.slotValues[0] == 0) ? 100 : 0);
                AppConfig.device.playClip(0);
                break;
            }
            // Slots 1 and 2 exclude each other: turning either one on or off always clears the
            // other.
            case -51: {
                AppConfig.slotValues[2] = 0;
                AppConfig.slotValues[1] = ((AppConfig.slotValues[1] == 0) ? 100 : 0);
                break;
            }
            case -52: {
                AppConfig.slotValues[1] = 0;
                AppConfig.slotValues[2] = ((AppConfig.slotValues[2] == 0) ? 100 : 0);
                break;
            }
            case -54: {
                AppConfig.slotValues[4] = ((AppConfig.slotValues[4] == 0) ? 1 : 0);
                break;
            }
            // Flips whichever slot getItemValue(2) names for the focused entry between 0 and 1.
            // The settings row gives slot 13 this way.
            case -55: {
                final int item = getItemValue(2);
                AppConfig.slotValues[item] = ((AppConfig.slotValues[item] == 0) ? 1 : 0);
                break;
            }
            // Clears the whole run, reloads all data, resets every saved focus index to 0 and
            // returns to the menu through -72.
            case -57: {
                game.clearRun();
                GameBase.loadAll();
                game.shuffleCars();
                game.initPositions();
                for (int fi = 0; fi < BaseCanvas.savedFocus.length; ++fi) {
                    BaseCanvas.savedFocus[fi] = 0;
                }
                this.handleCommand(-72);
                break;
            }
            case -58: {
                game.slotC = -1;
                this.handleCommand(-49);
                break;
            }
            // Resumes after the menu. clock and phaseElapsed are both moved forward by the same
            // pause delta, and phaseDeadline by the time since startTime. After 4000 ms on the
            // menu, for example, the deadline lands 4000 ms later.
            case -60: {
                this.clockOffset = ((System.currentTimeMillis() < 0L) ? Long.MIN_VALUE : 0L);
                GameContext.nextState = 9;
                GameContext.pendingAction = 3;
                long pauseDelta = System.currentTimeMillis() - this.clockOffset - (AppConfig.clock + AppConfig.phaseElapsed);
                final long phaseStart = AppConfig.phaseElapsed;
                AppConfig.phaseElapsed = phaseStart + pauseDelta;
                final long pausedFor = AppConfig.clock;
                AppConfig.clock = pausedFor + pauseDelta;
                pauseDelta = System.currentTimeMillis() - this.startTime;
                final long phaseDeadline = AppConfig.phaseDeadline;
                AppConfig.phaseDeadline = phaseDeadline + pauseDelta;
                updateHudFlags();
                this.changeState(-20);
                GameContext.keyPending = 0;
                break;
            }
            case -61: {
                GameContext.nextState = 8;
                GameContext.pendingAction = 3;
                this.goBack();
                break;
            }
            // Only asks the game loop for state 1; no menu state changes here.
            case -62: {
                GameContext.nextState = 1;
                break;
            }
            case -63: {
                AppConfig.device.stopAll();
                this.enterPhase(10);
                break;
            }
            case -64: {
                GameInitializer.resetState();
                GameContext.nextState = 9;
                GameContext.pendingAction = 3;
                this.handleCommand(-13);
                break;
            }
            // Continues a cup: the level index is set to the count of levels already played, that
            // level is loaded, and state 46 is shown.
            case -65: {
                game.levelIndex = game.levelCount();
                game.loadLevel();
                this.changeState(46);
                break;
            }
            // Starts a cup over from level 0 with cleared scores, then builds its level list from
            // the stored category and cup.
            case -66: {
                game.levelIndex = 0;
                game.resetScores();
                game.setLevels(game.category, game.cupId);
                this.changeState(44);
                break;
            }
            // Opens help state 6 and picks its title from the focus index: 0 gives 132, 1 to 3
            // give the mode names 30, 31 and 34. State 4 then draws string 133 plus the same
            // index.
            case -70: {
                GameMenuScreen.selectedIndex = sel;
                this.changeState(6);
                if (sel == 0) {
                    BaseCanvas.menuRows[BaseCanvas.menuIndex][2] = 132;
                }
                else if (sel == 1) {
                    BaseCanvas.menuRows[BaseCanvas.menuIndex][2] = 30;
                }
                else if (sel == 2) {
                    BaseCanvas.menuRows[BaseCanvas.menuIndex][2] = 31;
                }
                else if (sel == 3) {
                    BaseCanvas.menuRows[BaseCanvas.menuIndex][2] = 34;
                }
                break;
            }
            // Leaves a race back to the menus. Modes 0 and 2 return to the start screen (or state
            // 87 in demo mode), while mode 1 goes back to state 46. A failed settings save is
            // ignored so that leaving still completes.
            case -71: {
                AppConfig.phase = 0;
                GameContext.nextState = 8;
                GameContext.pendingAction = 3;
                switch (AppConfig.gameState.phase) {
                    case 0:
                    case 2: {
                        game.resetCars();
                        if (AppConfig.demoMode == 0) {
                            this.handleCommand(-20);
                        }
                        else {
                            AppConfig.gameState.phase = -1;
                            this.changeState(87);
                        }
                        break;
                    }
                    case 1: {
                        this.changeState(46);
                        break;
                    }
                }
                try {
                    GameBase.saveSettings();
                }
                catch (IOException ex) {}
                Dashboard.setPanelVisible(true);
                this.exitState();
                break;
            }
            case -72: {
                if (DeviceCheck.checkFlag()) {
                    this.changeState(2);
                    break;
                }
                this.changeState(3);
                break;
            }
            case -73: {
                this.changeState(21);
                break;
            }
            // With up-sell 2, opens the configured link and asks for state 1 only if
            // platformRequest did not throw; otherwise shows state 80.
            case -80: {
                if (AppConfig.upSell == 2) {
                    try {
                        DeviceCheck.midlet.platformRequest(AppConfig.upSellUrl);
                        GameContext.nextState = 1;
                    }
                    catch (Exception ex2) {}
                    break;
                }
                this.changeState(80);
                break;
            }
            // Demo mode 1 returns without opening the link.
            case -81: {
                if (AppConfig.demoMode == 1) {
                    return;
                }
                try {
                    DeviceCheck.midlet.platformRequest(AppConfig.demoUrl);
                    GameContext.nextState = 1;
                }
                catch (Exception ex3) {}
                break;
            }
        }
    }
    
    /**
     * Paints the content of one state between beginDraw and endDraw. The notice flags are cleared
     * first and may be set again by the case drawn, and the lock banner is added at the end
     * whenever showNotice is set.
     */
    public final void drawScreen(final Graphics g, final int state) {
        final int[] st = BaseCanvas.menuRows[BaseCanvas.menuIndex];
        GameMenuScreen.showNotice = false;
        GameMenuScreen.showHint = false;
        final GameBase game = AppConfig.gameState;
        BaseCanvas.beginDraw();
        BaseCanvas.setFontMode(0);
        switch (state) {
            case 62: {
                BaseCanvas.fonts[0].anchor = 1;
                BaseCanvas.fonts[0].drawItem(g, BaseCanvas.centerX, BaseCanvas.centerY - 15, 138);
                BaseCanvas.fonts[0].drawItem(g, BaseCanvas.centerX, BaseCanvas.centerY, 142);
                BaseCanvas.fonts[0].anchor = 0;
                this.drawCounters(g);
                break;
            }
            case 61: {
                this.drawTitle(g, 138);
                BaseCanvas.fonts[0].drawItem(g, BaseCanvas.marginX(), 32, 139);
                if (AppConfig.demoMode == 2) {
                    // Demo mode 2 turns the left label into string 145 with command -81; any other
                    // mode clears that pair.
                    BaseCanvas.fonts[1].drawWrapped(g, BaseCanvas.width, BaseCanvas.centerY - 10, StringTable.entries[144].data, BaseCanvas.wrapChars, 180, false);
                    st[3] = 145;
                    st[4] = -81;
                }
                else {
                    BaseCanvas.fonts[0].drawWrapped(g, BaseCanvas.width, 50, StringTable.entries[147].data, BaseCanvas.wrapChars, 180, false);
                    st[3] = 0;
                    st[4] = 0;
                }
                this.drawCounters(g);
                break;
            }
            case 60: {
                // Text starts one line below the top of the layout area, using the same y formula
                // as the state 41 hint in drawItems.
                BaseCanvas.fonts[0].drawWrapped(g, BaseCanvas.width, BaseCanvas.layoutPos[0] + BaseCanvas.fontGap() + GameMenuScreen.charHeight, StringTable.entries[137].data, BaseCanvas.wrapChars, 180, false);
                break;
            }
            case 50: {
                BaseCanvas.fonts[0].drawCentered(g, BaseCanvas.centerX, 120, StringTable.entries[13].data);
                break;
            }
            case 42: {
                // Race preview: the picked track image, its group name and number (digitGroups),
                // then the race type string 32 plus type directly below the wrapped name.
                this.drawFrame(g, game.pickedTrack);
                final int slotX = game.pickedTrack;
                final int pos = slotX % 3 + 1;
                final ByteString track = new ByteString(StringTable.entries[84 + GameMenuScreen.digitGroups[slotX]].data);
                track.append(new String("" + pos).getBytes(), GameMenuScreen.key);
                final int nextY = BaseCanvas.fonts[1].drawWrapped(g, BaseCanvas.width, 220, track.data, BaseCanvas.wrapChars, 180, false);
                BaseCanvas.fonts[0].drawWrapped(g, BaseCanvas.width, nextY, StringTable.entries[32 + game.raceType].data, BaseCanvas.wrapChars, 180, false);
                break;
            }
            case 34: {
                this.drawFrame(g, game.slotA);
                final int selectedIdx = game.slotA;
                final int cupId = selectedIdx % 3 + 1;
                final ByteString cupStr = new ByteString(StringTable.entries[84 + GameMenuScreen.digitGroups[selectedIdx]].data);
                cupStr.append(new String("" + cupId).getBytes(), GameMenuScreen.key);
                BaseCanvas.fonts[1].drawWrapped(g, BaseCanvas.width, BaseCanvas.height - (GameMenuScreen.charHeight << 3), cupStr.data, BaseCanvas.wrapChars, 180, false);
                break;
            }
            case 36: {
                BaseCanvas.fontSel = 1;
                BaseCanvas.drawText(g, StringTable.entries[75 + game.slotC], 60);
                int y = 60 + (GameMenuScreen.lineHeight << 1);
                BaseCanvas.fontSel = 0;
                final Image dashImg = GameContext.resources.loadImage(482557981023221L);
                y += GameMenuScreen.charHeight << 1;
                // Draws slotC + 1 copies overlapping by half an image and centres the row. With a
                // 20-pixel image and slotC = 2, the row is 40 wide and starts at centerX - 20,
                // with copies at offsets 0, 10 and 20.
                for (int ti = 0; ti < game.slotC + 1; ++ti) {
                    g.drawImage(dashImg, BaseCanvas.centerX - (dashImg.getWidth() + game.slotC * (dashImg.getWidth() >> 1) >> 1) + ti * (dashImg.getWidth() >> 1), y, 0);
                }
                break;
            }
            case 24: {
                this.drawInfo(g);
                break;
            }
            case 23: {
                final int slotX = game.category;
                final int cupIdx = BaseCanvas.getItemValue(2);
                BaseCanvas.fonts[1].drawWrapped(g, BaseCanvas.width, 100, StringTable.entries[BaseCanvas.getItemValue(0)].data, BaseCanvas.wrapChars, 180, false);
                int y = 140;
                final Image starImg = GameContext.resources.loadImage(470801621743111L);
                // One block per event of the cup: the event number uses fonts[2] for events
                // already filled, then the track label, lap count and race type. Each block
                // advances y by 3 + 2 * charHeight.
                for (int si = 0; si < game.getRowCount(cupIdx); ++si) {
                    g.drawImage(starImg, 60, y + 4, 0);
                    if (game.getFilledRow(cupIdx) > si) {
                        BaseCanvas.fonts[2].drawDigit(g, 64, y + 4, si + 1, 1);
                    }
                    else {
                        BaseCanvas.fonts[1].drawDigit(g, 64, y + 4, si + 1, 1);
                    }
                    y += 3;
                    final int trackSlot = game.getTrackOf(cupIdx, si);
                    final ByteString trackLabel = new ByteString(StringTable.entries[GameBase.iconFor(trackSlot)].data);
                    trackLabel.append(new String("" + (trackSlot % 3 + 1)).getBytes(), GameMenuScreen.key);
                    BaseCanvas.fonts[0].drawString(g, 72, y, trackLabel);
                    final ByteString lapTime = new ByteString(StringTable.entries[38].data);
                    lapTime.append(new String("" + game.getLapCount(cupIdx, si)).getBytes(), GameMenuScreen.key);
                    BaseCanvas.fonts[0].drawString(g, 75 + BaseCanvas.fonts[0].measure(StringTable.entries[GameBase.iconFor(trackSlot)]), y, lapTime);
                    BaseCanvas.fonts[0].drawBytes(g, 80, y += GameMenuScreen.charHeight - 1, StringTable.entries[32 + game.getRaceType(cupIdx, si)].data);
                    y += GameMenuScreen.charHeight + 1;
                }
                final ByteString catName = new ByteString(StringTable.entries[game.getLevel(cupIdx)].data);
                catName.append(StringTable.entries[87 + game.getTrack(cupIdx)].data, GameMenuScreen.key);
                BaseCanvas.fonts[0].drawWrapped(g, 40, 230, catName.data, BaseCanvas.wrapChars, 180, true);
                // When isDone is true the lock banner appears and the medal is not drawn.
                GameMenuScreen.showNotice = AppConfig.gameState.isDone(cupIdx);
                if (!GameMenuScreen.showNotice) {
                    this.drawMedal(g, 190, 195, game.getMedal(cupIdx));
                }
                this.drawStats(g, LevelData.levelData[slotX][cupIdx][0]);
                break;
            }
            case 40: {
                this.drawStandings(g);
                break;
            }
            case 22: {
                BaseCanvas.fontSel = 1;
                BaseCanvas.drawText(g, StringTable.entries[BaseCanvas.getItemValue(0)], 120);
                int y = 120 + (GameMenuScreen.lineHeight << 1);
                BaseCanvas.fontSel = 0;
                final int slotX = BaseCanvas.getItemValue(2);
                GameMenuScreen.showNotice = AppConfig.gameState.isCategoryLocked(slotX);
                final ByteString buf = new ByteString(StringTable.entries[116].data);
                buf.append(new String("" + game.getPoints(slotX)).getBytes(), GameMenuScreen.key);
                buf.append(new String("" + game.getMaxPoints(slotX)).getBytes(), GameMenuScreen.key);
                BaseCanvas.drawText(g, buf, y);
                final Image rowImg = GameContext.resources.loadImage(482557981023221L);
                y += GameMenuScreen.charHeight << 1;
                // Same overlapping centred row as state 36, with slotX + 1 copies.
                for (int ci = 0; ci < slotX + 1; ++ci) {
                    g.drawImage(rowImg, BaseCanvas.centerX - (rowImg.getWidth() + slotX * (rowImg.getWidth() >> 1) >> 1) + ci * (rowImg.getWidth() >> 1), y, 0);
                }
                this.drawStats(g, LevelData.levelRows[slotX]);
                break;
            }
            case 21: {
                this.drawBadge(g, BaseCanvas.getItemValue(2));
                GameMenuScreen.showNotice = game.isLocked(BaseCanvas.getItemValue(2));
                if (game.phase == 1) {
                    GameMenuScreen.showHint = game.isStarted(BaseCanvas.getItemValue(2));
                    if (GameMenuScreen.showHint) {
                        BaseCanvas.fonts[0].drawString(g, BaseCanvas.marginX(), 45, StringTable.entries[36]);
                    }
                }
                break;
            }
            case 11: {
                this.drawDetail(g);
                break;
            }
            case 35: {
                this.drawBadge(g, game.slotB);
                break;
            }
            case 20: {
                final int slotX = BaseCanvas.getItemValue(2);
                this.drawFrame(g, slotX);
                GameMenuScreen.showNotice = game.isTrackLocked(slotX);
                GameMenuScreen.drawOptionList(g, BaseCanvas.marginX(), 40, slotX);
                break;
            }
            case 1: {
                final Image logo = GameContext.resources.loadImage(355797113322075L);
                g.drawImage(logo, BaseCanvas.centerX - (logo.getWidth() >> 1), 22, 0);
                if (AppConfig.demoMode > 0) {
                    BaseCanvas.fonts[1].drawCentered(g, BaseCanvas.centerX, 72, StringTable.entries[138].data);
                    break;
                }
                break;
            }
            // State 3 scrolls the long text of entry 127 with an image under it, and also watches
            // for the unlock key sequence.
            case 3: {
                if (!GameMenuScreen.labelInit) {
                    final byte[] sep = { 36 };
                    StringTable.entries[127].append(GameContext.title.toUpperCase().getBytes(), sep);
                    GameMenuScreen.labelInit = true;
                }
                final int scrollY = TextRenderer.textTop + BaseCanvas.scrollPos;
                final Image logo2 = GameContext.resources.loadImage(476865341507839L);
                final int y = this.drawWrappedText(g, StringTable.entries[127].data, scrollY + 20, 0, TextRenderer.clipBottom, logo2.getHeight());
                // Clips the image to the text area so it cannot overlap the bottom area while
                // scrolling, then restores the full clip.
                g.setClip(0, 0, BaseCanvas.width, TextRenderer.clipBottom);
                g.drawImage(logo2, BaseCanvas.centerX - (logo2.getWidth() >> 1), y, 0);
                g.setClip(0, 0, BaseCanvas.width, BaseCanvas.height);
                // typing the key sequence on this screen unlocks everything
                if (GameContext.keyPending != 0) {
                    // A matching key is consumed so that nothing else acts on it; a wrong key only
                    // resets progress and stays pending.
                    if (GameContext.lastKey == this.codeSequence[this.sequencePos]) {
                        ++this.sequencePos;
                        GameContext.keyPending = 0;
                    }
                    else {
                        this.sequencePos = 0;
                    }
                }
                // After the full sequence, the background flashes for 5 frames, all cars, tracks
                // and modes are unlocked, and counting starts over.
                if (this.sequencePos == this.codeSequence.length) {
                    GameMenuScreen.flashCount = 5;
                    game.unlockCars();
                    game.unlockTracks();
                    game.unlockModes();
                    this.sequencePos = 0;
                    GameMenuScreen.unlocked = true;
                    break;
                }
                break;
            }
            case 4: {
                final int scrollY = TextRenderer.textTop + BaseCanvas.scrollPos;
                int y = scrollY + 20;
                this.drawCenteredText(g, StringTable.entries[GameMenuScreen.selectedIndex + 133].data, y, 0);
                break;
            }
        }
        // Lock banner: a centred image at y 180, the text of entry 118 over it, and an icon 10
        // pixels from the right edge.
        if (GameMenuScreen.showNotice) {
            final Image logo = GameContext.resources.loadImage(465674798442998L);
            g.drawImage(logo, BaseCanvas.centerX - (logo.getWidth() >> 1), 180, 0);
            BaseCanvas.setFontMode(1);
            BaseCanvas.drawText(g, StringTable.entries[118], 181);
            final Image icon = GameContext.resources.loadImage(467785304277137L);
            g.drawImage(icon, BaseCanvas.width - icon.getWidth() - 10, 175, 0);
        }
        BaseCanvas.endDraw();
    }
    
    public final void drawNewRecord(final Graphics g, final int y) {
        BaseCanvas.fonts[1].drawWrapped(g, BaseCanvas.width, y, StringTable.entries[109].data, BaseCanvas.wrapChars, 180, false);
    }
    
    /**
     * Draws the image for medal 0, 1 or 2; any other value draws nothing, so callers may pass the
     * result unchecked.
     */
    private void drawMedal(final Graphics g, final int x, final int y, final int medal) {
        switch (medal) {
            case 0: {
                g.drawImage(GameContext.resources.loadImage(475206482682868L), x, y, 0);
                break;
            }
            case 1: {
                g.drawImage(GameContext.resources.loadImage(473613954030921L), x, y, 0);
                break;
            }
            case 2: {
                g.drawImage(GameContext.resources.loadImage(471885169925523L), x, y, 0);
                break;
            }
        }
    }
    
    /**
     * Lists the best lap times of one car under heading 51, numbered from 1, with the time 10
     * pixels right of its number.
     */
    private static void drawOptionList(final Graphics g, final int x, int y, final int carIdx) {
        BaseCanvas.fonts[0].drawItem(g, x, y, 51);
        y += GameMenuScreen.charHeight + 1;
        for (int i = 0; i < GameBase.bestLaps[carIdx].length; ++i) {
            BaseCanvas.fonts[0].drawDigit(g, x, y, i + 1, 1);
            Dashboard.drawTime(g, x + 10, y, GameBase.bestLaps[carIdx][i]);
            y += GameMenuScreen.charHeight;
        }
    }
    
    /**
     * Draws total and maximum points at y 250 using entry 116, then one line below, entry 117
     * followed by the given value.
     */
    private void drawStats(final Graphics g, final int phase) {
        final int nextY = 0;
        final int x = BaseCanvas.marginX();
        final ByteString buf = new ByteString(StringTable.entries[116].data);
        buf.append(new String("" + AppConfig.gameState.getTotal()).getBytes(), GameMenuScreen.key);
        buf.append(new String("" + AppConfig.gameState.getMaxTotal()).getBytes(), GameMenuScreen.key);
        BaseCanvas.fonts[0].drawString(g, x, 250, buf);
        final int y = 250 + (GameMenuScreen.lineHeight + 1);
        final ByteString buf2 = new ByteString(StringTable.entries[117].data);
        buf2.append(new String("" + phase).getBytes(), GameMenuScreen.key);
        BaseCanvas.fonts[0].drawString(g, x, y, buf2);
    }
    
    /**
     * Shows the car image for itemId 0..6 centred on screen. At y 200 it draws string 78 plus that
     * car's stageTable column 4, and below that its name (87 + itemId) in a 200 by 40 box.
     */
    private void drawBadge(final Graphics g, final int itemId) {
        final long[] imgIds = { 128445485512977L, 133001128320982L, 137287348793766L, 141938464151223L, 146734518593687L, 151588608988017L, 156425019467787L };
        final Image icon = GameContext.resources.loadImage(imgIds[itemId]);
        final int nextY = BaseCanvas.centerY - (icon.getHeight() >> 1);
        g.drawImage(icon, BaseCanvas.centerX - (icon.getWidth() >> 1), nextY, 0);
        final int keySlot = AppConfig.stageTable[itemId][4];
        BaseCanvas.drawText(g, StringTable.entries[78 + keySlot], 200);
        final int y = 200 + (GameMenuScreen.charHeight << 1);
        BaseCanvas.fonts[1].anchor = 1;
        BaseCanvas.fonts[1].drawText(g, 20, y, 200, 40, StringTable.entries[87 + itemId].data, 0);
        BaseCanvas.fonts[1].anchor = 0;
    }
    
    /**
     * Draws the six rows of standings[i], where element 0 is a car id and element 1 the value
     * shown. The value column sits at colPos + colTrack + colTime + colTrack, which is 3 * width /
     * 10 + centerX: on a 240-wide screen, 72 + 120 = 192 (189 for the left-aligned forms).
     */
    private final void drawStandings(final Graphics g) {
        final int rowH = GameMenuScreen.charHeight + 2;
        final int x = BaseCanvas.marginX();
        int y = 0;
        final int colTrack = BaseCanvas.width / 10;
        final int colPos = BaseCanvas.width / 10;
        final int colTime = BaseCanvas.centerX;
        BaseCanvas.setFontMode(0);
        final GameBase game = AppConfig.gameState;
        this.drawStripes(g, 37, 0);
        BaseCanvas.fonts[0].drawBytes(g, colPos + x + 5, 41, StringTable.entries[45].data);
        if (AppConfig.gameState.timed == 1) {
            BaseCanvas.fonts[0].drawBytes(g, colPos + colTrack + colTime + colTrack - 3, 41, StringTable.entries[119].data);
        }
        else {
            BaseCanvas.fonts[0].drawBytes(g, colPos + colTrack + colTime + colTrack - 3, 41, StringTable.entries[130].data);
        }
        y = 40 + (rowH + 4);
        for (int i = 0; i < 6; ++i) {
            this.drawStripes(g, y - 3, 1);
            // The highlight image marks the row of the selected car only while that row also has
            // focus.
            if (AppConfig.gameState.standings[i][0] == AppConfig.gameState.selectedRow && GameBase.focusRow == i) {
                final Image hl = GameContext.resources.loadImage(499209632644236L);
                g.drawImage(hl, x, y, 0);
            }
            if (AppConfig.gameState.standings[i][0] == AppConfig.gameState.markedId && GameBase.focusRow != i) {
                BaseCanvas.fonts[0].drawString(g, 118, y + 2, StringTable.entries[39]);
            }
            if (AppConfig.gameState.raceType != 2) {
                if (AppConfig.gameState.standings[i][0] == AppConfig.gameState.markedId && GameBase.focusRow != i) {
                    BaseCanvas.fonts[2].drawDigit(g, x + 5, y, i + 1, 1);
                }
                else {
                    BaseCanvas.fonts[1].drawDigit(g, x + 5, y, i + 1, 1);
                }
            }
            if (AppConfig.gameState.timed == 1) {
                BaseCanvas.drawNumber(g, AppConfig.gameState.standings[i][1], colPos + colTrack + colTime + colTrack, y + 1, BaseCanvas.fontSel);
            }
            else if (AppConfig.gameState.raceType == 3 && i >= 6 - AppConfig.gameState.hiddenCount) {
                BaseCanvas.fonts[0].drawBytes(g, colPos + colTrack + colTime + colTrack - 3, y + 1, StringTable.entries[20].data);
            }
            else {
                BaseCanvas.drawNumber(g, AppConfig.gameState.standings[i][1], colPos + colTrack + colTime + colTrack - 3, y + 1, 0);
            }
            BaseCanvas.fonts[0].drawText(g, colPos + x + 5, y, 90, rowH * 3, StringTable.entries[87 + game.standings[i][0]].data, 0);
            y += (rowH << 1) + 2;
            // Race type 2 without timing shows only the first row, followed by the new-record line
            // and the score when a record was set.
            if (AppConfig.gameState.raceType == 2 && AppConfig.gameState.timed != 1) {
                break;
            }
        }
        this.drawStripes(g, y - 3, 0);
        if (AppConfig.gameState.raceType == 2 && AppConfig.gameState.timed != 1 && AppConfig.gameState.newRecord) {
            y += rowH << 1;
            BaseCanvas.fonts[1].drawCentered(g, BaseCanvas.width >> 1, y, StringTable.entries[109].data);
            BaseCanvas.drawNumber(g, AppConfig.score, (BaseCanvas.width >> 1) - 17, y + (rowH << 1), 0);
        }
    }
    
    /**
     * Lays out the entries of row n in the style n[9] chooses. Entry i has its string at n[11 +
     * 3i] and its extra value at n[13 + 3i], and the focused entry is BaseCanvas.focusIndex.
     */
    public final void drawItems(final Graphics g, final int[] n) {
        switch (n[9]) {
            case 5: {
                // Carousel: only the focused entry is shown, numbered from 1. The width of the
                // wrapped text just drawn places the arrows on both sides of it.
                final int value = n[11 + BaseCanvas.focusIndex * 3];
                final ByteString buf = new ByteString(StringTable.entries[value].data);
                buf.append(new String("" + (BaseCanvas.focusIndex + 1)).getBytes(), GameMenuScreen.key);
                BaseCanvas.fonts[1].drawWrapped(g, BaseCanvas.width, 220, buf.data, BaseCanvas.wrapChars, 180, false);
                final int totalW = BaseCanvas.fonts[1].textWidth;
                drawPageSelector(g, BaseCanvas.centerX - (totalW >> 1), 220, totalW);
                break;
            }
            case 6: {
                final int totalW = BaseCanvas.centerX + 30;
                drawPageSelector(g, BaseCanvas.centerX - (totalW >> 1), 155, totalW);
                break;
            }
            case 7: {
                GameMenuScreen.hintY = 0;
                if (BaseCanvas.getState() == 41) {
                    GameMenuScreen.hintY = BaseCanvas.fonts[0].drawWrapped(g, BaseCanvas.width, BaseCanvas.layoutPos[0] + BaseCanvas.fontGap() + GameMenuScreen.charHeight, StringTable.entries[131].data, BaseCanvas.wrapChars, 180, false);
                }
                int y = 0;
                // Total height of the list. Outside the start screens, the list is centred in the
                // layout area from layoutPos: with a line height of 14 and 7 entries, rowH is 105
                // and y is 35 + (265 - 105) / 2 = 115.
                final int rowH = (GameMenuScreen.lineHeight + 1) * n[8];
                if (this.isStartState()) {
                    y = 130;
                }
                else {
                    y = BaseCanvas.layoutPos[0] + (BaseCanvas.layoutPos[1] - rowH >> 1);
                    // If the centred list would overlap the state 41 hint, it starts one line
                    // below the hint instead.
                    if (GameMenuScreen.hintY != 0 && y < GameMenuScreen.hintY) {
                        y = GameMenuScreen.hintY + GameMenuScreen.charHeight;
                    }
                }
                if (AppConfig.demoMode > 0 && this.isStartState()) {
                    y += 30;
                }
                if (BaseCanvas.getState() == 52) {
                    BaseCanvas.fonts[0].drawWrapped(g, BaseCanvas.width, BaseCanvas.centerY - (GameMenuScreen.charHeight << 3), StringTable.entries[56].data, BaseCanvas.wrapChars, 180, false);
                    y += 15;
                }
                for (int i = 0; i < n[8]; ++i) {
                    // Entries showing string 136 get a coloured box behind them; the test compares
                    // entry objects, not their text.
                    if (StringTable.entries[n[11 + 3 * i]] == StringTable.entries[136]) {
                        g.setColor(5017562);
                        final int boxW = BaseCanvas.fonts[1].measure(StringTable.entries[136]) + 8;
                        g.fillRect((BaseCanvas.width >> 1) - (boxW >> 1), y, boxW, 15);
                    }
                    if (i == BaseCanvas.focusIndex) {
                        g.setColor(16711680);
                        g.fillRect(0, y, BaseCanvas.width, 15);
                        BaseCanvas.fonts[2].drawCentered(g, BaseCanvas.width >> 1, y, StringTable.entries[n[11 + 3 * i]].data);
                    }
                    else {
                        BaseCanvas.fonts[1].drawCentered(g, BaseCanvas.width >> 1, y, StringTable.entries[n[11 + 3 * i]].data);
                    }
                    y += GameMenuScreen.lineHeight + 1;
                }
                break;
            }
            case 8: {
                int y = 100;
                for (int i = 0; i < n[8]; ++i) {
                    int x = BaseCanvas.marginX();
                    // The extra value selects how the setting is shown: -1 means a label only.
                    // Slot 13 picks string 67 plus its value, slot 4 picks 123 plus its value on
                    // the next line, and any other slot shows 123 or 124 for off or on, so slot
                    // 0's 0/100 range still maps to two strings.
                    final int editType = n[13 + i * 3];
                    if (i == BaseCanvas.focusIndex) {
                        BaseCanvas.setFontMode(2);
                        g.setColor(16711680);
                        g.fillRect(0, y, BaseCanvas.width, 15);
                    }
                    else {
                        BaseCanvas.setFontMode(1);
                        x += 10;
                    }
                    if (editType == -1) {
                        BaseCanvas.fonts[BaseCanvas.fontSel].drawBytes(g, x, y, StringTable.entries[n[11 + 3 * i]].data);
                    }
                    else if (editType == 13) {
                        BaseCanvas.fonts[BaseCanvas.fontSel].drawBytes(g, x, y, StringTable.entries[n[11 + 3 * i]].data);
                        BaseCanvas.fonts[BaseCanvas.fontSel].drawBytes(g, 200, y, StringTable.entries[67 + AppConfig.slotValues[editType]].data);
                    }
                    else if (editType == 4) {
                        BaseCanvas.fonts[BaseCanvas.fontSel].drawBytes(g, x, y, StringTable.entries[n[11 + 3 * i]].data);
                        y += GameMenuScreen.lineHeight - 1;
                        BaseCanvas.fonts[BaseCanvas.fontSel].drawBytes(g, 210, y, StringTable.entries[123 + AppConfig.slotValues[editType]].data);
                    }
                    else {
                        BaseCanvas.fonts[BaseCanvas.fontSel].drawBytes(g, x, y, StringTable.entries[n[11 + 3 * i]].data);
                        BaseCanvas.fonts[BaseCanvas.fontSel].drawBytes(g, 210, y, StringTable.entries[123 + ((AppConfig.slotValues[editType] > 0) ? 1 : 0)].data);
                    }
                    y += GameMenuScreen.lineHeight + 5;
                }
                break;
            }
            case 9: {
                int y = 40;
                final int x = BaseCanvas.marginX();
                for (int i = 0; i < n[8]; ++i) {
                    if (i == BaseCanvas.focusIndex) {
                        BaseCanvas.fonts[2].drawBytes(g, x, y, StringTable.entries[n[11 + 3 * i]].data);
                    }
                    else {
                        BaseCanvas.fonts[1].drawBytes(g, x + 10, y, StringTable.entries[n[11 + 3 * i]].data);
                    }
                    y += GameMenuScreen.lineHeight + 1;
                }
                break;
            }
            case 10: {
                final int totalW = BaseCanvas.centerX + 30;
                drawPageSelector(g, BaseCanvas.centerX - (totalW >> 1), 160, totalW);
                break;
            }
        }
    }
    
    /**
     * Creates the three-slot font array with only fonts[0] loaded, which is enough for drawBar's
     * label check; loadResources fills the other slots.
     */
    public final void initImages() {
        BaseCanvas.fonts = new TextRenderer[3];
        TextRenderer.specialChars = new int[] { 161, 180, 191, 192, 193, 196, 199, 200, 201, 202, 203, 204, 205, 206, 209, 210, 211, 214, 217, 218, 220, 212 };
        BaseCanvas.fonts[0] = new TextRenderer();
        BaseCanvas.fonts[0].load(GameContext.resources.loadGlyphs(21057994471L), 7, 8, 0);
        BaseCanvas.fonts[0].letterSpacing = 0;
    }
    
    /**
     * Must follow initImages and init: it fills fonts[1] and fonts[2] (the same renderer), writes
     * into the layoutPos array from init, and caches the two line heights the layouts use.
     */
    public final void loadResources() {
        BaseCanvas.fonts[1] = new TextRenderer();
        BaseCanvas.fonts[1].load(GameContext.resources.loadGlyphs(6574619291585L), 10, 14, 0);
        BaseCanvas.fonts[2] = BaseCanvas.fonts[1];
        BaseCanvas.layoutPos[0] = 35;
        BaseCanvas.layoutPos[1] = 265;
        BaseCanvas.layoutPos[2] = 20;
        GameMenuScreen.charHeight = BaseCanvas.fonts[0].lineHeight;
        GameMenuScreen.lineHeight = BaseCanvas.fonts[1].lineHeight;
        // When the extra credit is disabled, the marker byte is removed from entry 127. Otherwise
        // entry 128, less its last byte, is appended to 127.
        if (AppConfig.devCreditDisabled) {
            final int idx = StringTable.entries[127].indexOf(GameMenuScreen.key, 0);
            StringTable.entries[127].remove(idx, idx + 1);
            return;
        }
        final byte[] old = StringTable.entries[128].data;
        final byte[] s2 = new byte[old.length - 1];
        System.arraycopy(old, 0, s2, 0, s2.length);
        StringTable.entries[127].append(s2, GameMenuScreen.key);
    }
    
    /**
     * The arrow image is a strip of 17-pixel frames shown through a 17 by 19 clip. The left arrow
     * shows frame 0, or frame 2 at the first entry; the right arrow shows frame 1, or frame 3 at
     * the last entry (offsets 0, 34, 17 and 51). The arrows sit 5 pixels outside the span x..x +
     * w.
     */
    private final void drawPageSelector(final Graphics g, final int x, final int y, final int w) {
        final Image arrow = GameContext.resources.loadImage(460058957846408L);
        if (BaseCanvas.focusIndex != 0) {
            g.setClip(x - 17 - 5, y, 17, 19);
            g.drawImage(arrow, x - 17 - 5, y, 0);
        }
        else {
            g.setClip(x - 17 - 5, y, 17, 19);
            g.drawImage(arrow, x - 17 - 5 - 34, y, 0);
        }
        if (BaseCanvas.focusIndex < BaseCanvas.menuRows[BaseCanvas.menuIndex][8] - 1) {
            g.setClip(x + w + 5, y, 17, 19);
            g.drawImage(arrow, x + w + 5 - 17, y, 0);
        }
        else {
            g.setClip(x + w + 5, y, 17, 19);
            g.drawImage(arrow, x + w + 5 - 51, y, 0);
        }
        g.setClip(0, 0, BaseCanvas.width, BaseCanvas.height);
    }
    
    /**
     * Renders a preview only when the index differs from the cached one; showTrack is set on every
     * call.
     */
    private final void loadFrame(final int animIdx) {
        if (this.cachedIndex != animIdx) {
            this.pixels = MenuRange.render(this.createLookup((byte)animIdx));
            Dashboard.measureTrack(this.pixels);
            this.cachedIndex = animIdx;
        }
        Dashboard.showTrack = true;
    }
    
    /**
     * Centres the preview on screen, 10 pixels below centre.
     */
    public final void drawFrame(final Graphics g, final int animIdx) {
        this.loadFrame(animIdx);
        Dashboard.setTrackPosition(BaseCanvas.centerX - (Dashboard.trackWidth >> 1), BaseCanvas.centerY - (Dashboard.trackHeight >> 1) + 10);
        Dashboard.drawTrack(g, this.pixels, 16777215);
    }
    
    /**
     * Turns every HUD part on, then each settings slot from 6 to 12 that is 0 turns one part off.
     * Race type 2 never shows the position row, and race type 3 shows 6 - hiddenCount cars.
     */
    public static void updateHudFlags() {
        Dashboard.showLapRow = true;
        Dashboard.showPositionRow = true;
        Dashboard.showTimeBar = true;
        Dashboard.showLapTimeBar = true;
        Dashboard.showBestBar = true;
        Dashboard.showTrack = true;
        Dashboard.showNeedle = true;
        if (AppConfig.gameState.raceType == 2) {
            Dashboard.showPositionRow = false;
        }
        else if (AppConfig.slotValues[7] == 0) {
            Dashboard.showPositionRow = false;
        }
        if (AppConfig.slotValues[6] == 0) {
            Dashboard.showLapRow = false;
        }
        if (AppConfig.slotValues[7] == 0) {
            Dashboard.showPositionRow = false;
        }
        if (AppConfig.slotValues[12] == 0) {
            Dashboard.showNeedle = false;
        }
        if (AppConfig.slotValues[8] == 0) {
            Dashboard.showTimeBar = false;
        }
        if (AppConfig.slotValues[9] == 0) {
            Dashboard.showLapTimeBar = false;
        }
        if (AppConfig.slotValues[10] == 0) {
            Dashboard.showBestBar = false;
        }
        if (AppConfig.slotValues[11] == 0) {
            Dashboard.showTrack = false;
        }
        if (AppConfig.gameState.raceType == 3) {
            Dashboard.setCarCount(6 - AppConfig.gameState.hiddenCount);
        }
        else {
            Dashboard.setCarCount(6);
        }
    }
    
    /**
     * Result screen: cup name, then place text 15 pixels lower. A medal, its name (70 + medal) and
     * string 73 appear only when the place earns a medal better than the stored best.
     */
    public final void drawInfo(final Graphics g) {
        final int pos = 0;
        int y = 0;
        final int slot = AppConfig.gameState.cupId;
        BaseCanvas.fontSel = 1;
        y = BaseCanvas.fonts[BaseCanvas.fontSel].drawWrapped(g, BaseCanvas.width, 40, StringTable.entries[AppConfig.gameState.getIconId(slot)].data, BaseCanvas.wrapChars, 180, false);
        BaseCanvas.fontSel = 0;
        final ByteString textBuf = new ByteString(StringTable.entries[24].data);
        textBuf.append(new String("" + AppConfig.gameState.getPlace()).getBytes(), GameMenuScreen.key);
        y = BaseCanvas.fonts[BaseCanvas.fontSel].drawWrapped(g, BaseCanvas.width, y + 15, textBuf.data, BaseCanvas.wrapChars, 180, false);
        y += 5;
        final int track = AppConfig.gameState.medalForPlace(slot, AppConfig.gameState.getPlace());
        if (track != -1 && track > AppConfig.gameState.best) {
            this.drawMedal(g, BaseCanvas.centerX - 11, y, track);
            y += 32;
            BaseCanvas.drawText(g, StringTable.entries[70 + track], y);
            y += GameMenuScreen.charHeight;
            BaseCanvas.drawText(g, StringTable.entries[73], y);
        }
    }
    
    /**
     * Event intro: cup name, then "event n of count" from entry 120 with a 1-based n, the track
     * preview, its group name and number at y 220, and the race type one line below.
     */
    public final void drawDetail(final Graphics g) {
        final int slot = AppConfig.gameState.cupId;
        final int pos = AppConfig.gameState.levelIndex;
        final int idx = AppConfig.gameState.getTrackOf(slot, pos);
        final int totalPos = 0;
        BaseCanvas.fontSel = 1;
        final int y = BaseCanvas.fonts[BaseCanvas.fontSel].drawWrapped(g, BaseCanvas.width, 80, StringTable.entries[AppConfig.gameState.getIconId(slot)].data, BaseCanvas.wrapChars, 180, false);
        BaseCanvas.fontSel = 0;
        final ByteString label = new ByteString(StringTable.entries[120].data);
        label.append(new String("" + (pos + 1)).getBytes(), GameMenuScreen.key);
        label.append(new String("" + AppConfig.gameState.getRowCount(slot)).getBytes(), GameMenuScreen.key);
        BaseCanvas.drawText(g, label, y);
        this.drawFrame(g, idx);
        BaseCanvas.fontSel = 1;
        final int cupId = idx % 3 + 1;
        final ByteString cupStr = new ByteString(StringTable.entries[84 + GameMenuScreen.digitGroups[idx]].data);
        cupStr.append(new String("" + cupId).getBytes(), GameMenuScreen.key);
        BaseCanvas.drawText(g, cupStr, 220);
        BaseCanvas.fontSel = 0;
        BaseCanvas.drawText(g, StringTable.entries[32 + AppConfig.gameState.getRaceType(slot, pos)], 220 + (GameMenuScreen.lineHeight + 1));
    }
    
    /**
     * With phase 0, 1 or 2, the mode name (30, 31 or 34) becomes the header and the row title
     * st[2] moves to a subtitle line. With any other phase, st[2] itself is the header and no
     * subtitle is drawn.
     */
    public final void drawCounters(final Graphics g) {
        final int[] st = BaseCanvas.menuRows[BaseCanvas.menuIndex];
        BaseCanvas.beginDraw();
        int slotIcon = -1;
        int slotText = st[2];
        int headerY = BaseCanvas.fontGap();
        switch (AppConfig.gameState.phase) {
            case 0: {
                slotIcon = slotText;
                slotText = 30;
                break;
            }
            case 1: {
                slotIcon = slotText;
                slotText = 31;
                break;
            }
            case 2: {
                slotIcon = slotText;
                slotText = 34;
                break;
            }
        }
        // Start screens show no header or stripes, but the 5-pixel gap below is still added.
        if (slotText != 0 && !this.isStartState()) {
            BaseCanvas.fonts[1].drawBytes(g, BaseCanvas.marginX(), headerY, StringTable.entries[slotText].data);
            headerY += GameMenuScreen.lineHeight + BaseCanvas.fontGap();
            this.drawStripes(g, headerY, 0);
        }
        headerY += 5;
        if (slotIcon != -1 && BaseCanvas.getState() != 87 && BaseCanvas.getState() != 81) {
            BaseCanvas.fonts[0].drawBytes(g, BaseCanvas.marginX(), headerY, StringTable.entries[slotIcon].data);
        }
        BaseCanvas.setFontMode(0);
        final int leftIcon = st[3];
        // The left label is hidden while the lock banner is up.
        if (leftIcon != 0 && !GameMenuScreen.showNotice) {
            BaseCanvas.fonts[BaseCanvas.fontSel].drawBytes(g, BaseCanvas.iconX(), BaseCanvas.iconY(), StringTable.entries[leftIcon].data);
        }
        final int slotRight = st[5];
        if (slotRight != 0) {
            BaseCanvas.fonts[BaseCanvas.fontSel].drawBytes(g, BaseCanvas.slotX(slotRight), BaseCanvas.iconY(), StringTable.entries[slotRight].data);
        }
        BaseCanvas.endDraw();
    }
    
    /**
     * Draws a checkerboard of 12 by 10 cells in 24 by 20 tiles, then image tiles placed diagonally
     * in 2w by 2h cells. During the unlock flash both checker colours are the same.
     */
    public final void drawBackground(final Graphics g) {
        int c1 = 1658247;
        int c2 = 2056873;
        if (GameMenuScreen.flashCount != 0) {
            c2 = 16711680;
            c1 = 16711680;
            --GameMenuScreen.flashCount;
        }
        for (int y = -20; y < BaseCanvas.height; y += 20) {
            for (int x = -24; x < BaseCanvas.width; x += 24) {
                g.setColor(c1);
                g.fillRect(x + GameMenuScreen.offsetX, y + GameMenuScreen.offsetY, 12, 10);
                g.setColor(c2);
                g.fillRect(x + 12 + GameMenuScreen.offsetX, y + GameMenuScreen.offsetY, 12, 10);
                g.setColor(c2);
                g.fillRect(x + GameMenuScreen.offsetX, y + 10 + GameMenuScreen.offsetY, 12, 10);
                g.setColor(c1);
                g.fillRect(x + 12 + GameMenuScreen.offsetX, y + 10 + GameMenuScreen.offsetY, 12, 10);
            }
        }
        final Image img = GameContext.resources.loadImage(462145063005386L);
        if (img != null) {
            final int iw = img.getWidth();
            final int ih = img.getHeight();
            for (int y2 = -ih << 1; y2 < BaseCanvas.height; y2 += ih << 1) {
                for (int x2 = -iw << 1; x2 < BaseCanvas.width; x2 += iw << 1) {
                    g.drawImage(img, x2 + GameMenuScreen.bgOffsetX, y2 + GameMenuScreen.bgOffsetY, 0);
                    g.drawImage(img, x2 + iw + GameMenuScreen.bgOffsetX, y2 + ih + GameMenuScreen.bgOffsetY, 0);
                }
            }
        }
    }
    
    /**
     * Three 1-pixel lines, one per colour of the chosen set, span the screen between the left and
     * right margins.
     */
    public final void drawStripes(final Graphics g, final int y, final int colorType) {
        final int pad = BaseCanvas.marginX();
        final int[] colors = GameMenuScreen.stripeColors[colorType];
        for (int i = 0; i < 3; ++i) {
            g.setColor(colors[i]);
            g.fillRect(pad, y + i, BaseCanvas.width - pad - pad, 1);
        }
    }
    
    public final void drawCenteredText(final Graphics g, final byte[] buf, final int y, final int mode) {
        this.drawWrappedText(g, buf, y, mode, TextRenderer.clipBottom, 0);
    }
    
    /**
     * Splits buf at each 124 or 0 byte and wraps each piece separately, so buf must contain a 0
     * byte or the scan runs past its end. For example, "AB|C" followed by 0 gives two pieces, AB
     * and C. The widest piece and the piece count are stored back on the font. Returns the y below
     * the last line and sets the scroll-arrow flags.
     */
    public final int drawWrappedText(final Graphics g, final byte[] buf, int y, final int mode, final int clipBottom, final int clipOffset) {
        int lineStart = 0;
        int maxWidth = 0;
        int totalLines = 0;
        int i = 0;
        // lines are separated by '|'
        while (i == 0 || buf[i - 1] != 0) {
            if (buf[i] == 124 || buf[i] == 0) {
                // Each piece is copied into the shared lineBuffer with its own 0 terminator,
                // because drawWrapped expects terminated bytes.
                System.arraycopy(buf, lineStart, BaseCanvas.lineBuffer, 0, i - lineStart);
                BaseCanvas.lineBuffer[i - lineStart] = 0;
                y = BaseCanvas.fonts[BaseCanvas.fontSel].drawWrapped(g, BaseCanvas.width, y, BaseCanvas.lineBuffer, BaseCanvas.wrapChars, 180, false);
                lineStart = i + 1;
                if (BaseCanvas.fonts[BaseCanvas.fontSel].textWidth > maxWidth) {
                    maxWidth = BaseCanvas.fonts[BaseCanvas.fontSel].textWidth;
                }
                ++totalLines;
            }
            ++i;
        }
        BaseCanvas.fonts[BaseCanvas.fontSel].textWidth = maxWidth;
        BaseCanvas.fonts[BaseCanvas.fontSel].lineCount = totalLines;
        g.setColor(42669);
        int arrowX = (BaseCanvas.width >> 1) + 5 + mode;
        final int arrowY = BaseCanvas.height - 10;
        // A down arrow is drawn when the text plus clipOffset reaches the bottom of the clip area,
        // and an up arrow when the text has been scrolled up (scrollPos below 0).
        if (y + clipOffset >= clipBottom) {
            for (i = 0; i < 4; ++i) {
                g.drawLine(arrowX - 10 + i, arrowY + 4 - i, arrowX - 10 - i, arrowY + 4 - i);
            }
            BaseCanvas.moreBelow = true;
        }
        else {
            BaseCanvas.moreBelow = false;
        }
        if (BaseCanvas.scrollPos < 0) {
            for (i = 0; i < 4; ++i) {
                g.drawLine(arrowX + i, arrowY + i, arrowX - i, arrowY + i);
            }
            BaseCanvas.moreAbove = true;
        }
        else {
            BaseCanvas.moreAbove = false;
        }
        return y;
    }
    
    /**
     * Loading screen: a cleared screen, the background, header string 7 with stripes, and the
     * progress bar.
     */
    public final void drawTransition(final Graphics g, final int pct) {
        g.setColor(0);
        g.fillRect(0, 0, BaseCanvas.width, BaseCanvas.height);
        this.drawBackground(g);
        int y = BaseCanvas.fontGap();
        BaseCanvas.setFontMode(1);
        BaseCanvas.fonts[BaseCanvas.fontSel].drawBytes(g, BaseCanvas.marginX(), y, StringTable.entries[7].data);
        y += GameMenuScreen.lineHeight + BaseCanvas.fontGap();
        this.drawStripes(g, y, 0);
        this.drawProgressBar(g, pct);
    }
    
    /**
     * The fill width is w * pct / 100, so a 200-pixel bar at 45 shows 90 pixels. The label is
     * drawn only once fonts[0] exists, so the bar can be drawn before the fonts load.
     */
    public final void drawBar(final Graphics g, final int pct, final boolean showLabel) {
        final int x = BaseCanvas.marginX();
        final int y = BaseCanvas.height - BaseCanvas.fontGap() - 4;
        final int w = BaseCanvas.width - x - x;
        g.setColor(BaseCanvas.colors[8]);
        g.drawRect(x - 1, y - 1, w + 1, 4);
        g.setColor(10526880);
        g.fillRect(x, y, w * pct / 100, 3);
        if (BaseCanvas.fonts != null && BaseCanvas.fonts[0] != null && showLabel) {
            BaseCanvas.beginDraw();
            BaseCanvas.setFontMode(0);
            BaseCanvas.fonts[BaseCanvas.fontSel].drawString(g, x + 2, y - 12, StringTable.entries[7]);
            BaseCanvas.endDraw();
        }
    }
    
    public final void drawProgressBar(final Graphics g, final int pct) {
        this.drawBar(g, pct, true);
    }
    
    /**
     * Returns 1 when a select bit is set (the cursor is stored as the chosen option), 0 for the
     * back bit, and -1 otherwise. The list is repainted only when needsRedraw is set and uses a
     * platform font (proportional, plain, medium). The soft-key labels follow the language under
     * the cursor.
     */
    public final int drawLanguageMenu(final Graphics g, final int menuId, final int keys) {
        final String[] opt1 = { "English", "Fran\u00e7ais", "Italiano", "Deutsch", "Espa\u00f1ol", "Dutch", "Portuguese" };
        final String[] opt2 = { "SELECT", "SELECT.", "SEL.", "AUSW.", "SELEC.", "", "" };
        final String[] opt3 = { "EXIT", "QUITTER", "ESCI", "BEENDEN", "SALIR", "", "" };
        int result = -1;
        final int first = MenuRange.first(menuId);
        final int last = MenuRange.last(menuId);
        if (GameContext.needsRedraw) {
            GameContext.needsRedraw = false;
            final Font font = Font.getFont(64, 0, 8);
            final int itemH = font.getHeight();
            g.setColor(16777215);
            g.fillRect(0, 0, BaseCanvas.width, BaseCanvas.height);
            final int pad = 8;
            final int margin = BaseCanvas.width - 8;
            // The list is centred vertically using last as the item count, with a pitch of itemH +
            // 4.
            int y = BaseCanvas.centerY - itemH - ((itemH + 4) * last >> 1);
            g.setFont(font);
            for (int i = first; i <= last; ++i) {
                if (MenuRange.isEnabled(menuId, i)) {
                    final int tw = g.getFont().stringWidth(opt1[i]);
                    if (BaseCanvas.cursor == i) {
                        g.setColor(0);
                        final int ty = y - 3;
                        g.setColor(5263440);
                        g.fillRoundRect(pad - 4, ty, margin, itemH + 6, 16, 16);
                        g.setColor(16777215);
                        g.fillRoundRect(pad - 3, ty + 1, margin - 2, itemH + 4, 16, 16);
                        g.setColor(22708);
                        g.fillRoundRect(pad - 2, ty + 2, margin - 4, itemH + 2, 16, 16);
                        g.setColor(16776960);
                    }
                    else {
                        g.setColor(0);
                    }
                    g.drawString(opt1[i], BaseCanvas.width - tw >> 1, y, 0);
                    y += itemH + 4;
                }
            }
            final int sy = BaseCanvas.height - itemH - 2;
            g.setColor(0);
            g.drawString(opt2[BaseCanvas.cursor], softKeyLeftX(), sy, 0);
            g.drawString(opt3[BaseCanvas.cursor], softKeyRightX(g, opt3[BaseCanvas.cursor]), sy, 0);
        }
        // Up and down step to the previous or next enabled entry between first and last; the
        // stored navAction is consumed either way.
        if (GameContext.navAction == 1) {
            if (keys == 1) {
                GameContext.navAction = 0;
                if (BaseCanvas.cursor > first) {
                    int idx = BaseCanvas.cursor - 1;
                    while (true) {
                        BaseCanvas.cursor = idx;
                        if (MenuRange.isEnabled(menuId, BaseCanvas.cursor)) {
                            break;
                        }
                        idx = BaseCanvas.cursor - 1;
                    }
                }
            }
            else if (keys == 2) {
                GameContext.navAction = 0;
                if (BaseCanvas.cursor < last) {
                    int idx = BaseCanvas.cursor + 1;
                    while (true) {
                        BaseCanvas.cursor = idx;
                        if (MenuRange.isEnabled(menuId, BaseCanvas.cursor)) {
                            break;
                        }
                        idx = BaseCanvas.cursor + 1;
                    }
                }
            }
        }
        if ((keys & 0x10) == 0x10 || (keys & 0x100) == 0x100) {
            GameContext.keyPending = 0;
            GameContext.navAction = 0;
            GameContext.resources.selectedOption = BaseCanvas.cursor;
            result = 1;
        }
        else if ((keys & 0x200) == 0x200) {
            GameContext.keyPending = 0;
            GameContext.navAction = 0;
            result = 0;
        }
        return result;
    }
    
    /**
     * Draws a speaker icon, the question and, unless DeviceCheck.checkFlag is true, soft-key
     * labels, all in the language at the cursor. Returns 50 for the select bits, 0 for the back
     * bit, and -1 otherwise.
     */
    public final int drawAudioPrompt(final Graphics g, final int keys) {
        final String[] questions = { "Enable Audio?", "Activer l'Audio?", "Attiva l'Audio?", "Ton anschalten?", "\u00bfPermitir Sonido?", "", "" };
        final String[] yesLabels = { "Yes", "Oui", "S\u00ec", "Ja", "S\u00ed", "", "" };
        final String[] noLabels = { "No", "Non", "No", "Nein", "No", "", "" };
        int result = -1;
        if (GameContext.needsRedraw) {
            GameContext.needsRedraw = false;
            final Font font = Font.getFont(64, 0, 8);
            final int fh = font.getHeight();
            g.setColor(16777215);
            g.fillRect(0, 0, BaseCanvas.width, BaseCanvas.height);
            final int iconCx = BaseCanvas.centerX - 32;
            int iconCy = BaseCanvas.centerY - 48;
            g.setColor(5263440);
            g.fillRoundRect(iconCx - 1, iconCy - 1, 66, 66, 16, 16);
            g.setColor(16777215);
            g.fillRoundRect(iconCx, iconCy, 64, 64, 16, 16);
            g.setColor(22708);
            g.fillRoundRect(iconCx + 2, iconCy + 2, 60, 60, 16, 16);
            // The note shape is drawn twice: dark first, then white 2 pixels up and left, which
            // gives it a shadow.
            g.setColor(5263440);
            iconCy += 2;
            g.fillArc(iconCx + 12, iconCy + 36, 16, 16, 0, 360);
            g.fillArc(iconCx + 36, iconCy + 32, 16, 16, 0, 360);
            g.fillRect(iconCx + 24, iconCy + 12, 4, 34);
            g.fillRect(iconCx + 24, iconCy + 12, 24, 4);
            g.fillRect(iconCx + 48, iconCy + 12, 4, 26);
            g.setColor(16777215);
            final int spkCx = iconCx - 2;
            final int spkCy = iconCy - 2;
            g.fillArc(spkCx + 12, spkCy + 36, 16, 16, 0, 360);
            g.fillArc(spkCx + 36, spkCy + 32, 16, 16, 0, 360);
            g.fillRect(spkCx + 24, spkCy + 12, 4, 34);
            g.fillRect(spkCx + 24, spkCy + 12, 24, 4);
            g.fillRect(spkCx + 48, spkCy + 12, 4, 26);
            final int yesNoY = iconCy + 70;
            g.setFont(font);
            g.setColor(0);
            final int tw = g.getFont().stringWidth(questions[BaseCanvas.cursor]);
            g.drawString(questions[BaseCanvas.cursor], BaseCanvas.width - tw >> 1, yesNoY, 0);
            if (!DeviceCheck.checkFlag()) {
                final int sy = BaseCanvas.height - fh - 2;
                g.setColor(0);
                g.drawString(yesLabels[BaseCanvas.cursor], softKeyLeftX(), sy, 0);
                g.drawString(noLabels[BaseCanvas.cursor], softKeyRightX(g, noLabels[BaseCanvas.cursor]), sy, 0);
            }
        }
        if ((keys & 0x10) == 0x10 || (keys & 0x100) == 0x100) {
            GameContext.keyPending = 0;
            GameContext.navAction = 0;
            result = 50;
        }
        else if ((keys & 0x200) == 0x200) {
            GameContext.keyPending = 0;
            GameContext.navAction = 0;
            result = 0;
        }
        return result;
    }
}
