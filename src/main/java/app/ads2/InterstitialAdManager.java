/*
 * Loads and shows full-screen interstitial ads through an InterstitialAdWrapper, relaying its
 * events to an AdCallback under the placement last passed to showInterstitialAd. load builds the
 * wrapper and starts the first request, so setAdUnitId has to be called before it. When an ad
 * closes, the next one is loaded at once. Load or display failures retry on the main handler with
 * a growing delay, which a successful load, display or close resets. The time of the last display
 * or close is kept for callers that space ads apart.
 */
package app.ads2;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import java.util.Date;

import ads.InterstitialAdWrapper;
import app.strings.StringDecoder;
import app.util3.MainHandlerHolder;

public class InterstitialAdManager {
    private static String TAG = StringDecoder.decode(new byte[]{}, "");
    private static final InterstitialAdManager INSTANCE = new InterstitialAdManager();

    /**
     * Static and public, so wrapper callbacks report the placement set by the most recent show
     * rather than anything tied to the load.
     */
    public static String lastPlacement = "";

    public static InterstitialAdManager getInstance() {
        return INSTANCE;
    }

    private InterstitialAdWrapper adLoader;
    private long lastShownTime = 0;
    private AdCallback listener = null;
    private String adUnitId = "";

    private InterstitialAdManager() {
    }

    public InterstitialAdManager load(Activity activity) {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return this;
        }
        if (TextUtils.equals(adUnitId,StringDecoder.decode(new byte[]{}, ""))){
            Log.e(TAG,StringDecoder.decode(new byte[]{}, ""));
            return this;
        }
        // Each call replaces the previous wrapper; the callbacks and the retry runnable act on
        // whichever wrapper the field holds when they run.
        adLoader = new InterstitialAdWrapper(adUnitId, activity);
        adLoader.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (listener != null) {
                    listener.onAdLoaded(lastPlacement);
                }
                resetRetryCount();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) {
                    listener.onAdDisplayed(lastPlacement);
                }
                // Stamped here and again on close, so getLastShownTime ends up holding the later
                // of the two.
                updateLastShownTime();
                resetRetryCount();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                resetRetryCount();
                if (adLoader != null) {
                    // Starts loading the next ad as soon as the shown one closes, so
                    // hasInterstitialAd can become true again.
                    adLoader.loadAd();
                }
                if (listener != null) {
                    listener.onAdHidden(lastPlacement);
                }
                updateLastShownTime();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) {
                    listener.onAdClicked(lastPlacement);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + error.getAdLoadFailureInfo());
                if (listener != null){
                    listener.onAdLoadFailed(lastPlacement);
                }
                scheduleRetry();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + error.getAdLoadFailureInfo());
                scheduleRetry();
            }
        });
        adLoader.loadAd();
        return this;
    }

    public boolean hasInterstitialAd(String placement) {
        if (adLoader == null) {
            return false;
        }
        // Readiness comes only from the wrapper.
        return adLoader.isReady();
    }

    public void showInterstitialAd(String placement) {
        if (hasInterstitialAd(placement)) {
            // Stored before showAd so that callbacks fired while the ad is showing carry this
            // placement.
            InterstitialAdManager.lastPlacement = placement;
            adLoader.showAd(placement);
        }
    }

    public long getLastShownTime() {
        return lastShownTime;
    }

    public void updateLastShownTime() {
        // Milliseconds since the epoch.
        lastShownTime = new Date().getTime();
    }

    public InterstitialAdManager setListener(AdCallback listener) {
        this.listener = listener;
        return this;
    }

    public InterstitialAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    private int retryAttempt = 0;

    // Exponential backoff: the delay doubles per attempt, capped at 2^9 s.
    private void scheduleRetry() {
        // The counter reaches 10 after the retry made at attempt 9, so it is pulled back here to
        // hold the delay at its cap.
        if (retryAttempt > 9) {
            retryAttempt = 9;
        }

        // Attempt 0 waits 1000 ms, attempt 3 waits 8000 ms, and attempt 9 or later waits 512000
        // ms.
        double delayMillis = Math.pow(2, retryAttempt) * 1000;

        MainHandlerHolder.getHandler().postDelayed(loadRunnable,(int) delayMillis);

        retryAttempt++;
    }

    private void resetRetryCount(){
        retryAttempt = 0;
    }

    /**
     * A single shared runnable reloads whichever wrapper is current when the delay ends, and does
     * nothing if there is none.
     */
    private final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            if (adLoader != null) {
                adLoader.loadAd();
            }
        }
    };
}
