package app.billing;

/** The server's clock: the last server time heard plus the time elapsed since (local time until then). */
public class ServerTimeSync {

    private static final ServerTimeSync instance = new ServerTimeSync();

    /**
     * Zero until setServerTime is called, so the local clock is returned until then.
     */
    private volatile long offset;

    public static ServerTimeSync getInstance() {
        return instance;
    }

    private ServerTimeSync() {
    }

    public void setServerTime(long serverTimeMillis) {
        // Stored as an offset so the clock runs on between server times. With server time 1000 and
        // local time 400, the offset is 600.
        offset = serverTimeMillis - System.currentTimeMillis();
    }

    /** Milliseconds. */
    public long getServerTime() {
        return System.currentTimeMillis() + offset;
    }
}
