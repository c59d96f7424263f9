/*
 * Runs the game loop on its own thread over a full-screen canvas, leaving drawing, updating,
 * quitting and back handling to subclasses. Key events arrive on the UI thread and, under the
 * class lock, set bits in a held mask and queue each press. Every frame applies any pending state,
 * copies the held bits, takes at most one queued press, calls updateState and repaints. attach has
 * to run before start so the screen size and title are in place.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameContext extends Canvas implements Runnable {
    public static int state = 0;
    /**
     * -1 means no switch is pending; run applies it at the start of the next frame.
     */
    public static int nextState = -1;
    public static int pendingAction;
    public static boolean needsRedraw = true;
    public static boolean quitRequested;
    public static int keyState;
    public static int keyPending;
    public static int lastKey;
    /**
     * Set to 1 on a frame that takes a press; BaseCanvas.handleKeys clears it once used.
     */
    public static int navAction;
    public static int screenWidth;
    public static int screenHeight;
    public static long frameInterval;
    public static Random random = new Random();
    public static String title;
    public static ResourceLoader resources = new ResourceLoader();
    /**
     * volatile so exitScreen, called from another thread, stops the loop.
     */
    private volatile boolean running;
    private static int held;
    // the key presses that no frame has taken yet, oldest first
    static final Vector taps = new Vector();

    public static synchronized void clearInput() {
        held = 0;
        taps.removeAllElements();
        keyState = 0;
        keyPending = 0;
        navAction = 0;
    }

    public static int columnCount() {
        return screenWidth;
    }

    public static int bottomLimit() {
        return screenHeight;
    }

    public void attach(MIDlet m) {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        title = m.getAppProperty("MIDlet-Name");
        if (title == null) {
            // A missing MIDlet-Name property becomes an empty title.
            title = "";
        }
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            if (nextState != -1) {
                state = nextState;
                nextState = -1;
                needsRedraw = true;
            }
            // the keys of this frame: those held, and the oldest press not taken yet, so that no press is lost
            synchronized (GameContext.class) {
                keyState = held;
                if (!taps.isEmpty()) {
                    lastKey = ((Integer) taps.firstElement()).intValue();
                    keyState |= bit(lastKey);
                    keyPending = 1;
                    navAction = 1;
                    taps.removeElementAt(0);
                }
            }
            updateState();
            // Quitting ends the loop and calls quitGame on the loop thread, skipping that frame's
            // repaint.
            if (quitRequested) {
                running = false;
                quitGame();
                return;
            }
            repaint();
            serviceRepaints();
            // Keeps a steady pace: with frameInterval 50 and 30 ms of work, the thread sleeps 20;
            // a frame over budget only yields.
            long rest = frameInterval - (System.currentTimeMillis() - begin);
            try {
                if (rest > 0) {
                    Thread.sleep(rest);
                } else {
                    Thread.yield();
                }
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        paintState(g);
    }

    public abstract void paintState(Graphics g);

    public abstract void updateState();

    public abstract void quitGame();

    public abstract void handleBack();

    public void exitScreen() {
        running = false;
    }

    // the host closes the game: keep the options and progress
    public void shutdown() {
        if (AppConfig.gameState != null) {
            AppConfig.gameState.prepare();
        }
        exitScreen();
    }

    public boolean isBusy() {
        // Busy while the resource loader reports status 1.
        return resources.status == 1;
    }

    public void setLoading(boolean on) {
        // Turning on starts RefreshTask on a new thread; turning off runs StopTask on the caller's
        // thread.
        if (on) {
            new Thread(new RefreshTask()).start();
        } else {
            new StopTask().run();
        }
    }

    public void stopAudio() {
        if (AppConfig.device != null) {
            AppConfig.device.stopAll();
        }
    }

    public void keyPressed(int code) {
        needsRedraw = true;
        synchronized (GameContext.class) {
            held |= bit(code);
            // Each press is queued even if the key is still held, so quick repeated presses are
            // handled one per frame.
            taps.addElement(new Integer(code));
        }
    }

    public void keyReleased(int code) {
        synchronized (GameContext.class) {
            // Only the held bit is cleared; a press already queued is still taken by a later
            // frame.
            held &= ~bit(code);
        }
        needsRedraw = true;
    }

    protected void showNotify() {
        needsRedraw = true;
    }

    // MicroEmulator gives the digit keys no game action, so they are mapped here
    private int bit(int code) {
        // Codes -6 and -7 give the bits 0x100 and 0x200 that BaseCanvas.handleKeys treats as its
        // two soft-key commands; digits 2, 8, 4 and 6 give the arrow bits and 5 gives 0x40.
        switch (code) {
            case -6:
                return 0x100;
            case -7:
                return 0x200;
            case KEY_NUM2:
                return 1;
            case KEY_NUM8:
                return 2;
            case KEY_NUM4:
                return 4;
            case KEY_NUM6:
                return 8;
            case KEY_NUM5:
                return 0x40;
        }
        int action;
        // getGameAction throws IllegalArgumentException for an invalid key code, which then sets
        // no bit; actions other than the five listed also give 0.
        try {
            action = getGameAction(code);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 0x10;
        }
        return 0;
    }
}
