/*
 * Facade that pairs a JsonProtoEncoder with a JsonProtoDecoder, so callers can turn JSON text into
 * schema-driven binary bytes and back, optionally carrying the bytes inside a String. setSchemas,
 * or the two-argument constructor, must run before encode or decode, because the no-argument
 * constructor leaves both delegates null.
 */
package wire;

import errors.SchemaException;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class JsonProtoCodec {
    private JsonProtoEncoder encoder;
    private JsonProtoDecoder decoder;

    public JsonProtoCodec() {
    }

    public JsonProtoCodec(JsonProtoEncoder encoder, JsonProtoDecoder decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    /**
     * Existing delegates are kept and only their schemas are swapped, so a codec built with its
     * own encoder and decoder keeps those instances.
     */
    public void setSchemas(JSONObject encodeSchema, JSONObject decodeSchema) {
        if (this.encoder == null) {
            this.encoder = new JsonProtoEncoder(encodeSchema);
        } else {
            this.encoder.setSchema(encodeSchema);
        }

        if (this.decoder == null) {
            this.decoder = new JsonProtoDecoder(decodeSchema);
        } else {
            this.decoder.setSchema(decodeSchema);
        }

    }

    public byte[] encode(String messageName, String json) throws SchemaException, JSONException {
        return this.encoder.encode(messageName, json);
    }

    /**
     * ISO-8859-1 maps each byte value 0 to 255 to exactly one char, so decodeFromString recovers
     * the identical bytes. For example, byte 0xC3 becomes char U+00C3 and converts back to 0xC3.
     */
    public String encodeToString(String messageName, String json) throws SchemaException, JSONException {
        byte[] bytes = this.encoder.encode(messageName, json);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    public String decode(String messageName, byte[] bytes) throws SchemaException, JSONException {
        return this.decoder.decode(messageName, bytes);
    }

    public String decodeFromString(String messageName, String data) throws SchemaException, JSONException {
        return this.decoder.decode(messageName, data.getBytes(StandardCharsets.ISO_8859_1));
    }
}
