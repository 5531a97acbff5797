/*
 * Checks MessageCodec's framing and UTF-8 helpers. buildFrame followed by parseFrame keeps the
 * type and the body, and a null body comes back empty. The UTF-8 encoder and decoder match the JDK
 * for characters of one to four bytes.
 */
package codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class MessageCodecTest {

    @Test
    public void frameRoundTrip() {
        byte[] body = "{\"route\":\"r\"}".getBytes(StandardCharsets.UTF_8);
        byte[] frame = MessageCodec.buildFrame(MessageCodec.TYPE_DATA, body);
        // The body is 13 bytes, so the frame is 17: a four-byte header followed by the body, and
        // the header's last byte holds the body length.
        assertEquals(4 + body.length, frame.length);
        assertArrayEquals(new byte[]{4, 0, 0, (byte) body.length}, java.util.Arrays.copyOf(frame, 4));
        MessageCodec.Frame msg = MessageCodec.parseFrame(frame);
        assertEquals(MessageCodec.TYPE_DATA, msg.getType());
        assertArrayEquals(body, msg.getBody());

        // A null body parses back as an empty array, not null.
        MessageCodec.Frame empty = MessageCodec.parseFrame(MessageCodec.buildFrame(MessageCodec.TYPE_HEARTBEAT, null));
        assertEquals(MessageCodec.TYPE_HEARTBEAT, empty.getType());
        assertEquals(0, empty.getBody().length);
    }

    @Test
    public void utf8WithTwoThreeAndFourByteCharacters() {
        // The bytes per character are h 1, é 2, 中 3, space 1 and the emoji's surrogate pair 4, so
        // the text is 11 bytes in all.
        String text = "hé中 \uD83D\uDE00"; // the emoji stands outside the BMP
        byte[] bytes = MessageCodec.encodeUtf8(text);
        assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), bytes);
        assertEquals(text, MessageCodec.decodeUtf8(bytes));
    }
}
