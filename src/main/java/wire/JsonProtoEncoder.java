/*
 * Converts JSON text into a binary, protobuf-style byte stream using a JSON schema. encode checks
 * the arguments, then validates the message against the schema with matchesSchema. writeFields
 * then walks the message's own keys, writing a tag from makeTag followed by the value through
 * writeValue or writeRepeated into a ProtoWriter. Nested message values are encoded into a
 * separate ProtoWriter first so their byte length can be written ahead of them. The schema is the
 * only state, and encoding only reads it.
 */
package wire;

import java.util.Iterator;

import errors.SchemaException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.strings.StringDecoder;
import util.Strings;

public class JsonProtoEncoder {
    private JSONObject schema;

    public JsonProtoEncoder() {
    }

    public JsonProtoEncoder(JSONObject schema) {
        this.schema = schema;
    }

    public JSONObject getSchema() {
        return this.schema;
    }

    public void setSchema(JSONObject schema) {
        this.schema = schema;
    }

    /**
     * Three checks run in order: empty name or JSON, unknown message name, then schema mismatch.
     * Each throws SchemaException with the JSON and the name in its message. new JSONObject(json)
     * throws JSONException for malformed text.
     */
    public byte[] encode(String messageName, String json) throws SchemaException, JSONException {
        if (Strings.isEmpty(messageName) || Strings.isEmpty(json)) {
            throw new SchemaException(StringDecoder.decode(new byte[]{}, "") + json + StringDecoder.decode(new byte[]{}, "") + messageName);
        } else if (this.schema.isNull(messageName)) {
            throw new SchemaException(StringDecoder.decode(new byte[]{}, "") + json + StringDecoder.decode(new byte[]{}, "") + messageName);
        } else {
            JSONObject messageSchema = this.schema.getJSONObject(messageName);
            JSONObject message = new JSONObject(json);
            if (!this.matchesSchema(message, messageSchema)) {
                throw new SchemaException(StringDecoder.decode(new byte[]{}, "") + json + StringDecoder.decode(new byte[]{}, "") + messageName);
            } else {
                ProtoWriter writer = new ProtoWriter();
                if (messageSchema != null) {
                    this.writeFields(writer, messageSchema, message);
                    return writer.toByteArray();
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Recursively checks that required fields are present and that nested message values, whether
     * single or inside arrays, match their own schemas. It returns false at the first failure and
     * throws SchemaException only when either argument is null.
     */
    private boolean matchesSchema(JSONObject message, JSONObject messageSchema) throws SchemaException, JSONException {
        if (message != null && messageSchema != null) {
            Iterator<String> keys = messageSchema.keys();

            while(keys.hasNext()) {
                String key = keys.next();
                // Every schema entry is read as an object, so getJSONObject throws JSONException
                // for any entry that is not an object.
                JSONObject field = messageSchema.getJSONObject(key);
                // Only entries that carry the decoded key tested here are checked as fields. All
                // other entries are skipped without failing or recursing.
                if (!field.isNull(StringDecoder.decode(new byte[]{}, ""))) {
                    String label = field.getString(StringDecoder.decode(new byte[]{}, ""));
                    String typeName = field.getString(StringDecoder.decode(new byte[]{}, ""));
                    JSONObject nestedSchemas;
                    // When an entry has no nested-schema map, an empty object stands in, so the
                    // nested checks below treat every type as unknown and pass.
                    if (field.isNull(StringDecoder.decode(new byte[]{}, ""))) {
                        nestedSchemas = new JSONObject();
                    } else {
                        nestedSchemas = field.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
                    }

                    JSONObject extraSchemas;
                    if (field.isNull(StringDecoder.decode(new byte[]{}, ""))) {
                        extraSchemas = new JSONObject();
                    } else {
                        extraSchemas = field.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
                    }

                    Label fieldLabel = Label.valueOf(label);
                    switch(fieldLabel) {
                        case iT:
                            // A missing required field fails validation immediately.
                            if (message.isNull(key)) {
                                return false;
                            }
                            // a present required field is also checked like an optional one
                        case iU:
                            // A present value whose type has a nested schema must be an object
                            // that matches it. getJSONObject throws JSONException when the value
                            // is not an object.
                            if (!message.isNull(key) && !nestedSchemas.isNull(typeName) && !this.matchesSchema(message.getJSONObject(key), nestedSchemas.getJSONObject(typeName))) {
                                return false;
                            }
                            break;
                        case iV:
                            // Each array element is validated against the nested schema, and an
                            // empty array passes.
                            if (!message.isNull(key) && !nestedSchemas.isNull(typeName)) {
                                JSONArray items = message.getJSONArray(key);

                                for(int index = 0; index < items.length(); ++index) {
                                    if (!this.matchesSchema(items.getJSONObject(index), nestedSchemas.getJSONObject(typeName))) {
                                        return false;
                                    }
                                }
                            }
                    }
                }
            }

            return true;
        } else {
            throw new SchemaException(StringDecoder.decode(new byte[]{}, "") + message + StringDecoder.decode(new byte[]{}, "") + messageSchema);
        }
    }

    /**
     * Iterates the message's keys rather than the schema's, so only present fields are written, in
     * the JSONObject's iteration order. A key with no schema entry makes getJSONObject throw
     * JSONException.
     */
    private void writeFields(ProtoWriter writer, JSONObject messageSchema, JSONObject message) throws JSONException {
        Iterator<String> keys = message.keys();

        while(keys.hasNext()) {
            String key = keys.next();
            Object value = message.get(key);
            JSONObject field = messageSchema.getJSONObject(key);
            String label = field.getString(StringDecoder.decode(new byte[]{}, ""));
            String typeName = field.getString(StringDecoder.decode(new byte[]{}, ""));
            int fieldNumber = field.getInt(StringDecoder.decode(new byte[]{}, ""));
            Label fieldLabel = Label.valueOf(label);
            switch(fieldLabel) {
                case iT:
                case iU:
                    // Single-valued fields are written as a tag followed by the value.
                    writer.writeInt32(this.makeTag(typeName, fieldNumber));
                    this.writeValue(value, typeName, writer, messageSchema);
                    break;
                case iV:
                    // An empty array writes nothing, so the field is absent from the output.
                    if (value != null) {
                        JSONArray values = (JSONArray)value;
                        if (values.length() > 0) {
                            this.writeRepeated(values, field, writer, messageSchema);
                        }
                    }
            }
        }

    }

    /**
     * Arrays of types other than string and message are written packed: one tag, a varint count,
     * then the values. For example, int32 values [5,7] produce the tag, count 2, then 5 and 7.
     * Strings and messages repeat the tag and value for each element.
     */
    private void writeRepeated(JSONArray values, JSONObject field, ProtoWriter writer, JSONObject messageSchema) throws JSONException {
        String typeName = field.getString(StringDecoder.decode(new byte[]{}, ""));
        int fieldNumber = field.getInt(StringDecoder.decode(new byte[]{}, ""));
        FieldType fieldType = FieldType.fromName(typeName);
        if (fieldType != FieldType.STRING && fieldType != FieldType.MESSAGE) {
            // one tag and a count, then all elements
            writer.writeInt32(this.makeTag(typeName, fieldNumber));
            writer.writeInt32(values.length());

            for(int index = 0; index < values.length(); ++index) {
                this.writeValue(values.get(index), typeName, writer, messageSchema);
            }
        } else {
            // each element gets its own tag
            for(int index = 0; index < values.length(); ++index) {
                writer.writeInt32(this.makeTag(typeName, fieldNumber));
                this.writeValue(values.get(index), typeName, writer, messageSchema);
            }
        }

    }

    /**
     * Values are parsed from their toString form, so a JSON number and a numeric string both work;
     * for INT32, "42" and 42 both write varint 42. A non-numeric value throws
     * NumberFormatException.
     */
    private void writeValue(Object value, String typeName, ProtoWriter writer, JSONObject messageSchema) throws JSONException {
        FieldType fieldType = FieldType.fromName(StringDecoder.decode(new byte[]{}, "") + typeName);
        switch(fieldType) {
            case INT32:
                writer.writeInt32(Integer.parseInt(value.toString()));
                break;
            // SINT64 values are zigzag-mapped before the varint is written, so -1 becomes 1 and 1
            // becomes 2.
            case SINT64:
                writer.writeVarint64(ProtoWriter.zigZag64(Long.parseLong(value.toString())));
                break;
            case SINT32:
                writer.writeSInt32(Integer.parseInt(value.toString()));
                break;
            case FLOAT:
                writer.writeFloat(Float.parseFloat(value.toString()));
                break;
            case DOUBLE:
                writer.writeDouble(Double.parseDouble(value.toString()));
                break;
            // Strings are written as a varint byte length followed by the raw bytes in
            // Encodings.CHARSET.
            case STRING:
                byte[] bytes = value.toString().getBytes(Encodings.CHARSET);
                writer.writeInt32(bytes.length);
                writer.writeRawBytes(bytes);
                break;
            // Any other type is treated as a nested message and encoded into its own writer first,
            // so its byte length can precede it. A type absent from the nested map writes no
            // value.
            default:
                JSONObject nestedSchemas;
                if (messageSchema.isNull(StringDecoder.decode(new byte[]{}, ""))) {
                    nestedSchemas = new JSONObject();
                } else {
                    nestedSchemas = messageSchema.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
                }

                if (!nestedSchemas.isNull(typeName)) {
                    ProtoWriter nestedWriter = new ProtoWriter();
                    this.writeFields(nestedWriter, nestedSchemas.getJSONObject(typeName), (JSONObject)value);
                    byte[] nestedBytes = nestedWriter.toByteArray();
                    writer.writeInt32(nestedBytes.length);
                    writer.writeRawBytes(nestedBytes);
                }
            }

    }

    // wire type in the low three bits, field number above them
    private int makeTag(String typeName, int fieldNumber) {
        // For example, a type whose getValue is 2 with field number 3 gives 2 | 24 = 26.
        return FieldType.fromName(StringDecoder.decode(new byte[]{}, "") + typeName).getValue() | fieldNumber << 3;
    }
}
