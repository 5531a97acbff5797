/*
 * Holds process-wide static state: the Application passed to init, a map of attribution data and a
 * set of tracked keys. The getters return the stored objects themselves, so every caller shares
 * and can edit the same collections.
 */
package app.config2;

import android.app.Application;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.strings.StringDecoder;

public class AppContext {

    private static Application application;
    private static Map<String, String> attributionData = new HashMap<>();
    private static Set<String> trackedKeys = new HashSet<>();

    /**
     * Removes every occurrence of one decoded constant from the text.
     */
    public static String stripSubstring(String text) {
        String subStringToRemove = StringDecoder.xorToString(new byte[]{}, "");
        return text.replace(subStringToRemove, "");
    }


    /**
     * Until init runs, getApplication returns null.
     */
    public static void init(Application application) {
        AppContext.application = application;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setAttributionData(Map<String, String> attributionData) {
        // Null is ignored, so getAttributionData never returns null.
        if (attributionData != null) AppContext.attributionData = attributionData;
    }

    public static Map<String, String> getAttributionData() {
        return attributionData;
    }

    public static Set<String> getTrackedKeys() {
        return trackedKeys;
    }

}
