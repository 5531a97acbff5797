package stream;

import java.io.Closeable;
import java.io.IOException;

/**
 * Supplies a stream of bytes into a {@link Buffer}.
 */
public interface Source extends Closeable {
    /** Removes up to {@code byteCount} bytes from this and appends them to {@code sink}; -1 at the end. */
    long read(Buffer sink, long byteCount) throws IOException;

    /**
     * The sources in this package all return Timeout.NONE.
     */
    Timeout timeout();

    @Override void close() throws IOException;
}
