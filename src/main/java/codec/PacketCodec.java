/*
 * Encodes and decodes a message's type, id, route and body to and from bytes. encode writes the
 * header fields in the order the class comment gives, leaving out the id for notifies and pushes
 * and the route for responses. decode reads them back in the same order and builds a Packet, which
 * also parses its body as a JSON object when it can.
 */
package codec;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The message inside a data frame: [type << 1][id as base-128 varint, requests and responses]
 * [route length byte + route, all but responses][JSON body].
 */
public class PacketCodec {

    public final static int TYPE_REQUEST = 0;
    public final static int TYPE_NOTIFY = 1;
    public final static int TYPE_RESPONSE = 2;
    public final static int TYPE_PUSH = 3;

    public static byte[] encode(int type, int id, String route, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The type sits in bits 1 to 3 of the first byte; decode shifts right by one and masks
        // with 0x7.
        out.write(type << 1);
        if (type == TYPE_REQUEST || type == TYPE_RESPONSE) {
            // The id is written seven bits per byte, lowest first, with the high bit set when more
            // bytes follow. Id 300 gives 0xAC (44 with the flag) then 0x02, and decode rebuilds 44
            // + (2 << 7) = 300.
            do {
                int low = id & 0x7f;
                id >>>= 7;
                out.write(id != 0 ? low | 0x80 : low);
            } while (id != 0);
        }
        if (type != TYPE_RESPONSE) {
            byte[] r = MessageCodec.encodeUtf8(route);
            // The length is a single byte, since write keeps only the low eight bits, so a route
            // must stay under 256 bytes to decode back.
            out.write(r.length);
            out.write(r, 0, r.length);
        }
        byte[] b = MessageCodec.encodeUtf8(body);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    public static Packet decode(byte[] data) {
        int type = (data[0] >> 1) & 0x7;
        int i = 1;
        int id = 0;
        if (type == TYPE_REQUEST || type == TYPE_RESPONSE) {
            int b;
            int shift = 0;
            do {
                b = data[i++] & 0xff;
                id |= (b & 0x7f) << shift;
                shift += 7;
            } while (b >= 0x80);
        }
        String route = null;
        if (type != TYPE_RESPONSE) {
            int len = data[i++] & 0xff;
            route = MessageCodec.decodeUtf8(Arrays.copyOfRange(data, i, i + len));
            i += len;
        }
        // The body is every byte that follows the route, or the id for responses, up to the end of
        // the array.
        return new Packet(type, id, route, MessageCodec.decodeUtf8(Arrays.copyOfRange(data, i, data.length)));
    }

    /** One decoded message. */
    public static class Packet {
        public final int type;
        public final int id;
        public final String route;
        public final String body;
        private final JSONObject extra;

        Packet(int type, int id, String route, String body) {
            this.type = type;
            this.id = id;
            this.route = route;
            this.body = body;
            // This stays null when the body is not a JSON object, so getExtra returns null for
            // arrays, plain text or empty bodies.
            JSONObject json = null;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                // no JSON object in the body
            }
            this.extra = json;
        }

        /** The body as a JSONObject; null when it is none. */
        public Object getExtra() {
            return extra;
        }
    }
}
