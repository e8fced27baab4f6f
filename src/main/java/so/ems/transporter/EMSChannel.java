package so.ems.transporter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.ServiceLoader;

import so.ems.cshared.transporter.EMSUserActivitySpi;

/**
 * The client end of one transfer. An upload reads its chunks from a stream, a download writes the
 * chunks the server sends into one.
 */
public abstract class EMSChannel {

    private static final int CHUNK_SIZE = 64 * 1024;
    private static final EMSUserActivitySpi USER_ACTIVITY = loadUserActivity();

    private final InputStream in;
    private final OutputStream out;
    private final long size;
    private long done;

    /**
     * The first registered provider, null when there is none.
     */
    private static EMSUserActivitySpi loadUserActivity() {
        for (EMSUserActivitySpi spi : ServiceLoader.load(EMSUserActivitySpi.class)) {
            return spi;
        }
        return null;
    }

    public EMSChannel(InputStream in, OutputStream out, long size) {
        this.in = in;
        this.out = out;
        this.size = size;
    }

    /**
     * A byte[] message is a downloaded chunk and gets no answer. Any other message asks for the
     * next upload chunk; null answers that there is none left.
     */
    public Object handle(Object message) throws IOException {
        byte[] chunk;
        if (message instanceof byte[]) {
            chunk = (byte[]) message;
            out.write(chunk);
        } else {
            chunk = new byte[CHUNK_SIZE];
            int n = in.read(chunk);
            if (n < 0) {
                return null;
            }
            chunk = Arrays.copyOf(chunk, n);
        }
        done += chunk.length;
        if (USER_ACTIVITY != null) {
            USER_ACTIVITY.userActivity();
        }
        transferred(done, size);
        return message instanceof byte[] ? null : chunk;
    }

    /**
     * Told after each chunk; throws to end the transfer.
     */
    protected abstract void transferred(long done, long size) throws IOException;
}
