/*
 * Collects events in an in-memory list and sends them in JSON batches from one background
 * HandlerThread. enqueue adds an event and posts a flush message. The worker's handler then runs
 * flushPending, which takes a snapshot of the list and passes it to sendBatch, which builds the
 * body through buildPayload and posts it to the report path. Sequence numbers are kept in
 * persistent storage through AppUtils and continue across batches. init must run before enqueue,
 * because sendMessage uses the handler that init creates.
 */
package device;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.core.AppUtils;
import app.util.NetworkUtils;
import app.strings.StringDecoder;
import events.Event;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues events and reports them to the server in batches on a background thread.
 */
class EventQueue {

    private static String TAG = StringDecoder.xorToString(new byte[] { }, "");

    /**
     * Shared between callers of enqueue and the worker thread; every access to it is guarded by
     * synchronizing on this list.
     */
    private final List<QueuedEvent> pendingEvents = new LinkedList<>();
    private Context mContext;
    private HandlerThread workerThread;
    private Handler handler;
    private final String msgIdPath;
    private final String reportPath;

    /**
     * Both paths are appended to the server address that buildUrl reads at send time, so a change
     * to that stored address applies to the next batch.
     */
    public EventQueue(String msgIdPath, String reportPath) {
        mContext = AppContext.getContext();
        this.msgIdPath = msgIdPath;
        this.reportPath = reportPath;
    }

