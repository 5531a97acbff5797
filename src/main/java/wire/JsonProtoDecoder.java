/*
 * Turns a binary message back into JSON text by walking it field by field against a JSON schema.
 * decode wraps the bytes in a ByteBuffer and resets offset. readFields then loops: it reads a tag,
 * looks up the field's name, label and type in the schema, and dispatches to readValue or
 * readRepeated. Nested message types recurse into readFields with a nearer end position. The
 * buffer position and the offset field are shared state that every read advances together, so a
 * second decode on the same instance resets the first one's position.
 */
package wire;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import errors.SchemaException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.strings.StringDecoder;
import util.Strings;

public class JsonProtoDecoder {
    private ByteBuffer buffer;
    /**
     * Mirrors the ByteBuffer position. readFields compares it against end, so every read that
     * moves the buffer must add the same count here.
     */
    private int offset;
    private JSONObject schema;

    public JsonProtoDecoder() {
    }

    public JsonProtoDecoder(JSONObject schema) {
        this.schema = schema;
    }

    public JSONObject getSchema() {
        return this.schema;
    }

    public void setSchema(JSONObject schema) {
        this.schema = schema;
    }

    /**
     * Throws SchemaException when messageName is empty or data is null, and returns null when no
     * schema is set. Otherwise the whole array is read, because end is data.length.
     */
    public String decode(String messageName, byte[] data) throws SchemaException, JSONException {
        if (!Strings.isEmpty(messageName) && data != null) {
            this.buffer = ByteBuffer.wrap(data);
            this.offset = 0;
            if (this.schema != null) {
                // getJSONObject throws JSONException when the schema has no entry for messageName.
                JSONObject messageSchema = this.schema.getJSONObject(messageName);
                JSONObject result = new JSONObject();
                result = this.readFields(result, messageSchema, data.length);
                return result.toString();
            } else {
                return null;
            }
        } else {
            throw new SchemaException(StringDecoder.decode(new byte[]{}, "") + messageName);
        }
    }

