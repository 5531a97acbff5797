/* Stand-in for AppLovin MAX's MaxInterstitialAd: a full-screen ad for one unit (see StandInAd). */
package com.applovin.mediation.ads;

import android.app.Activity;

public class MaxInterstitialAd extends StandInAd {

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId);
    }

    public void showAd() {
        showAd(null);
    }
}
