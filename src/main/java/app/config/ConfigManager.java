package app.config;

import java.util.List;

import js.ActivityTracker;
import js.EventTracker;
import model.PurchaseItem;

/** Alternate mode's tracking config (the twin of TrackingManager) with the purchase items the server knows. */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    public Config config;

    /** {@code items} and {@code purchaseItems} are one list under two names. */
    public static class Config {
        public List<PurchaseItem.PurchaseItemData> items;
        public List<PurchaseItem.PurchaseItemData> purchaseItems;
        public boolean enabled;
        /**
         * 100 unless the server's config sets it.
         */
        public float threshold = 100;
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    public void setConfig(Config config) {
        if (config != null) {
            if (config.purchaseItems == null) {
                // Both names end up on one list. purchaseItems wins when both are set; items fills
                // in when purchaseItems is missing.
                config.purchaseItems = config.items;
            }
            config.items = config.purchaseItems;
        }
        this.config = config;
    }

    /** Once the game's JS is up, tells it whether tracking is on. */
    public void reportIfReady() {
        // Nothing is sent before the JS is initialized, so callers must report again once it is.
        if (ActivityTracker.getInstance().initialized) {
            EventTracker.getInstance().onTrackingStateChanged(isEnabled());
        }
    }

    public boolean isEnabled() {
        return config != null && config.enabled;
    }

    public String getUserId() {
        // Null until the server has named the user.
        return IdentityStore.getInstance().getIdentity().userId;
    }

    /** Ad sampling percentage, 0-100; 100 (always) without a config. */
    public float getThreshold() {
        return config == null ? 100 : config.threshold;
    }
}
