/*
 * Round-trips a request and a response through PacketCodec.encode and decode, checking that an id
 * of 300, past one byte, survives, that the request keeps its route and that the response carries
 * no route but keeps its JSON body.
 */
package codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PacketCodecTest {

    @Test
    public void idsPastOneByteAndRoutesSurviveTheRoundTrip() {
        PacketCodec.Packet request = PacketCodec.decode(PacketCodec.encode(PacketCodec.TYPE_REQUEST, 300, "a.b", "{}"));
        assertEquals(PacketCodec.TYPE_REQUEST, request.type);
        assertEquals(300, request.id);
        assertEquals("a.b", request.route);

        PacketCodec.Packet response = PacketCodec.decode(PacketCodec.encode(PacketCodec.TYPE_RESPONSE, 300, null, "{\"x\":1}"));
        assertEquals(300, response.id);
        assertNull(response.route);
        assertEquals("{\"x\":1}", response.getExtra().toString());
    }
}