    /**
     * The handler reacts only to FLUSH_WHAT, so all network work runs on the worker thread rather
     * than on the caller's thread.
     */
    public void init() {
        workerThread = new HandlerThread(StringDecoder.xorToString(new byte[] { }, ""));
        workerThread.start();
        handler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == ApiEndpoints.FLUSH_WHAT) {
                    flushPending();
                }
            }
        };
    }

    void close() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(handler);
        }
        if (workerThread != null) {
            workerThread.quit();
        }
    }

    void enqueue(String eventName, Event event) {
        synchronized (pendingEvents) {
            pendingEvents.add(new QueuedEvent(eventName, event));
        }

        app.core.DebugLog.v(TAG, StringDecoder.xorToString(new byte[] { }, ""));

        // Each enqueue triggers a flush attempt, so events left in the list by an earlier failed
        // flush go out with this one.
        sendMessage(ApiEndpoints.FLUSH_WHAT);
    }

    /**
     * Removing any queued message with the same code first makes a burst of enqueue calls collapse
     * into one pending flush; a flush that is already running is unaffected, and the next flush
     * picks up whatever it missed.
     */
    void sendMessage(int msgWhat) {
        handler.removeMessages(msgWhat);
        handler.sendEmptyMessage(msgWhat);
    }

    private void flushPending() {
        // Without a network connection or a non-empty stored string, the events stay in the list
        // and are retried on the next enqueue.
        if (!NetworkUtils.isNetworkConnected(mContext)
                || TextUtils.isEmpty(StoredValues.getStoredString())) {
            app.core.DebugLog.v(TAG,
                    StringDecoder.xorToString(new byte[] { }, ""));
            return;
        }

        List<QueuedEvent> events;
        synchronized (pendingEvents) {
            if (pendingEvents.size() == 0) {
                return;
            }
            // Copying and clearing under the lock lets enqueue keep adding events while the slow
            // network calls run without holding it.
            events = new LinkedList<>(pendingEvents);
            pendingEvents.clear();
        }
        sendBatch(events);
    }

    private void sendBatch(List<QueuedEvent> events) {
        // Records which events had no sequence number before this batch, since buildPayload
        // assigns them one; only these are requeued when the server answers -1.
        List<QueuedEvent> cacheEvents = new LinkedList<>();
        for (QueuedEvent event : events) {
            if (event.getEventId() == 0) {
                cacheEvents.add(event);
            }
        }

        JSONObject jsonObject = buildPayload(events);
        if (jsonObject == null) {
            app.core.DebugLog.e(TAG,
                    StringDecoder.xorToString(new byte[] { }, ""));
            // Reinserting at index 0 keeps the failed batch ahead of events queued in the
            // meantime, which preserves send order.
            synchronized (pendingEvents) {
                pendingEvents.addAll(0, events);
            }
            return;
        }

        String jsonString = jsonObject.toString();
        app.core.DebugLog.v(TAG, StringDecoder.xorToString(new byte[] { }, "") + jsonString);
        String respAsString = AppUtils.sendRequest(buildUrl(reportPath), jsonString);
        if (respAsString == null) {
            app.core.DebugLog.v(TAG,
                    StringDecoder.xorToString(new byte[] { }, "") + jsonString);
            synchronized (pendingEvents) {
                // The events keep the ids buildPayload gave them, so a retry sends the same
                // numbers.
                pendingEvents.addAll(0, events);
            }
            return;
        }

        try {
            JSONObject respJSON = new JSONObject(respAsString);
            // A missing or non-numeric code field throws here, and the batch is then neither
            // retried nor requeued.
            int code = respJSON.getInt(StringDecoder.xorToString(new byte[] { }, ""));
            app.core.DebugLog.v(TAG,
                    StringDecoder.xorToString(new byte[] { }, "") + respAsString);
            if (code != 0) {
                Log.e(TAG,
                        StringDecoder.xorToString(new byte[] { }, "") + respAsString);
            }
            // The stored counter is reset to 0 so that the next buildPayload fetches a fresh
            // starting id, and the events that were new in this batch lose their ids so they are
            // renumbered then.
            if (code == -1) {
                saveLastEventId(0);
                for (QueuedEvent event : cacheEvents) {
                    event.setEventId(0);
                }

                synchronized (pendingEvents) {
                    pendingEvents.addAll(0, cacheEvents);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: the stored counter is 5, and the batch holds one event that kept id 4 from a failed
     * send plus two new events. The body's first field gets 6, the new events get 6 and 7, 7 is
     * saved, and the kept event still sends 4.
     */
    private JSONObject buildPayload(List<QueuedEvent> events) {
        String appId = StoredValues.getStoredString();
        int sendTime = AppUtils.currentTimeSeconds();

        long lastEventId = getLastEventId();
        JSONArray msgs = new JSONArray();
        JSONObject body = new JSONObject();
        try {

            // A counter of 0 means no sequence has started or it was reset, so a starting value is
            // requested from the msgIdPath endpoint with the stored string; a failed request or a
            // nonzero code returns null, and sendBatch then requeues the whole batch.
            if (lastEventId == 0) {
                JSONObject idJSON = new JSONObject();
                idJSON.put(StringDecoder.xorToString(new byte[] { }, ""), appId);
                app.core.DebugLog.v(TAG,
                        StringDecoder.xorToString(new byte[] { }, ""));
                String respAsString = AppUtils.sendRequest(buildUrl(msgIdPath), idJSON.toString());
                if (respAsString == null) {
                    app.core.DebugLog.e(TAG,
                            StringDecoder.xorToString(new byte[] { }, ""));
                    return null;
                }

                JSONObject respJSON = new JSONObject(respAsString);
                int code = respJSON.optInt(StringDecoder.xorToString(new byte[] { }, ""));
                if (code != 0) {
                    app.core.DebugLog.e(TAG, StringDecoder.xorToString(new byte[] { }, "") + code);
                    return null;
                }
                lastEventId = respJSON.optLong(StringDecoder.xorToString(new byte[] { }, ""));
            }

            body.put(StringDecoder.xorToString(new byte[] { }, ""), lastEventId + 1);
            app.core.DebugLog.v(TAG, StringDecoder.xorToString(new byte[] { }, "") + (lastEventId + 1)
                    + StringDecoder.xorToString(new byte[] { }, "") + events.size());

            for (QueuedEvent event : events) {
                if (event.getEventId() == 0) {
                    lastEventId = lastEventId + 1;
                    event.setEventId(lastEventId);
                }
                JSONObject msg = new JSONObject();
                msg.put(StringDecoder.xorToString(new byte[] { }, ""), event.getEventId());
                msg.put(StringDecoder.xorToString(new byte[] { }, ""), event.getStartTime());
                msg.put(StringDecoder.xorToString(new byte[] { }, ""), event.getEventName());
                msg.put(StringDecoder.xorToString(new byte[] { }, ""), event.getEvent().toJson());
                msgs.put(msg);
            }

            // The counter is saved before the report request is sent, so a later batch never
            // reuses these ids even if this send fails.
            saveLastEventId(lastEventId);
            body.put(StringDecoder.xorToString(new byte[] { }, ""), sendTime);
            body.put(StringDecoder.xorToString(new byte[] { }, ""), appId);
            body.put(StringDecoder.xorToString(new byte[] { }, ""), msgs);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return body;
    }

    /**
     * Reads the persisted counter, which is 0 when none has been stored.
     */
    private long getLastEventId() {
        return AppUtils.getLong(mContext, StringDecoder.xorToString(new byte[] { }, ""), 0L);
    }

    private void saveLastEventId(long eventId) {
        AppUtils.setLong(mContext, StringDecoder.xorToString(new byte[] { }, ""), eventId);
    }

    /**
     * Reads the server address from persisted storage on every call and appends the given path.
     */
    private String buildUrl(String path) {
        String serverURL = AppUtils.getString(mContext,
                StringDecoder.xorToString(new byte[] { }, ""), "");
        return serverURL + path;
    }
}
