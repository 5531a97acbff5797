/*
 * Logs an event whose parameters object sits under the "params" key.
 */
package events;

import org.json.JSONObject;

public class JsonEvent extends SingleValueEvent {

    public JsonEvent(String name, JSONObject params) {
        super(name, "params", params);
    }
}
