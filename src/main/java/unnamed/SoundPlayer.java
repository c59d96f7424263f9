/*
 * Plays short audio clips through the MIDP media API, one player at a time, driven by an integer
 * state field. allocate sizes the clip tables, load fills them from a ResourceLoader and enters
 * state 1, and request only records which clip to play. Repeated update calls then close a stale
 * player, create one for the requested clip and start it, one step per call. commit and
 * requestClose set states that update turns into suspending or releasing the player.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    /**
     * Indexed by the per-clip type code given to load, so each type must be 0 to 4.
     */
    private static final String[] CONTENT_TYPES;
    /**
     * 0 idle, 1 ready, 2 suspend pending, 3 suspended, 4 resume pending, 5 close pending; update
     * acts on 1, 2, 4 and 5.
     */
    private int state;
    private Player player;
    private VolumeControl volumeControl;
    private int volume;
    private int[] clipTypes;
    private AngleLookup[] clips;
    private int clipCount;
    /**
     * The clip whose player currently exists, or -1; requestedIndex is the clip waiting to start,
     * or -1.
     */
    private int loadedIndex;
    private int requestedIndex;
    private int loopCount;

    /**
     * Must run before load, with a capacity at least as large as any later ids array.
     */
    public final void allocate(int i) {
        this.clipTypes = new int[i];
        this.clips = new AngleLookup[i];
        this.clipCount = 0;
        this.loadedIndex = -1;
        this.requestedIndex = -1;
        this.state = 0;
    }

    /**
     * Replaces any earlier set and closes its player; types is read in step with ids, so it needs
     * at least ids.length entries.
     */
    public final int load(ResourceLoader source, long[] ids, int[] types) {
        if (this.clipCount != 0) {
            clear();
        }
        this.clipCount = ids.length;
        for (int i = 0; i < this.clipCount; i++) {
            this.clipTypes[i] = types[i];
            this.clips[i] = source.findLookup(ids[i]);
        }
        this.requestedIndex = -1;
        this.state = 1;
        return 0;
    }

    /**
     * Only records the request, which update later starts. A loops value of -1 becomes 1, so the
     * clip plays once.
     */
    public final void request(int index, int volume, int loops) {
        if (loops == -1) {
            loops = 1;
        }
        this.loopCount = loops;
        this.volume = volume;
        this.requestedIndex = index;
    }

    public final boolean isPlaying(int i) {
        // 400 is Player.STARTED, so a loaded clip that was stopped or has finished counts as not
        // playing.
        if (i == this.loadedIndex && this.player != null && this.player.getState() == 400) {
            return true;
        }
        return false;
    }

    public final void commit() {
        if (this.state == 1) {
            this.state = 2;
        }
    }

    /**
     * Stops the player but keeps it, so requesting the same index again can start it without
     * reloading.
     */
    public final void stop(int i) {
        if (i == this.loadedIndex) {
            stopPlayer();
            this.loopCount = 0;
        }
        if (this.requestedIndex == i) {
            this.requestedIndex = -1;
        }
    }

    public final void stop() {
        if (this.loadedIndex != -1) {
            stop(this.loadedIndex);
        }
        this.requestedIndex = -1;
    }

    public final int requestClose() {
        if (this.state != 0) {
            this.state = 5;
        }
        return 0;
    }

    public final int clear() {
        closePlayer();
        for (int i = 0; i < this.clipCount; i++) {
            this.clipTypes[i] = -1;
            this.clips[i] = null;
        }
        this.clipCount = 0;
        this.state = 0;
        return 0;
    }

    // Advances the playback state machine by one step.
    public final int update() {
        switch (this.state) {
            case 1:
                // Nothing happens while the loaded clip still plays, so a new request waits until
                // it ends or is stopped.
                if (this.requestedIndex != -1 && !isPlaying(this.loadedIndex)) {
                    if (this.requestedIndex != this.loadedIndex) {
                        // Switching clips takes three calls: with clip 1 loaded and stopped, after
                        // request(3) one update closes clip 1's player, the next loads clip 3, and
                        // the third starts it.
                        if (isActive()) {
                            closePlayer();
                            break;
                        }
                        loadClip(this.requestedIndex);
                        break;
                    }
                    // On failure the request stays set, so the next update tries again.
                    if (startPlayback() == 0) {
                        this.requestedIndex = -1;
                        break;
                    }
                }
                break;
            case 2:
                suspend();
                this.state = 3;
                break;
            case 4:
                resume();
                this.state = 1;
                break;
            case 5:
                // If closing throws, the state stays 5 and the close is retried on the next
                // update.
                if (closePlayer() == 0) {
                    this.state = 1;
                    break;
                }
                break;
        }
        return 0;
    }

    private int loadClip(int i) {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.clips[i].table, this.clips[i].offset, this.clips[i].size);
            this.player = Manager.createPlayer(byteArrayInputStream, CONTENT_TYPES[this.clipTypes[i]]);
            this.player.realize();
            this.player.prefetch();
            this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
            byteArrayInputStream.close();
            // loadClip is only called with requestedIndex, so this records the clip just loaded.
            this.loadedIndex = this.requestedIndex;
            return 0;
        } catch (Exception e) {
            // Any failure clears both indexes, so the request is dropped rather than retried.
            closePlayer();
            this.player = null;
            this.requestedIndex = -1;
            this.loadedIndex = -1;
            return -1;
        }
    }

    private void suspend() {
        stopPlayer();
    }

    private void resume() {
        closePlayer();
    }

    private void stopPlayer() {
        try {
            this.player.stop();
        } catch (Exception e) {
        }
    }

    private int closePlayer() {
        if (this.player != null) {
            try {
                this.player.stop();
                this.player.deallocate();
                this.player.close();
                this.player = null;
            } catch (Exception e) {
                return -1;
            }
        }
        // Reached with no player or after a successful close; if close throws, the player and
        // loadedIndex stay for a retry.
        this.loadedIndex = -1;
        return 0;
    }

    private boolean isActive() {
        // State 0 is Player.CLOSED.
        if (this.player == null || this.player.getState() == 0) {
            return false;
        }
        return true;
    }

    private int startPlayback() {
        if (isPlaying(this.loadedIndex)) {
            return -1;
        }
        try {
            // Volume is set before every start, so each request's volume applies even when its
            // clip was already loaded.
            this.volumeControl.setLevel(this.volume);
            this.player.setLoopCount(this.loopCount);
            this.player.start();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    static {
        int[] volumeLevels = new int[]{0, 25, 50, 100};

        CONTENT_TYPES = new String[]{"audio/amr", "audio/midi", "audio/mpeg", "audio/x-wav", "Nokia tone format"};
    }
}
