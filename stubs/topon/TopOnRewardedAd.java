/*
 * Stand-in for the TopOn rewarded-video SDK, with only what ads2.TopOnAdSource needs: a rewarded ad
 * for one unit that loads (a non-empty unit id succeeds unless a test sets failLoads) and shows on
 * the main looper, telling its listener (the app's AdListener) that it was displayed, rewarded and
 * closed; then it loads the next ad. The events carry no FrequencyCapper (null): the listener
 * knows its own source.
 */
package topon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.ads.AdListener;

public class TopOnRewardedAd {

    /** Set by tests: loads fail. */
    public static boolean failLoads = false;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String unitId;
    private AdListener listener;
    private boolean ready = false;

    public TopOnRewardedAd(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        MAIN.post(() -> ready = !failLoads && !TextUtils.isEmpty(unitId));
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        MAIN.post(() -> {
            listener.onAdDisplayed(null);
            listener.onAdRewarded(null);
            listener.onAdClosed(null);
            load();
        });
    }
}
