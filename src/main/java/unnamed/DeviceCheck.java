/*
 * Fronts a sound player and a vibrator. setup sizes the player and binds the vibrator to the
 * midlet's display, update advances both, and the other methods forward sound requests using
 * option values from AppConfig.slotValues. checkFlag separately probes once whether the platform
 * lists MIDI among its media types.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

public final class DeviceCheck {
    public static MIDlet midlet;
    private static int midiState;
    private final SoundPlayer player = new SoundPlayer();
    private final Vibrator vibrator = new Vibrator();

    /**
     * midlet must be assigned first, since the vibrator is bound to the Display obtained from it.
     */
    public final void setup(int n) {
        player.allocate(n);
        vibrator.init(Display.getDisplay(midlet), 0);
    }

    public final int load(ResourceLoader r, long[] ids, int[] types) {
        return player.load(r, ids, types);
    }

    public final void update() {
        player.update();
        vibrator.update();
    }

    /**
     * Unlike playClip, this does not check that option slot 0 is on; it passes that slot's value
     * for any clip and loop count.
     */
    public final void playSound(int clip, int loops) {
        player.request(clip, AppConfig.slotValues[0], loops);
    }

    public final void stopSound(int clip) {
        player.stop(clip);
    }

    // also leaves the suspended state (see pause)
    public final void stopAll() {
        player.stop();
        player.requestClose();
    }

    public final void pause() {
        player.commit();
    }

    public final void silence() {
        player.stop();
    }

    public final void closePlayer(int clip) {
        player.requestClose();
    }

    // plays clip 0 (tune, option slot 0) or clip 1 (effect, option slot 1) once when that option is on
    public final void playClip(int clip) {
        if (clip >= 0 && clip < 2 && AppConfig.slotValues[clip] > 0) {
            player.request(clip, AppConfig.slotValues[clip], 1);
        }
    }

    public final void close() {
        player.clear();
        vibrator.stop();
    }

    // true only when the device lists its content types and MIDI is not among them
    public static boolean checkFlag() {
        if (midiState == 0) {
            // Marked 1 before probing, so a query that throws or lists nothing counts as MIDI
            // present and is not retried.
            midiState = 1;
            try {
                String[] types = Manager.getSupportedContentTypes(null);
                if (types != null && types.length > 0) {
                    midiState = 2;
                    for (int i = 0; i < types.length; i++) {
                        if ("audio/midi".equals(types[i])) {
                            midiState = 1;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return midiState == 2;
    }
}
