/*
 * Holds the game's shared static state: the screen, stage controller, game initializer and device
 * check, the race timing and phase values, the score, the stage tuning rows, and options that load
 * reads from the MIDlet's application properties.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class AppConfig {
    public static RallyGameScreen screen;
    public static StageController stage;
    public static GameInitializer gameState;
    public static DeviceCheck device;
    public static long clock;
    public static long pauseStart;
    public static long phaseElapsed;
    public static long newRecordUntil;
    public static long phaseDeadline;
    public static long remainingTime;
    public static int phase;
    public static long bestLapTime;
    public static int score;
    public static int[] slotValues = new int[14];
    /**
     * There are seven rows of five values. beginRace copies the row at selectedRow into tuning,
     * and the fifth column holds only 0, 1 or 2.
     */
    public static final int[][] stageTable = {
        { 35, 25, 70, 60, 0 },
        { 35, 30, 65, 60, 0 },
        { 45, 55, 60, 40, 1 },
        { 55, 50, 55, 40, 1 },
        { 70, 75, 35, 70, 2 },
        { 75, 75, 30, 80, 2 },
        { 90, 90, 90, 90, 2 }
    };
    public static final int[] lookupTable = {0, 84, 1, 84, 2, 84, 3, 85, 4, 85, 5, 85, 6, 86, 7, 86, 8, 86};
    public static String[] codeNames = {"SRGA", "SRST"};
    public static String demoUrl;
    public static String upSellUrl;
    public static int upSell = 0;
    public static int demoMode = 0;
    public static boolean devCreditDisabled = false;

    public static final void load(MIDlet midlet) {
        String v;
        // The value is lowercased first, so any casing of true enables it. Any other value sets
        // false, and an absent property keeps the default.
        if ((v = midlet.getAppProperty("DevCreditDisable")) != null) devCreditDisabled = v.toLowerCase().equals("true");

        if ((v = midlet.getAppProperty("ms-upSell")) != null) {
            try {
                upSell = Integer.parseInt(v);
            } catch (NumberFormatException e) {
                upSell = 0;
            }
            // Only values above 2 are reset, so a negative number is kept as parsed.
            if (upSell > 2) upSell = 0;
        }

        upSellUrl = midlet.getAppProperty("ms-upSellUrl");
        // This check runs after parsing, so a missing URL turns upsell off whatever the mode
        // property said. Demo mode below follows the same order.
        if (upSellUrl == null) upSell = 0;

        if ((v = midlet.getAppProperty("ms-demoMode")) != null) {
            try {
                demoMode = Integer.parseInt(v);
            } catch (NumberFormatException e) {
                demoMode = 0;
            }
            if (demoMode > 2) demoMode = 0;
        }

        demoUrl = midlet.getAppProperty("ms-demoUrl");
        if (demoUrl == null) demoMode = 0;
    }
}
