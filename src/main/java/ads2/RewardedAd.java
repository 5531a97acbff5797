/*
 * Wraps the shared MaxRewardedVideo singleton as a frequency-capped rewarded ad. The constructor
 * installs a callback that records an impression on display and forwards display, click, reward
 * and hide events to whichever listener the FrequencyCapper base holds. The isReady and show
 * methods delegate straight to the singleton.
 */
package ads2;

import android.content.Context;

import app.ads.FrequencyCapper;
import app.ads2.MaxRewardedVideo;
import app.ads2.AdCallback;

public class RewardedAd extends FrequencyCapper {
    public RewardedAd(Context context, String placement) {
        super(context, placement);
        // Load and load-failure events are ignored, so only display, click, reward and hide reach
        // the listener.
        MaxRewardedVideo.getInstance().setCallback(new AdCallback() {
            @Override
            public void onAdLoaded(String id) {
            }

            @Override
            public void onAdLoadFailed(String id) {
            }

            @Override
            public void onAdDisplayed(String id) {
                // The impression is recorded before the listener is told, so the listener already
                // sees the updated capper.
                RewardedAd.this.recordImpression();
                if (RewardedAd.this.getListener() != null) {
                    RewardedAd.this.getListener().onAdDisplayed(RewardedAd.this);
                }
            }

            @Override
            public void onAdClicked(String id) {
                if (RewardedAd.this.getListener() != null) {
                    RewardedAd.this.getListener().onAdClicked(RewardedAd.this);
                }
            }

            @Override
            public void onAdRewarded(String id) {
                if (RewardedAd.this.getListener() != null) {
                    RewardedAd.this.getListener().onAdRewarded(RewardedAd.this);
                }
            }

            @Override
            public void onAdHidden(String id) {
                if (RewardedAd.this.getListener() != null) {
                    // The SDK's hidden event is reported to the listener as a close.
                    RewardedAd.this.getListener().onAdClosed(RewardedAd.this);
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        // Readiness is asked of the singleton with a fixed argument, not with the placement stored
        // by show.
        return MaxRewardedVideo.getInstance().hasRewardedVideo("");
    }

    @Override
    public void show(String placement) {
        setPlacement(placement);
        MaxRewardedVideo.getInstance().showRewardedVideo(placement);
    }
}
