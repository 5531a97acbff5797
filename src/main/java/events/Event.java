package events;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/** One analytics event: a name and the values of its kind, as JSON for the report queue. */
public abstract class Event {

    protected final String name;

    protected Event(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A JSONException is only logged. The object is still returned, never null, holding what
        // was put before the failure.
        try {
            json.put("name", name);
            putValues(json);
        } catch (JSONException e) {
            Log.e("Event", "toJson " + name, e);
        }
        return json;
    }

    protected abstract void putValues(JSONObject json) throws JSONException;
}
