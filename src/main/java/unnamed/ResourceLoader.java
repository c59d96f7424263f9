/*
 * Loads numbered resource files on one background thread and builds images, glyph sets and lookup
 * tables from their bytes on request. requestLoad queues ids, runWorker reads them on its own
 * thread, and shutdown stops it and drops everything. The load methods return null for bytes not
 * yet stored, so callers wait until getProgress reaches 100.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    /**
     * 0 after shutdown, 1 while loading, 2 when the queue has drained.
     */
    public volatile int status;
    public int selectedOption;
    private String folder = "x";
    private final Hashtable data = new Hashtable();
    private final Hashtable images = new Hashtable();
    private final Vector queue = new Vector();
    /**
     * The id being read, so requestLoad does not queue it again.
     */
    private Long current;
    private Thread worker;
    private boolean stopped;
    /**
     * Ids queued since loading began, and how many of them the worker has finished, failed reads
     * included.
     */
    private int total;
    private int done;

    public final synchronized void setup(int packSize, int a, int b, String name) {
        folder = name;
        stopped = false;
    }

    public final synchronized void requestLoad(long[] ids) {
        // Counters reset only when no load runs, so a mid-load request extends the same bar: 2 of
        // 4 done (50%) plus 4 new ids is 2 of 8 (25%).
        if (status != 1) {
            total = 0;
            done = 0;
        }
        for (int i = 0; i < ids.length; i++) {
            Long key = new Long(ids[i]);
            if (!data.containsKey(key) && !queue.contains(key) && !key.equals(current)) {
                queue.addElement(key);
                total++;
            }
        }
        // Nothing new and nothing in flight: done at once, no wake-up needed.
        if (queue.isEmpty() && current == null) {
            total = 0;
            done = 0;
            status = 2;
        } else {
            status = 1;
            notifyAll();
        }
    }

    public final synchronized int getProgress() {
        // Idle, or total zero, reads as 100 and avoids dividing by zero; 3 of 8 done gives 37.
        if (status != 1 || total == 0) {
            return 100;
        }
        return done * 100 / total;
    }

    // the worker loop, run by RefreshTask on its own thread until shutdown()
    public final void runWorker() {
        synchronized (this) {
            if (worker != null) {
                return;
            }
            worker = Thread.currentThread();
        }
        try {
            while (true) {
                Long key;
                synchronized (this) {
                    while (queue.isEmpty() && !stopped) {
                        // The queue ran dry after the last file was stored and counted, so the
                        // load is over.
                        if (status == 1) {
                            status = 2;
                        }
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                    }
                    if (stopped) {
                        return;
                    }
                    key = (Long) queue.elementAt(0);
                    queue.removeElementAt(0);
                    current = key;
                }
                // Read outside the lock so requests and progress polls don't wait on file I/O.
                byte[] bytes = read(key.longValue());
                // Ids whose high 32 bits are all ones are also parsed into StringTable's texts.
                if (bytes != null && key.longValue() >> 32 == -1) {
                    fillTexts(bytes);
                }
                synchronized (this) {
                    // A shutdown during the read has cleared data, so these bytes are dropped.
                    if (bytes != null && !stopped) {
                        data.put(key, bytes);
                    }
                    current = null;
                    done++;
                }
            }
        } finally {
            synchronized (this) {
                worker = null;
                current = null;
            }
        }
    }

    public final synchronized void shutdown() {
        stopped = true;
        queue.removeAllElements();
        data.clear();
        images.clear();
        total = 0;
        done = 0;
        status = 0;
        // Wakes a waiting worker so it sees stopped and returns.
        notifyAll();
    }

    public final Image loadImage(long id) {
        Long key = new Long(id);
        Image image = (Image) images.get(key);
        // Missing or undecodable bytes give null, which is not cached, so a later call retries.
        if (image == null) {
            byte[] bytes = (byte[]) data.get(key);
            image = decode(bytes);
            if (image != null) {
                images.put(key, image);
            }
        }
        return image;
    }

    // the image file is a PNG without its PLTE chunk, which the palette file holds: put it after IHDR
    public final Image loadPackedImage(long paletteId, long imageId) {
        Long key = new Long(imageId);
        Image image = (Image) images.get(key);
        if (image == null) {
            byte[] palette = (byte[]) data.get(new Long(paletteId));
            byte[] bytes = (byte[]) data.get(key);
            // Needs the 8-byte PNG signature and the 25-byte IHDR chunk, 33 bytes, ahead of the
            // palette.
            if (palette == null || bytes == null || bytes.length < 33) {
                return null;
            }
            byte[] png = new byte[bytes.length + palette.length];
            System.arraycopy(bytes, 0, png, 0, 33);
            System.arraycopy(palette, 0, png, 33, palette.length);
            // E.g. 100 image bytes and a 30-byte palette: bytes 0..32, palette at 33..62, the rest
            // at 63..129.
            System.arraycopy(bytes, 33, png, 33 + palette.length, bytes.length - 33);
            image = decode(png);
            if (image != null) {
                images.put(key, image);
            }
        }
        return image;
    }

    public final SpriteFrames loadGlyphs(long id) {
        byte[] bytes = (byte[]) data.get(new Long(id));
        if (bytes == null || bytes.length < 2) {
            return null;
        }
        // The first big-endian 16-bit word n gives 1 + 6n header shorts, that word included; n = 2
        // gives 13 shorts and image bytes from offset 26.
        int count = 1 + 6 * (((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff));
        int start = count * 2;
        if (start > bytes.length) {
            return null;
        }
        short[] frames = new short[count];
        for (int i = 0; i < count; i++) {
            frames[i] = (short) (((bytes[i * 2] & 0xff) << 8) | (bytes[i * 2 + 1] & 0xff));
        }
        Image image;
        try {
            image = Image.createImage(bytes, start, bytes.length - start);
        } catch (RuntimeException e) {
            return null;
        }
        SpriteFrames glyphs = new SpriteFrames();
        glyphs.load(image, frames);
        return glyphs;
    }

    public final AngleLookup findLookup(long id) {
        byte[] bytes = (byte[]) data.get(new Long(id));
        if (bytes == null) {
            return null;
        }
        return new AngleLookup(bytes, 0, bytes.length);
    }

    /**
     * Drops stored bytes and cached images; ids still queued load later anyway.
     */
    public final void release(long[] ids) {
        if (ids == null) {
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            Long key = new Long(ids[i]);
            data.remove(key);
            images.remove(key);
        }
    }

    /**
     * A RuntimeException from the platform decoder, as on malformed data, gives null.
     */
    private static Image decode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return Image.createImage(bytes, 0, bytes.length);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private byte[] read(long id) {
        InputStream in = getClass().getResourceAsStream("/" + folder + "/" + Long.toString(id));
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    // one text per line; StringTable.allocate has sized the table
    private static void fillTexts(byte[] bytes) {
        ByteString[] entries = StringTable.entries;
        // Nothing to fill before StringTable.allocate has run.
        if (entries == null) {
            return;
        }
        int index = 0;
        int start = 0;
        // p goes one past the end to take a last line without a newline; lines beyond the table's
        // size are dropped.
        for (int p = 0; p <= bytes.length && index < entries.length; p++) {
            if (p == bytes.length || bytes[p] == '\n') {
                int end = p;
                if (end > start && bytes[end - 1] == '\r') {
                    end--;
                }
                // A trailing newline adds no empty last text, but an empty middle line does:
                // A\r\n\nB\n gives A, an empty text, then B.
                if (p < bytes.length || end > start) {
                    entries[index++] = new ByteString(bytes, start, end - start);
                }
                start = p + 1;
            }
        }
    }
}
