package ads2;

import android.content.Context;

import app.ads.FrequencyCapper;
import topon.TopOnRewardedAd;

/*
  A rewarded source backed by TopOn, beside RewardedAd (MAX): its events reach the listener
  through TopOnAdListener, which also counts the impression.
*/
public class TopOnAdSource extends FrequencyCapper {
    private final TopOnRewardedAd rewardedAd;

    public TopOnAdSource(Context context, String unitId) {
        super(context, unitId);
        rewardedAd = new TopOnRewardedAd(context, unitId);
        // The listener is attached before load, so the first load's events already reach it.
        rewardedAd.setAdListener(new TopOnAdListener(this));
        // Loading starts in the constructor, so isReady can turn true with no later call.
        rewardedAd.load();
    }

    // redeclared here so that TopOnAdListener (package ads2) may call it
    @Override
    protected void recordImpression() {
        super.recordImpression();
    }

    @Override
    public boolean isReady() {
        return rewardedAd.isAdReady();
    }

    @Override
    public void show(String placement) {
        // The placement is recorded before the ad is shown.
        setPlacement(placement);
        rewardedAd.show();
    }
}
