/*
 * Part of the AppLovin MAX stand-in, with no class of its own in the SDK: one ad and its load and
 * show cycle, shared by MaxInterstitialAd, MaxAdView and ads.AppLovinRewardedAd. A load succeeds
 * for a non-empty unit id unless a test has set failLoads; every callback comes on the main looper.
 * Shown, the ad calls displayed (and pays its revenue), clicked if a test has the user tap it,
 * rewarded where the kind has a reward, then hidden. A destroyed ad answers no load. The ad is the
 * MaxAd its callbacks get; its network, revenue and creative are fixed when it loads.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class StandInAd implements MaxAd {

    /** Set by tests, read at each load or show: loads fail; the network and revenue of the next ads; the user taps a shown ad. */
    public static boolean failLoads = false;
    public static String networkName = "StandIn";
    public static double revenue = 0;
    public static boolean userClicks = false;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static int loads = 0;

    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready = false;
    private boolean destroyed = false;
    private String network = networkName;
    private double paid = 0;
    private String creativeId = "";

    public StandInAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        MAIN.post(() -> {
            if (destroyed) {
                return;
            }
            if (failLoads || TextUtils.isEmpty(adUnitId)) {
                ready = false;
                listener.onAdLoadFailed(adUnitId, () -> "no fill for unit " + adUnitId);
                return;
            }
            network = networkName;
            paid = revenue;
            creativeId = adUnitId + "-" + (++loads);
            ready = true;
            listener.onAdLoaded(this);
            loaded();
        });
    }

    /** Full-screen show: displayed, rewarded where it applies, hidden; the ad must be loaded again. */
    public void showAd(String placement) {
        // The placement is ignored here, whereas MAX records it on the shown ad.
        if (!ready) {
            MAIN.post(() -> listener.onAdDisplayFailed(this, () -> "no ad loaded for unit " + adUnitId));
            return;
        }
        ready = false;
        display();
        MAIN.post(this::rewarded);
        // Hidden follows at once here, with no user closing the ad as in MAX.
        hide();
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }

    protected void loaded() {
    }

    protected void rewarded() {
    }

    /** The ad is on screen: displayed, revenue paid, clicked if the user taps it. */
    protected void display() {
        MAIN.post(() -> {
            listener.onAdDisplayed(this);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(this);
            }
            if (userClicks) {
                listener.onAdClicked(this);
            }
        });
    }

    protected void hide() {
        MAIN.post(() -> listener.onAdHidden(this));
    }

    @Override
    public String getNetworkName() {
        return network;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public double getRevenue() {
        return paid;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }
}
