package stream;

import java.io.IOException;

/**
 * Collects writes in a buffer and passes them to {@code sink} a segment at a time.
 */
final class RealBufferSink implements BufferSink {
    private final Buffer buffer = new Buffer();
    private final Sink sink;
    /**
     * Makes close run only once.
     */
    private boolean closed;

    RealBufferSink(Sink sink) {
        this.sink = sink;
    }

    @Override public Buffer buffer() {
        return buffer;
    }

    @Override public void write(Buffer source, long byteCount) throws IOException {
        buffer.write(source, byteCount);
        // Only full segments go downstream; a partly filled tail waits for a later write, flush or
        // close.
        emitCompleteSegments();
    }

    @Override public BufferSink emitCompleteSegments() throws IOException {
        // The buffer itself is passed as the source, so the sink removes the bytes it takes.
        long byteCount = buffer.completeSegmentByteCount();
        if (byteCount > 0) sink.write(buffer, byteCount);
        return this;
    }

    @Override public void flush() throws IOException {
        // Unlike emitCompleteSegments, this also writes the partly filled tail before flushing the
        // sink.
        if (buffer.size > 0) sink.write(buffer, buffer.size);
        sink.flush();
    }

    @Override public void close() throws IOException {
        if (closed) return;
        // Set before writing, so a failed write is not tried again by a second close.
        closed = true;
        // Write what is left, then close the sink even if that failed.
        try {
            if (buffer.size > 0) sink.write(buffer, buffer.size);
        } finally {
            sink.close();
        }
    }

    @Override public Timeout timeout() {
        return sink.timeout();
    }
}
