/*
 * Stand-in for AppLovin MAX's MaxAdView: a banner, a real View (a RelativeLayout, as the SDK's).
 * Auto refresh is on until stopped. A loaded banner is displayed (and pays its revenue) when it is
 * in a parent with auto refresh on, and hidden when auto refresh stops; the user taps it with
 * StandInAd.userClicks. Destroyed, it stops refreshing and calls back no more. The ad behind it is
 * a StandInAd.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends RelativeLayout {

    private final StandInAd ad;
    private boolean autoRefresh = true;
    private boolean onScreen = false;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        ad = new StandInAd(adUnitId) {
            @Override
            protected void loaded() {
                showIfPlaced();
            }
        };
    }

    public void setListener(MaxAdViewAdListener listener) {
        ad.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        ad.setRevenueListener(listener);
    }

    public void loadAd() {
        ad.loadAd();
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        showIfPlaced();
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        if (onScreen) {
            onScreen = false;
            ad.hide();
        }
    }

    public void destroy() {
        stopAutoRefresh();
        ad.destroy();
    }

    /** Whether auto refresh is on (what a test reads). */
    public boolean isAutoRefreshing() {
        return autoRefresh;
    }

    private void showIfPlaced() {
        if (autoRefresh && !onScreen && ad.isReady() && getParent() != null) {
            onScreen = true;
            ad.display();
        }
    }
}
