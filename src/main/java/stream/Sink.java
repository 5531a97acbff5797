package stream;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * Receives a stream of bytes from a {@link Buffer}.
 */
public interface Sink extends Closeable, Flushable {
    /** Removes {@code byteCount} bytes from {@code source} and appends them to this. */
    void write(Buffer source, long byteCount) throws IOException;

    @Override void flush() throws IOException;

    /**
     * The sinks in this package return Timeout.NONE or their downstream sink's timeout.
     */
    Timeout timeout();

    @Override void close() throws IOException;
}
