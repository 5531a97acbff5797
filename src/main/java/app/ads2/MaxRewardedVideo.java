/*
 * Wraps one rewarded ad as a process-wide singleton. setAdUnitId and setCallback configure it,
 * initialize creates the ad and starts the first load, and showRewardedVideo plays the ad only
 * when it is ready. Listener events go to the callback, tagged with the shared static
 * currentPlacement. A failed load or display retries with exponential backoff on the main handler,
 * and each hide starts an immediate reload.
 */
package app.ads2;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import ads.AppLovinRewardedAd;
import app.strings.StringDecoder;
import app.util3.MainHandlerHolder;

public class MaxRewardedVideo {

    private static final MaxRewardedVideo INSTANCE;

    private AppLovinRewardedAd rewardedAd;

    private String adUnitId = "";

    /**
     * Exponent for the retry delay. It is set back to 0 whenever an ad loads, displays or hides.
     */
    private int retryAttempt = 0;

    /**
     * Wall-clock milliseconds of the last display, with 0 meaning no ad is on screen.
     * hasRewardedVideo uses it to spot a display that has not been followed by a hide.
     */
    private long displayedAt = 0;

    private AdCallback callback = null;

    private static String TAG = "";

    static {
        TAG = StringDecoder.decode(new byte[]{}, "");
        INSTANCE = new MaxRewardedVideo();
        currentPlacement = "";
    }

    public static MaxRewardedVideo getInstance() {
        return INSTANCE;
    }

    private MaxRewardedVideo() {

    }


    /**
     * setAdUnitId must be called first. With an empty or rejected unit id this only logs and
     * returns without creating an ad, so hasRewardedVideo stays false.
     */
    public MaxRewardedVideo initialize(Activity activity) {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return this;
        }
        if (TextUtils.equals(adUnitId, StringDecoder.decode(new byte[]{}, ""))) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return this;
        }
        rewardedAd = AppLovinRewardedAd.create(adUnitId, activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {

            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                if (callback != null) {
                    callback.onAdRewarded(currentPlacement);
                }
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                if (callback != null) {
                    callback.onAdLoaded(currentPlacement);
                }
                // A successful load ends the current failure streak, so the next failure starts
                // again at a 1 second delay.
                resetRetry();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                Log.e(StringDecoder.decode(new byte[]{}, ""),  StringDecoder.decode(new byte[]{}, "") + maxError.getAdLoadFailureInfo());
                if (callback != null) {
                    callback.onAdLoadFailed(currentPlacement);
                }
                scheduleRetry();
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                displayedAt = System.currentTimeMillis();
                if (callback != null) {
                    callback.onAdDisplayed(currentPlacement);
                }
                resetRetry();
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                displayedAt = 0;
                if (callback != null) {
                    callback.onAdHidden(currentPlacement);
                }
                resetRetry();
                // Preloads the next ad as soon as the current one closes, so a later show request
                // can find one ready.
                if (rewardedAd != null) {
                    rewardedAd.loadAd();
                }

            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (callback != null) {
                    callback.onAdClicked(currentPlacement);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                Log.e(StringDecoder.decode(new byte[]{}, ""),  StringDecoder.decode(new byte[]{}, "") + maxError.getAdLoadFailureInfo());
                scheduleRetry();
            }
        });
        rewardedAd.loadAd();

        return this;

    }

    public boolean hasRewardedVideo(String placementId) {
        if (rewardedAd == null) {
            return false;
        }
        if (rewardedAd.isReady()) {
            return true;
        } else if (displayedAt > 0 && System.currentTimeMillis() - displayedAt > 45 * 1000) {
            displayedAt = 0;
            rewardedAd.loadAd();
        }
        return false;
    }

    /**
     * Static, so the listener can tag every event with the placement of the most recent show. Each
     * successful showRewardedVideo call overwrites it.
     */
    public static String currentPlacement;

    public void showRewardedVideo(String placementId) {
        if (hasRewardedVideo(placementId)) {
            // Set before showAd so that events fired during this show report this placement.
            currentPlacement = placementId;
            rewardedAd.showAd(placementId);
        }
    }

    public MaxRewardedVideo setCallback(AdCallback callback) {
        this.callback = callback;
        return this;
    }

    public MaxRewardedVideo setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    /**
     * One Runnable is shared by every scheduled retry. It reloads only if initialize has created
     * the ad.
     */
    private final Runnable retryLoadRunnable = new Runnable() {
        @Override
        public void run() {
            if (rewardedAd != null) {
                rewardedAd.loadAd();
            }
        }
    };

    private void scheduleRetry() {

        if (retryAttempt > 9) {
            retryAttempt = 9;
        }

        // The exponent is capped at 9 before use, giving delays of 1, 2, 4 up to 512 seconds. From
        // the tenth consecutive failure on, each retry waits 512 seconds.
        int delay = (int) Math.pow(2, retryAttempt);
        MainHandlerHolder.getHandler().postDelayed(retryLoadRunnable, delay * 1000L);

        retryAttempt++;
    }

    private void resetRetry() {
        retryAttempt = 0;

    }




}
