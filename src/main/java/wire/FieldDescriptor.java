/*
 * Serializable holder for a field's name, type and tag, with bean-style accessors and a toJson
 * method that copies the three values into a JSONObject.
 */
package wire;

import java.io.Serializable;

import org.json.JSONObject;
import app.strings.StringDecoder;

public class FieldDescriptor implements Serializable {
    private String name;
    private String type;
    private int tag;

    public FieldDescriptor() {
    }

    public FieldDescriptor(String name, String type, int tag) {
        this.name = name;
        this.type = type;
        this.tag = tag;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTag() {
        return this.tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Each value goes under a key produced by StringDecoder. Any exception raised inside the try
     * is printed and the partly filled object is still returned, so callers never receive an
     * exception from this method.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put(StringDecoder.decode(new byte[]{}, ""), this.name);
            json.put(StringDecoder.decode(new byte[]{}, ""), this.type);
            json.put(StringDecoder.decode(new byte[]{}, ""), this.tag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }
}
