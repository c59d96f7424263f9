/*
 * Drives vibration through Display.vibrate. In mode 1, update counts down repeated 500 ms pulses;
 * in mode 0, it plays one vibration pulses milliseconds long. stop cancels the vibration and
 * disables further updates.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class Vibrator {
    /**
     * This field is static, so the last init sets the display for every instance.
     */
    private static Display display;
    private int pulses;
    private boolean vibrating;
    private int mode;
    private boolean done;

    public final void init(Display d, int m) {
        display = d;
        mode = m;
    }

    public final void stop() {
        if (!done) {
            cancel();
            done = true;
        }
    }

    private void cancel() {
        try {
            display.vibrate(0);
            pulses = 0;
            vibrating = false;
        } catch (Exception e) {
        }
    }

    public final int update() {
        if (!done) {
            if (mode == 1) {
                // With pulses 3, successive updates vibrate, vibrate, then cancel as the count
                // reaches zero.
                if (pulses > 0) {
                    pulses--;
                    if (vibrating && pulses == 0) {
                        cancel();
                    } else {
                        vibrate(500);
                    }
                }
            } else if (mode == 0 && pulses > 0) {
                vibrate(pulses);
                pulses = 0;
            }
        }
        return 0;
    }

    private void vibrate(int duration) {
        try {
            display.vibrate(duration);
            vibrating = duration > 0;
        } catch (Exception e) {
        }
    }
}
