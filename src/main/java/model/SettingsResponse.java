/*
 * Holds only public fields and no logic; the nested classes mirror the JSON of the settings
 * answer. Result extends SettingsWrapper, so one object carries both the content product groups
 * and the sync product set, along with sampling and feature flags.
 */
package model;

import java.util.List;
import java.util.Map;

/** The remote settings: ad units, sampling, feature flags and the products on sale. */
public class SettingsResponse {

    public static class Settings {
        public String version;
        /**
         * The inner maps are raw, so their entries come out untyped and need casts when read.
         */
        public Map<String, Map> customParams;
        /**
         * Ad units are grouped by a string key; each key lists one or more unit configs.
         */
        public Map<String, List<AdUnitConfig>> adUnits;
        public Sampling sampling;
        public Map<String, Object> featureFlags;
    }

    public static class Sampling {
        public float rate;
    }

    /** One rewarded ad source: its unit and how often it may show. */
    public static class AdUnitConfig {
        public String adUnit;
        public int maxStored;
        public int maxShown;
    }

    public static class ProductEntry {
        public String productId;
    }

    /**
     * ProductGroups and ProductSet both split product ids into in-app and subscription lists, but
     * under different field names: inApp and subs here, inAppItems and subscriptionItems in sync.
     */
    public static class ProductGroups {
        public List<ProductEntry> inApp;
        public List<ProductEntry> subs;
    }

    public static class ProductSet {
        public List<ProductEntry> inAppItems;
        public List<ProductEntry> subscriptionItems;
    }

    public static class Content {
        public ProductGroups productGroups;
    }

    public static class SettingsWrapper {
        public Content content;
    }

    public static class Sync {
        public ProductSet productSet;
    }

    public static class Result extends SettingsWrapper {
        public Sync sync;
        public Sampling sampling;
        public Map<String, Object> featureFlags;
    }

    /**
     * Details and FieldType have no fields, so an object of either type keeps nothing from its
     * JSON.
     */
    public static class Details {
    }

    public static class FieldType {
    }
}
