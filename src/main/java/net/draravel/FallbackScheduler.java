/*
 * Chooses how to try a set of URLs and keeps a rolling per-URL score across runs. start stores the
 * URLs and callback, then picks a ParallelStrategy on the first call or when more than five
 * minutes have passed since the last parallel round, and a SequentialStrategy otherwise. The
 * strategy's prepare builds its candidates from getWeight and addWeight. Strategies write their
 * chosen weights into the entries addWeight handed out and call save, which persists the whole map
 * as JSON; load restores it when the singleton is built. Only the current strategy's results reach
 * the callback.
 */
package net.draravel;

import app.strings.StringDecoder;
import app.core.AppUtils;

import http.Response;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import app.core.DebugLog;
import com.appsflyer.ContextHolder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FallbackScheduler {

    /**
     * Five minutes: a start call made this long after startTime runs the parallel strategy again.
     */
    private static final long WINDOW_MS = 5 * 60 * 1000;
    /**
     * Each URL keeps at most this many weight entries, and the oldest is dropped first, so a score
     * covers the last ten runs.
     */
    private static final int MAX_ENTRIES = 10;
    private static String TAG = "";
    private static FallbackScheduler instance;

    static {
        TAG = StringDecoder.xorToString(new byte[]{}, "");
    }

    private long startTime = 0;
    private boolean firstRun = true;
    private Callback callback;
    /**
     * Maps each URL to its weight entries in the order they were added.
     */
    private final Map<String, List<UrlWeight>> weights = new ArrayMap<>();
    private UrlStrategy strategy;
    /**
     * Read by UrlStrategy.prepare, so it must be set (start does this) before prepare runs.
     */
    String[] urls;
    /**
     * Sums the URL's weight entries, skipping null ones; an unknown URL or a missing list scores
     * 0. Example: entries 2, 0, 1 give 3.
     */
    public int getWeight(String url) {
        if (!weights.containsKey(url)) {
            return 0;
        }
        List<UrlWeight> list = weights.get(url);
        if (list == null) {
            return 0;
        }
        int total = 0;
        for (UrlWeight w : list) {
            if (w == null) continue;
            total += w.weight;
        }
        return total;
    }

    /**
     * Marks the start of the first time window and restores saved weights, so the first
     * getInstance call reads preferences.
     */
    protected FallbackScheduler() {
        startTime = System.currentTimeMillis();
        load();
    }

    public static FallbackScheduler getInstance() {
        if (instance == null) {
            instance = new FallbackScheduler();
        }
        return instance;
    }


    /**
     * Parses a JSON object mapping each URL to an int array; non-int values become 0, and a URL
     * without an array gets an empty list. A parse failure is printed and leaves whatever was
     * already put in the map.
     */
    private void load() {
        // restore the saved weights of each URL
        String readFromSet = AppUtils.getString(ContextHolder.getAppContext(), StringDecoder.xorToString(new byte[]{}, ""),"");
        try {
            if (TextUtils.isEmpty(readFromSet)) return;
            JSONObject json = new JSONObject(readFromSet);

            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String url = keys.next();
                List<UrlWeight> list = new LinkedList<>();
                weights.put(url, list);
                JSONArray jsonArray = json.optJSONArray(url);
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        UrlWeight w = new UrlWeight();
                        w.weight = jsonArray.optInt(i, 0);
                        list.add(w);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the map back in the same URL-to-array JSON form that load reads, replacing the stored
     * string.
     */
    public void save() {

        try {
            JSONObject jObject = new JSONObject();
            for (Map.Entry<String, List<UrlWeight>> entry : weights.entrySet()) {
                String key = entry.getKey();
                JSONArray ja = new JSONArray();
                List<UrlWeight> list = entry.getValue();

                for (UrlWeight w : list) {
                    ja.put(w.weight);
                }
                jObject.put(key, ja);
            }
            AppUtils.setString(ContextHolder.getAppContext(), StringDecoder.xorToString(new byte[]{}, ""), jObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a new zero weight for this run and returns it so the strategy can set it later.
     * Example: with ten entries already present, the eleventh is added and the first removed,
     * keeping ten.
     */
    UrlWeight addWeight(String url) {
        UrlWeight weight = new UrlWeight();

        List<UrlWeight> list;
        if (!weights.containsKey(url)) {
            list = new LinkedList<>();
            weights.put(url, list);
        } else {
            list = weights.get(url);
        }

        list.add(weight);

        if (list.size() > MAX_ENTRIES) {
            list.remove(0);
        }

        return weight;
    }


    public static class UrlWeight {
        public int weight;
        public void setWeight(int w) {
            this.weight = w;
        }
    }

    public interface Callback {
        void onResult(UrlRequest request, Response result);

        void onExhausted();
    }

    public void start(String[] urls, Callback callback) {
        this.callback = callback;
        this.urls = urls;

        // The first start always runs in parallel but does not reset startTime, which the
        // constructor set.
        if (firstRun) {
            firstRun = false;
            strategy = new ParallelStrategy(this);
        } else if (System.currentTimeMillis() - startTime > WINDOW_MS) {
            strategy = new ParallelStrategy(this);
            startTime = System.currentTimeMillis();
        } else {
            strategy = new SequentialStrategy(this);
        }

        strategy.prepare();
    }

    /**
     * Ignores results from a strategy that a later start call has replaced.
     */
    public void onSuccess(UrlStrategy urlStrategy, UrlRequest request, Response response) {
        if (strategy != urlStrategy) return;
        DebugLog.d(TAG, urlStrategy.getName() + StringDecoder.xorToString(new byte[]{}, "") + urlStrategy.selected.url);

        if (callback != null) {
            callback.onResult(request, response);
        }
    }

    public void onFailure(UrlStrategy urlStrategy) {
        if (strategy != urlStrategy) return;

        if (callback != null) {
            callback.onExhausted();
        }
    }

    public void init() {

    }
}
