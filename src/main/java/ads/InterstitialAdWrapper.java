/*
 * Wraps a MAX interstitial ad, forwarding each SDK callback to optional caller listeners and
 * reporting display, click and revenue-paid events to AdRevenueTracker. Loading, readiness checks
 * and showing are passed straight to the SDK object, so callers load with loadAd and can check
 * isReady before calling showAd.
 */
package ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import app.strings.StringDecoder;

public class InterstitialAdWrapper {
    private MaxInterstitialAd interstitialAd;
    private MaxAdListener adListener;
    private MaxAdRevenueListener revenueListener;

    /**
     * The internal listeners are registered once here and read adListener and revenueListener on
     * each callback, so listeners set later still receive events. A null caller listener only
     * skips forwarding; reporting to AdRevenueTracker still happens.
     */
    public InterstitialAdWrapper(String adUnitId, Activity activity) {
        interstitialAd = new MaxInterstitialAd(adUnitId, activity);

        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (adListener != null) adListener.onAdLoaded(ad);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (adListener != null) adListener.onAdLoadFailed(adUnitId, error);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

                if (adListener != null) adListener.onAdDisplayed(ad);
                //上报展示
                AdRevenueTracker.trackAdRevenue(StringDecoder.xorToString(new byte[]{

                }, ""), StringDecoder.xorToString(new byte[]{

                }, ""), ad);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (adListener != null) adListener.onAdHidden(ad);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (adListener != null) adListener.onAdClicked(ad);
                //上报点击
                AdRevenueTracker.trackAdRevenue(StringDecoder.xorToString(new byte[]{

                }, ""), StringDecoder.xorToString(new byte[]{

                }, ""), ad);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (adListener != null) adListener.onAdDisplayFailed(ad, error);
            }
        });

        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                // Revenue is reported for every paid event, even when no caller revenue listener
                // has been set.
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
                AdRevenueTracker.trackAdRevenue(StringDecoder.xorToString(new byte[]{

                }, ""), StringDecoder.xorToString(new byte[]{

                }, ""), ad);
            }
        });
    }

    public boolean isReady() {
        return interstitialAd.isReady();
    }

    public void loadAd() {
        interstitialAd.loadAd();
    }

    public void showAd() {
        interstitialAd.showAd();
    }

    /**
     * Passes the placement string to the SDK's showAd overload; the no-argument form above shows
     * the ad without a placement.
     */
    public void showAd(String placement) {
        interstitialAd.showAd(placement);
    }

    public void setListener(MaxAdListener listener) {
        this.adListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }
}
