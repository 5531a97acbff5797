/*
 * Logs a map of parameters as a JSON object under "params"; a null map stays null.
 */
package events;

import java.util.Map;

import org.json.JSONObject;

public class MapEvent extends SingleValueEvent {

    public MapEvent(String name, Map<String, Object> params) {
        super(name, "params", params == null ? null : new JSONObject(params));
    }
}
