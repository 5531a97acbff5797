/*
 * Stand-in for AppLovin MAX's MaxRewardedAdListener (as in SDK 11.x-12.x, which still had the
 * video started/completed callbacks): a rewarded ad's callbacks.
 */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {

    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
