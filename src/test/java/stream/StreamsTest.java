/*
 * Tests DeflaterSink, ForwardingSink, ForwardingSource and Streams.sink, checking the deflated
 * output with java.util.zip's Inflater. A ForwardingSink subclass records which calls reach the
 * wrapped sink, so the order of write, flush and close can be asserted. Other tests cover data
 * split across two writes, a source holding less than the count asked for, a failing close, and
 * reads through a forwarding source.
 */
package stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StreamsTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** What {@code inflater} gives for the next part of a stream. */
    static byte[] inflate(Inflater inflater, byte[] deflated) throws Exception {
        // Reusing one inflater continues a single deflate stream, so later parts of that stream
        // must go through the inflater that saw the earlier ones.
        inflater.setInput(deflated);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = inflater.inflate(chunk)) > 0) out.write(chunk, 0, n);
        return out.toByteArray();
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void deflatedIntoBufferInflatesBackAndFlushEmitsWhatWasWritten() throws Exception {
        Buffer out = new Buffer();
        List<String> calls = new ArrayList<>();
        Sink counting = new ForwardingSink(out) {
            @Override public void write(Buffer source, long byteCount) throws IOException {
                calls.add("write");
                super.write(source, byteCount);
            }

            @Override public void flush() throws IOException {
                calls.add("flush");
                super.flush();
            }

            @Override public void close() throws IOException {
                calls.add("close");
                super.close();
            }
        };
        DeflaterSink deflater = new DeflaterSink(counting, new Deflater());
        Buffer source = new Buffer().write(utf8("hello "));
        deflater.write(source, source.size());
        // The deflater takes all the bytes it is given from the source.
        assertEquals(0, source.size());
        // Without flush, deflated bytes can stay inside the Deflater; flush pushes out enough for
        // "hello " to inflate now.
        deflater.flush();
        Inflater inflater = new Inflater();
        assertArrayEquals(utf8("hello "), inflate(inflater, out.readByteArray()));

        deflater.write(new Buffer().write(utf8("world")), 5);
        deflater.close();
        // A second close is expected to add no call on the sink.
        deflater.close();
        assertArrayEquals(utf8("world"), inflate(inflater, out.readByteArray()));
        // finished holds only after the inflater has read the end of the stream, which close
        // wrote.
        assertTrue(inflater.finished());
        // Each flush and each close reaches the sink once, and each comes after a write.
        assertEquals(List.of("write", "flush", "write", "close"), calls);
    }

    @Test
    public void deflatedIntoFileSpanningSegmentsInflatesBackAndOverreadIsRefused() throws Exception {
        // 3 * 8192 + 100 = 24676 bytes; seed 7 makes the data the same on every run, and random
        // bytes barely compress.
        byte[] data = new byte[3 * 8192 + 100];
        new Random(7).nextBytes(data);
        File file = tmp.newFile();
        DeflaterSink deflater = new DeflaterSink(Streams.sink(file), new Deflater());
        Buffer source = new Buffer().write(data);
        // 10000 bytes first, then the remaining 14676, so the two writes split the data at a point
        // that is not a multiple of 8192.
        deflater.write(source, 10000);
        deflater.write(source, source.size());
        deflater.close();
        assertArrayEquals(data, inflate(new Inflater(), Files.readAllBytes(file.toPath())));
        try {
            // Asking for one byte more than the source holds is expected to throw
            // ArrayIndexOutOfBoundsException.
            new DeflaterSink(new Buffer(), new Deflater()).write(new Buffer().write(data), data.length + 1);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void closeClosesTheSinkAndRethrowsItsFailureOnce() throws Exception {
        int[] closes = {0};
        DeflaterSink deflater = new DeflaterSink(new ForwardingSink(new Buffer()) {
            @Override public void close() throws IOException {
                closes[0]++;
                throw new IOException("disk gone");
            }
        }, new Deflater());
        try {
            // The sink's close failure surfaces from the deflater's close.
            deflater.close();
            fail();
        } catch (IOException expected) {
            assertEquals("disk gone", expected.getMessage());
        }
        // A second close neither throws nor calls the sink's close again.
        deflater.close();
        assertEquals(1, closes[0]);
    }

    @Test
    public void forwardingSourceSeesEachReadAndPassesTheBytesOn() throws Exception {
        List<Long> reads = new ArrayList<>();
        Source source = new ForwardingSource(new Buffer().write(utf8("abc"))) {
            @Override public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                reads.add(read);
                return read;
            }
        };
        Buffer sink = new Buffer();
        // Asking for 2 of 3 bytes gives 2; asking for 10 when 1 remains gives 1; an empty source
        // gives -1.
        assertEquals(2, source.read(sink, 2));
        assertEquals(1, source.read(sink, 10));
        assertEquals(-1, source.read(sink, 10));
        assertEquals(List.of(2L, 1L, -1L), reads);
        assertArrayEquals(utf8("abc"), sink.readByteArray());
    }
}
