/*
 * Base for events whose JSON holds one value under a key fixed by each subclass constructor.
 */
package events;

import org.json.JSONException;
import org.json.JSONObject;

/** An event with one value under one key. */
abstract class SingleValueEvent extends Event {

    private final String key;
    private final Object value;

    SingleValueEvent(String name, String key, Object value) {
        super(name);
        this.key = key;
        this.value = value;
    }

    @Override
    protected void putValues(JSONObject json) throws JSONException {
        // A null value leaves the key out, because org.json's put removes a name mapped to null.
        json.put(key, value);
    }
}
