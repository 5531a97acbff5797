package js;

/** Runs once the game's JavaScript is ready: replays what was held back while it was not. */
public class AppChecks {

    private static final AppChecks instance = new AppChecks();

    private AppChecks() {}

    public static AppChecks getInstance() {
        return instance;
    }

    /**
     * Call this only once the JavaScript is ready. It hands on whatever EventTracker held back.
     */
    public void runChecks() {
        EventTracker.getInstance().flushPending();
    }
}
