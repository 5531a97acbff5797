/*
 * Holds the last remote settings result and reads the sampling rate and feature flags out of it,
 * with defaults when nothing has been stored.
 */
package app.config;

import java.util.Map;

import model.SettingsResponse;

/** Alternate mode's remote settings (the twin of RemoteConfigManager): products, sampling, feature flags. */
public class SettingsStore {

    private static final SettingsStore instance = new SettingsStore();

    private volatile SettingsResponse.Result settings;

    public static SettingsStore getInstance() {
        return instance;
    }

    public SettingsResponse.Result getSettings() {
        return settings;
    }

    public void setSettings(SettingsResponse.Result settings) {
        this.settings = settings;
    }

    public float getSampleRatio() {
        // The settings are read once into a local, so the null check and the field reads see the
        // same object even if setSettings runs meanwhile.
        SettingsResponse.Result current = settings;
        return current == null || current.sampling == null ? 0 : current.sampling.rate;
    }

    /** True when the feature's flag is 1. */
    public boolean getEnableFunc(String type) {
        SettingsResponse.Result current = settings;
        Map<String, Object> flags = current == null ? null : current.featureFlags;
        Object flag = flags == null ? null : flags.get(type);
        try {
            // The flag is compared as a number: 1, 1.0 or "1" give true. 2, "yes" or "true" give
            // false, the last two through the parse failure caught below.
            return flag != null && Double.parseDouble(flag.toString()) == 1.0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
