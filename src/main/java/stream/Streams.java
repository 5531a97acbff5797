/*
 * Adapts java.io streams to the Sink and Source interfaces and wraps sinks in a RealBufferSink.
 * The file sink drains the given Buffer through an 8192-byte scratch array, while the file source
 * reads straight into the buffer's tail segment and adjusts its size, so it depends on Buffer's
 * package-private fields.
 */
package stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sinks and sources over files, and buffering of sinks.
 */
public final class Streams {
    private Streams() {
    }

    public static BufferSink buffer(Sink sink) {
        return new RealBufferSink(sink);
    }

    public static Sink sink(File file) throws FileNotFoundException {
        return sink(new FileOutputStream(file));
    }

    /**
     * Opens the file in append mode, so its content is kept; sink(File) truncates it instead.
     */
    public static Sink appendingSink(File file) throws FileNotFoundException {
        return sink(new FileOutputStream(file, true));
    }

    public static Source source(File file) throws FileNotFoundException {
        return source(new FileInputStream(file));
    }

    private static Sink sink(final OutputStream out) {
        return new Sink() {
            @Override public void write(Buffer source, long byteCount) throws IOException {
                Util.checkOffsetAndCount(source.size, 0, byteCount);
                // Each read takes bytes from one segment only, so the loop may write less than a
                // full chunk, e.g. 10000 bytes held in a full segment and a second one go out as
                // 8192 and then 1808.
                byte[] chunk = new byte[Segment.SIZE];
                while (byteCount > 0) {
                    int read = source.read(chunk, 0, (int) Math.min(byteCount, chunk.length));
                    out.write(chunk, 0, read);
                    byteCount -= read;
                }
            }

            @Override public void flush() throws IOException {
                out.flush();
            }

            @Override public Timeout timeout() {
                return Timeout.NONE;
            }

            @Override public void close() throws IOException {
                out.close();
            }
        };
    }

    private static Source source(final InputStream in) {
        return new Source() {
            @Override public long read(Buffer sink, long byteCount) throws IOException {
                if (byteCount < 0) throw new IllegalArgumentException();
                // Zero is answered before a tail segment is taken, so no empty segment is added
                // for nothing.
                if (byteCount == 0) return 0;
                Segment tail = sink.writableSegment(1);
                // Never reads past the tail's free room, so one call fills at most the rest of one
                // segment.
                int maxToCopy = (int) Math.min(byteCount, Segment.SIZE - tail.limit);
                int bytesRead = in.read(tail.data, tail.limit, maxToCopy);
                if (bytesRead == -1) {
                    if (tail.pos == tail.limit) {
                        // The tail segment was taken for this read only.
                        sink.head = tail.pop();
                        SegmentPool.recycle(tail);
                    }
                    return -1;
                }
                // Size is raised here because the bytes went straight into the segment array
                // rather than through Buffer.write.
                tail.limit += bytesRead;
                sink.size += bytesRead;
                return bytesRead;
            }

            @Override public Timeout timeout() {
                return Timeout.NONE;
            }

            @Override public void close() throws IOException {
                in.close();
            }
        };
    }
}