    /**
     * Reads fields until offset reaches end. end is an absolute buffer position, so nested calls
     * pass the current offset plus the nested length; for example, offset 10 with length 6 stops
     * at 16. Fields missing from the bytes are simply missing from result.
     */
    private JSONObject readFields(JSONObject result, JSONObject messageSchema, int end) throws JSONException {
        while(this.offset < end) {
            JSONObject tag = this.readTag();
            JSONObject fieldNames = messageSchema.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
            int fieldNumber = tag.getInt(StringDecoder.decode(new byte[]{}, ""));
            tag.getInt(StringDecoder.decode(new byte[]{}, ""));
            // Field numbers map to names through a schema object keyed by the number as a string,
            // so number 2 looks up key "2". getString throws JSONException for an unknown number.
            String fieldName = fieldNames.getString("" + fieldNumber);
            JSONObject field = messageSchema.getJSONObject(fieldName);
            String label = field.getString(StringDecoder.decode(new byte[]{}, ""));
            String typeName = field.getString(StringDecoder.decode(new byte[]{}, ""));
            // Label.valueOf throws IllegalArgumentException when the schema's label string matches
            // no constant.
            Label fieldLabel = Label.valueOf(label);
            switch(fieldLabel) {
                // iU and iT read one value that replaces any earlier value stored under the same
                // name, whereas iV appends to an array.
                case iU:
                case iT:
                    result.put(fieldName, this.readValue(typeName, messageSchema));
                    break;
                case iV:
                    // The array is created only on the first occurrence, so later occurrences of
                    // the same field, such as one per string element, accumulate in that one
                    // array.
                    if (result.isNull(fieldName)) {
                        result.put(fieldName, new JSONArray());
                    }

                    this.readRepeated(result.getJSONArray(fieldName), typeName, messageSchema);
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * Peeks four bytes without advancing, takes the field number from them, and reports whether
     * the top-level schema's name map lacks that number.
     */
    private boolean isFieldAbsent() throws JSONException {
        JSONObject fieldNames = this.schema.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
        return fieldNames.isNull("" + this.readFixedTag().getInt(StringDecoder.decode(new byte[]{}, "")));
    }

    /**
     * Reads one unsigned byte and splits it. For example, 0x12 (18) gives low three bits 2 and
     * field number 18 >> 3 = 2, each stored under a decoded key.
     */
    private JSONObject readTag() throws JSONException {
        int value = this.readByte() & 255;
        JSONObject tag = new JSONObject();
        tag.put(StringDecoder.decode(new byte[]{}, ""), value & 7);
        tag.put(StringDecoder.decode(new byte[]{}, ""), value >> 3);
        return tag;
    }

    /**
     * Reads four bytes through ByteCodec, advancing past them, and splits the resulting int the
     * same way readTag does.
     */
    private JSONObject readVarintTag() throws JSONException {
        int value = ByteCodec.bytesToInt32(this.readFourBytes(false));
        JSONObject tag = new JSONObject();
        tag.put(StringDecoder.decode(new byte[]{}, ""), value & 7);
        tag.put(StringDecoder.decode(new byte[]{}, ""), value >> 3);
        return tag;
    }

    /**
     * Performs the same split on peeked bytes, so offset and the buffer position stay where they
     * are.
     */
    private JSONObject readFixedTag() throws JSONException {
        int value = ByteCodec.bytesToInt32(this.peekFourBytes());
        JSONObject tag = new JSONObject();
        tag.put(StringDecoder.decode(new byte[]{}, ""), value & 7);
        tag.put(StringDecoder.decode(new byte[]{}, ""), value >> 3);
        return tag;
    }

    /**
     * Dispatches on the FieldType found from a decoded prefix plus typeName. Each branch moves
     * offset by exactly the number of bytes it consumes.
     */
    private Object readValue(String typeName, JSONObject messageSchema) throws JSONException {
        FieldType fieldType = FieldType.fromName(StringDecoder.decode(new byte[]{}, "") + typeName);
        switch(fieldType) {
            case INT32:
                return this.readByte() & 255;
            case SINT64:
            case SINT32:
                return this.readByte() & 255;
            case FLOAT:
                // getInt reads big-endian, so reverseBytes restores the little-endian layout that
                // ProtoWriter.writeFloat emits. getInt moved the buffer position but not offset,
                // hence the += 4.
                float floatValue = Float.intBitsToFloat(Integer.reverseBytes(this.buffer.getInt()));
                this.offset += 4;
                return floatValue;
            case DOUBLE:
                double doubleValue = Double.longBitsToDouble(Long.reverseBytes(this.buffer.getLong()));
                this.offset += 8;
                return doubleValue;
            case STRING:
                // The string length is a single unsigned byte, so it ranges from 0 to 255. get
                // advances the buffer, and the next lines advance offset to match.
                int length = this.readByte() & 255;
                byte[] bytes = new byte[length];
                this.buffer.get(bytes, 0, length);
                this.offset += length;
                return new String(bytes, Encodings.CHARSET);
            default:
                // A nested message type is looked up in a schema map held in the current
                // messageSchema. An unknown type yields null without consuming any bytes.
                JSONObject nestedSchemas;
                if (messageSchema.isNull(StringDecoder.decode(new byte[]{}, ""))) {
                    nestedSchemas = new JSONObject();
                } else {
                    nestedSchemas = messageSchema.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
                }

                if (!nestedSchemas.isNull(typeName)) {
                    JSONObject nestedSchema = nestedSchemas.getJSONObject(typeName);
                    // A one-byte length precedes the nested fields, and readFields stops at the
                    // current offset plus that length.
                    int nestedLength = this.readByte() & 255;
                    JSONObject nested = new JSONObject();
                    this.readFields(nested, nestedSchema, this.offset + nestedLength);
                    return nested;
                }

                return null;
        }
    }

    /**
     * Mirrors JsonProtoEncoder.writeRepeated. For types other than string and message, a count
     * byte precedes that many values. Strings and messages contribute one element per occurrence,
     * and readFields handles each occurrence's own tag.
     */
    private void readRepeated(JSONArray values, String typeName, JSONObject messageSchema) throws JSONException {
        FieldType fieldType = FieldType.fromName(typeName);
        if (fieldType != FieldType.STRING && fieldType != FieldType.MESSAGE) {
            // a count precedes the elements
            int count = this.readByte() & 255;

            for(int index = 0; index < count; ++index) {
                values.put(this.readValue(typeName, messageSchema));
            }
        } else {
            values.put(this.readValue(typeName, messageSchema));
        }

    }

    /**
     * Every single-byte read goes through here, so offset and the buffer position advance
     * together.
     */
    private byte readByte() {
        byte value = this.buffer.get();
        ++this.offset;
        return value;
    }

    // reads four bytes at the current offset; only advances when not peeking
    private byte[] readFourBytes(boolean peek) {
        // The absolute getInt(position) leaves the buffer position untouched. Only a non-peek read
        // moves both the position and offset four bytes ahead.
        ByteBuffer bytes = ByteBuffer.allocate(4);
        int position = this.offset;
        bytes.putInt(this.buffer.getInt(position));
        position += 4;
        if (!peek) {
            this.offset = position;
            ((Buffer) this.buffer).position(position);
        }

        ((Buffer) bytes).flip();
        // bytes was allocated with exactly four bytes, so array() returns the big-endian form of
        // the int that was read.
        return bytes.array();
    }

    private byte[] peekFourBytes() {
        return this.readFourBytes(true);
    }
}
