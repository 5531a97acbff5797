/*
 * Checks the wire package's encoders: ProtoWriter's varint, zigzag and little-endian output byte
 * for byte, ByteCodec's big-endian round trips, and JsonProtoCodec encoding and decoding against
 * schemas set first. It also checks the SchemaException raised for an empty name, an empty body or
 * an unknown message.
 */
package wire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import errors.SchemaException;
import org.json.JSONObject;
import org.junit.Test;

public class WireTest {

    /**
     * Casts each int to a byte so expected arrays can be written as unsigned hex; 0xac becomes the
     * byte -84.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) result[i] = (byte) values[i];
        return result;
    }

    @Test
    public void protoWriterPrimitives() {
        ProtoWriter w = new ProtoWriter();
        w.writeVarint32(300);
        w.writeSInt32(-1);
        w.writeSInt32(1);
        w.writeFloat(1f);
        w.writeDouble(1.0);
        // 300 is 0b1_0010_1100, so its low seven bits 0x2c plus the continuation bit give 0xac,
        // then 0x02. Zigzag sends -1 to 1 and 1 to 2. Float 1 is 0x3f800000 and double 1 is
        // 0x3ff0000000000000, both written little-endian.
        assertArrayEquals(bytes(0xac, 0x02, 0x01, 0x02, 0, 0, 0x80, 0x3f, 0, 0, 0, 0, 0, 0, 0xf0, 0x3f), w.toByteArray());

        ProtoWriter negative = new ProtoWriter();
        negative.writeInt32(-1);
        // A negative int32 is sign-extended to 64 bits, so -1 takes the full ten varint bytes.
        assertArrayEquals(bytes(0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0x01), negative.toByteArray());
        assertEquals(3, ProtoWriter.zigZag32(-2));
        assertEquals(4L, ProtoWriter.zigZag64(2L));
        assertEquals(2, ProtoWriter.varint32Size(300));
    }

    @Test
    public void byteCodecRoundTripsBigEndian() {
        assertArrayEquals(bytes(1, 2, 3, 4), ByteCodec.int32ToBytes(0x01020304));
        assertEquals(-2, ByteCodec.bytesToInt32(ByteCodec.int32ToBytes(-2)));
        assertArrayEquals(bytes(0, 0, 0, 1, 0, 0, 0, 2), ByteCodec.int64ToBytes(0x100000002L));
        assertEquals(Long.MIN_VALUE + 5, ByteCodec.bytesToInt64(ByteCodec.int64ToBytes(Long.MIN_VALUE + 5)));
    }

    @Test
    public void codecEncodesAndDecodesByTheSchema() throws Exception {
        JsonProtoCodec codec = new JsonProtoCodec();
        codec.setSchemas(new JSONObject("{\"Ping\":{}}"), new JSONObject("{\"Ping\":{}}"));
        byte[] encoded = codec.encode("Ping", "{}");
        // A message with no fields encodes to zero bytes and decodes back to an empty object.
        assertEquals(0, encoded.length);
        assertEquals("{}", codec.decode("Ping", encoded));
    }

    @Test
    public void unknownOrEmptyMessagesAreSchemaErrors() throws Exception {
        JsonProtoCodec codec = new JsonProtoCodec();
        codec.setSchemas(new JSONObject("{\"Ping\":{}}"), new JSONObject("{\"Ping\":{}}"));
        String[][] cases = {{"", "{}"}, {"Ping", ""}, {"Pong", "{}"}};
        for (String[] c : cases) {
            try {
                codec.encode(c[0], c[1]);
                fail(c[0] + c[1]);
            } catch (SchemaException expected) {
            }
        }
        try {
            codec.decode("", new byte[0]);
            fail();
        } catch (SchemaException expected) {
        }
    }
}
