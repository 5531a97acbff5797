package stream;

import java.io.IOException;

/**
 * A sink that keeps a buffer internally, so callers can write into it in small pieces.
 */
public interface BufferSink extends Sink {
    /** The internal buffer. */
    Buffer buffer();

    /** Writes the complete segments of the buffer to the underlying sink. */
    BufferSink emitCompleteSegments() throws IOException;
}
