/*
 * Stand-in for AppLovin MAX's rewarded ad (the SDK's MaxRewardedAd, which the app calls by this
 * name): create gives one instance per unit id. Shown, it calls displayed, video started and
 * completed, rewarded, then hidden (see com.applovin.mediation.ads.StandInAd).
 */
package ads;

import android.app.Activity;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.StandInAd;

import java.util.HashMap;
import java.util.Map;

public class AppLovinRewardedAd extends StandInAd {

    private static final Map<String, AppLovinRewardedAd> INSTANCES = new HashMap<>();

    private MaxRewardedAdListener rewardedListener;

    private AppLovinRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * The activity is ignored here.
     */
    public static AppLovinRewardedAd create(String adUnitId, Activity activity) {
        return INSTANCES.computeIfAbsent(adUnitId, AppLovinRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener listener) {
        rewardedListener = listener;
        super.setListener(listener);
    }

    @Override
    protected void rewarded() {
        rewardedListener.onRewardedVideoStarted(this);
        rewardedListener.onRewardedVideoCompleted(this);
        rewardedListener.onUserRewarded(this, new MaxReward() {
        });
    }
}
