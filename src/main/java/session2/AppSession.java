/*
 * Process-wide session holder. start replaces any existing SessionClient, wires its connection and
 * message listeners to the EventBus, triggers Reporter's fetches and analytics, and then connects.
 * send, log and setUserId forward to the current client and do nothing before start has run.
 * Reporter reads the client through getClient, so its requests also depend on start.
 */
package session2;

import okio.ByteString;

import android.util.Log;

import app.analytics.AnalyticsManager;
import connection.ConnectionListener;
import connection.SessionClient;
import app.strings.StringDecoder;
import app.util.Logger;
import events2.EventBus;
import events2.EventType;
import model.ResultMessage;
import protocol.MessageListener;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class AppSession {
    /**
     * Created on the first getInstance call.
     */
    private static AppSession instance;
    private static final String TAG = StringDecoder.xorToString(new byte[]{}, "");
    private SessionClient client;
    /**
     * Zero means start has not run; getStartTime then falls back to the current time.
     */
    private long startTimeMillis = 0;

    public static AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    public void init() {
        Reporter.getInstance().init();
    }

    public SessionClient getClient() {
        return this.client;
    }

    public long getStartTime() {
        return this.startTimeMillis > 0 ? this.startTimeMillis : System.currentTimeMillis();
    }

    public void start() {
        // The previous client is recycled and dropped before a new one is built.
        if (this.client != null) {
            this.client.recycle();
            this.client = null;
        }
        this.client = new SessionClient();
        this.startTimeMillis = System.currentTimeMillis();
        this.client.setVerboseLogging(Logger.isDebugEnabled());
        this.client.setConnectionListener(new ConnectionListener() {
            @Override
            public void onConnected(SessionClient conn, JSONObject params) {
                Log.v(StringDecoder.xorToString(new byte[]{}, ""), StringDecoder.xorToString(new byte[]{}, ""));
                AnalyticsManager.getInstance().trackAdClick();
                EventBus.getInstance().notifyListeners(EventType.CONNECTED, null);
            }
        });
        this.client.setMessageListener(new MessageListener() {
            @Override
            public void onMessage(String json) {
                try {
                    ResultMessage event = new ResultMessage();
                    event.payload = json;
                    // This reads the client field at message time, so after a later start it
                    // refers to the newer client.
                    event.route = client.getPushRoute();
                    EventBus.getInstance().notifyListeners(EventType.MESSAGE_RECEIVED, event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // fetchAll runs after the field is set, because it returns early while getClient is null;
        // its requests are made before connect is called.
        Reporter.getInstance().fetchAll();
        AnalyticsManager.getInstance().trackAdShow();
        this.client.connect();
    }

    public void send(ByteString data) {
        if (this.client != null) {
            // The ByteString's bytes are copied into an array and wrapped as a ByteBuffer for the
            // client.
            this.client.send(ByteBuffer.wrap(data.toByteArray()));
        }
    }

    public void log(int crash, String event) {
        if (this.client != null) {
            this.client.log(crash, event);
        }
    }

    public void setUserId(String id) {
        if (this.client != null) {
            this.client.setUserId(id);
        }
    }
}
