package app.billing;

/** Switches with no source in the app; tracking's fallback to the stored flag is on normally. */
public class FeatureFlags {

    private static final FeatureFlags instance = new FeatureFlags();

    /**
     * Public and mutable; this class never resets it once changed.
     */
    public boolean trackingEnabled = true;

    public static FeatureFlags getInstance() {
        return instance;
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }
}
