package app.billing;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import legacy.LegacySyncManager;

/**
 * Events the game tracks by code, kept until the server has them: alternate mode's event sync
 * (billing.BillingSyncManager is normal mode's). Each event is {code, params} or {code, label}.
 */
public class CacheEventHandler {

    private static final String TAG = "EventSync";

    private static final CacheEventHandler instance = new CacheEventHandler();

    /**
     * Events not yet confirmed by the server, in tracking order. It is replaced, never cleared in
     * place, when trimmed or synced.
     */
    private JSONArray cached = new JSONArray();

    public static CacheEventHandler getInstance() {
        return instance;
    }

    /**
     * Protected so the normal-mode subclass can make its own instance.
     */
    protected CacheEventHandler() {
    }

    public synchronized void trackEvent(int code, Map<String, String> data) {
        // A null map leaves the event with its code only, since org.json drops a key put with
        // null. A null label does the same.
        add(code, "params", data == null ? null : new JSONObject(data));
    }

    public synchronized void trackSimpleEvent(int code, String label) {
        add(code, "label", label);
    }

    private void add(int code, String key, Object value) {
        try {
            cached.put(new JSONObject().put("code", code).put(key, value));
        } catch (JSONException e) {
            // On failure the event is dropped and only logged.
            Log.e(TAG, "track " + code, e);
        }
    }

    /** Drops the kept events with these codes. */
    public synchronized void requestRemoveIds(List<Integer> ids) {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < cached.length(); i++) {
            JSONObject event = cached.optJSONObject(i);
            // A null list keeps every event. Events are matched by code, so all events sharing a
            // code are dropped together.
            if (ids == null || !ids.contains(event.optInt("code"))) {
                kept.put(event);
            }
        }
        cached = kept;
    }

    /** Sends the kept events to the server; its answer goes to {@link #handleSyncResponse}. */
    public synchronized void requestSync() {
        LegacySyncManager.post(cached.toString(), this::handleSyncResponse);
    }

    /** An answer with code 0 means the server has the events: they are no longer kept. */
    public synchronized void handleSyncResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            // A missing or non-numeric code reads as -1, so only an explicit 0 clears the kept
            // events.
            if (new JSONObject(response).optInt("code", -1) == 0) {
                cached = new JSONArray();
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad sync answer", e);
        }
    }

    /** Keeps the events of a JSON array given back (as made by this class). */
    public synchronized void handleCachedEvents(String events) {
        if (TextUtils.isEmpty(events)) {
            return;
        }
        try {
            // Given events are appended after the kept ones. At the first non-object entry parsing
            // stops; the entries before it stay kept.
            JSONArray given = new JSONArray(events);
            for (int i = 0; i < given.length(); i++) {
                cached.put(given.getJSONObject(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad cached events", e);
        }
    }
}
