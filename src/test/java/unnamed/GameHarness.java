package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless mode (system class loader, so the tests see the game's statics). */
public abstract class GameHarness {
    /**
     * Key codes as the game's canvas receives them; the digit keys are sent as their character
     * codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Writes a temporary JAD with the MIDlet entry plus the extra attributes, then starts the
     * emulator headless at 240x320.
     */
    static void start(String jadExtra) throws Exception {
        File jad = File.createTempFile("rally", ".jad");
        jad.deleteOnExit();
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-Name: Rally\nMIDlet-1: Rally,,DalreTix.DalreTix_2\nMicroEdition-Profile: MIDP-2.0\n"
                + "MicroEdition-Configuration: CLDC-1.1\n" + jadExtra);
        w.close();
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "--propertiesjad", jad.getPath(), "DalreTix.DalreTix_2"});
        // State 4 is the language list, the first screen after start.
        waitFor(() -> GameContext.state == 4, 20000);
    }

    /** Language English, audio yes: the main menu with its resources loaded. */
    static void startToMenu(String jadExtra) throws Exception {
        start(jadExtra);
        tap(FIRE);
        waitFor(() -> GameContext.state == 3, 5000);
        tap(SOFT_LEFT);
        // Loading the menu resources can take up to 30 seconds.
        waitFor(() -> GameContext.state == 8, 30000);
    }

    /**
     * Polls every 10 ms. A timeout names both the game state and the menu state to show where the
     * game stuck.
     */
    static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; game state " + GameContext.state + ", menu " + BaseCanvas.getState());
            }
            Thread.sleep(10);
        }
    }

    /** Taps a key n times. */
    static void tap(int key, int n) throws InterruptedException {
        for (int i = 0; i < n; i++) tap(key);
    }

    /** Drives the running race like a player: auto-accelerate on, steering back to the road's middle, fast frames. */
    static void driveUntil(BooleanSupplier done, long ms) throws InterruptedException {
        AppConfig.slotValues[4] = 1;
        // Frame interval 2 instead of 80 speeds up the race; it is set back to 80 at the end.
        GameContext.frameInterval = 2;
        long end = System.currentTimeMillis() + ms;
        int held = 0;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("race not over; game state " + GameContext.state + ", laps " + RallyGameScreen.carLapIndex[0]);
            }
            int x = RallyGameScreen.carX[0];
            // Steers only while racing: LEFT when x > 40, RIGHT when x < -10, otherwise no key.
            int want = GameContext.state != 9 ? 0 : x > 40 ? LEFT : x < -10 ? RIGHT : 0;
            // Only changes are sent, so a held key stays pressed across polls the way a player
            // holds it.
            if (want != held) {
                if (held != 0) AppConfig.screen.keyReleased(held);
                if (want != 0) AppConfig.screen.keyPressed(want);
                held = want;
            }
            Thread.sleep(2);
        }
        // Releases any held key so it does not carry into the menus.
        if (held != 0) AppConfig.screen.keyReleased(held);
        GameContext.frameInterval = 80;
    }

    /** Runs the race that is loading or running until the menus show again. */
    static void raceToMenus() throws InterruptedException {
        waitFor(() -> GameContext.state == 9, 20000);
        // The whole race gets 240 seconds at fast frames.
        driveUntil(() -> GameContext.state != 9, 240000);
        Thread.sleep(200);
        // nextState -1 means no state change is pending.
        waitFor(() -> GameContext.state == 8 && GameContext.nextState == -1, 20000);
    }

    /** One key press and release; returns once a frame has taken it, is over, and the state it asked for has begun. */
    static void tap(int key) throws InterruptedException {
        AppConfig.screen.keyPressed(key);
        AppConfig.screen.keyReleased(key);
        // Waits until the key events are consumed, the frame has ended and no state change is
        // pending, so the next assert sees a settled state.
        waitFor(() -> GameContext.taps.isEmpty() && betweenFrames() && GameContext.nextState == -1, 10000);
    }

    /** True when the game's frame thread sleeps between two frames, or has ended. */
    static boolean betweenFrames() {
        // Finds the thread running GameContext.run by its stack; Thread.sleep just above run marks
        // the gap between two frames.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (int i = 1; i < stack.length; i++) {
                if (stack[i].getClassName().equals("unnamed.GameContext") && stack[i].getMethodName().equals("run")) {
                    return stack[i - 1].getClassName().equals("java.lang.Thread") && stack[i - 1].getMethodName().equals("sleep");
                }
            }
        }
        // No such thread means the game has stopped, which counts as between frames.
        return true;
    }
}
