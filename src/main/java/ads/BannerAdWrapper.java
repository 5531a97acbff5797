/*
 * Wraps a MAX banner view so callers receive SDK callbacks through their own optional listeners,
 * while the wrapper adds revenue reporting and refresh control. The constructor creates the view
 * and installs fixed internal listeners. These forward each callback to adViewListener or
 * revenueListener when set, and call AdRevenueTracker.trackAdRevenue on display, click and
 * revenue-paid. When a banner loads, auto-refresh is paused if the view has no parent, and resumed
 * if it has one and was paused. Callers attach the view with addToLayout, start loading with
 * loadAd, and release it with recycle.
 */
package ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import app.strings.StringDecoder;

public class BannerAdWrapper {
    private MaxAdView            adView              = null;
    /**
     * Caller listeners may be set or replaced at any time, including after loading starts. The
     * internal listeners read these fields on each callback, and a null field means that event is
     * simply not forwarded.
     */
    private MaxAdViewAdListener  adViewListener;
    private MaxAdRevenueListener revenueListener;

    /**
     * Tracks the last start or stop made through this wrapper, not the SDK's own state. It starts
     * as true, so the first load on an attached view does not call startAutoRefresh again.
     */
    private boolean autoRefreshEnabled = true;

    /**
     * The SDK listeners are registered once here, so setListener and setRevenueListener can be
     * called later without registering anything with the SDK again.
     */
    public BannerAdWrapper(String adUnitId, Activity activity) {

        adView = new MaxAdView(adUnitId, activity);
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                if (adViewListener != null) {
                    adViewListener.onAdExpanded(ad);
                }
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                if (adViewListener != null) {
                    adViewListener.onAdCollapsed(ad);
                }
            }

            @Override
            public void onAdLoaded(MaxAd ad) {

                // There are three cases. Loaded while detached: refresh is stopped. Loaded while
                // attached after an earlier stop: refresh is restarted. Loaded while attached and
                // still refreshing: nothing changes.
                if (!isVisible()) {
                    stopAutoRefresh();
                } else if (!autoRefreshEnabled) {
                    startAutoRefresh();
                }

                if (adViewListener != null) {
                    adViewListener.onAdLoaded(ad);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (adViewListener != null) {
                    adViewListener.onAdLoadFailed(adUnitId, error);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

                if (adViewListener != null) {
                    adViewListener.onAdDisplayed(ad);
                }
                // Reporting happens after the caller's listener runs. The same order holds for
                // clicks and paid revenue.
                AdRevenueTracker.trackAdRevenue(StringDecoder.xorToString(new byte[]{

                }, ""), StringDecoder.xorToString(new byte[]{

                }, ""), ad);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (adViewListener != null) {
                    adViewListener.onAdHidden(ad);
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (adViewListener != null) {
                    adViewListener.onAdClicked(ad);
                }
                AdRevenueTracker.trackAdRevenue(StringDecoder.xorToString(new byte[]{

                }, ""), StringDecoder.xorToString(new byte[]{

                }, ""), ad);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (adViewListener != null) {
                    adViewListener.onAdDisplayFailed(ad, error);
                }
            }
        });

        adView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {

                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                AdRevenueTracker.trackAdRevenue(StringDecoder.xorToString(new byte[]{

                }, ""), StringDecoder.xorToString(new byte[]{

                }, ""), ad);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.adViewListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    /**
     * width and height become FrameLayout.LayoutParams, so pixel sizes or the MATCH_PARENT and
     * WRAP_CONTENT constants both work. The view must not already have a parent, or addView throws
     * IllegalStateException.
     */
    public void addToLayout(FrameLayout layout, int width, int height) {

        FrameLayout.LayoutParams adViewLayout = new FrameLayout.LayoutParams(width, height);
        layout.addView(adView, adViewLayout);
    }

    /**
     * Treats the view as visible when it has any parent at all; actual on-screen visibility is not
     * checked. Any exception, or a null view, yields false.
     */
    private boolean isVisible() {

        if (adView != null) {
            try {
                ViewParent viewParent = adView.getParent();
                if (viewParent != null) {
                    return true;
                }
            } catch (Exception e) {

            }
        }
        return false;
    }

    public void loadAd() {
        if (adView != null) {
            adView.loadAd();
        }
    }

    public void stopAutoRefresh() {
        if (adView != null) {
            adView.stopAutoRefresh();
            autoRefreshEnabled = false;
        }
    }

    public void startAutoRefresh() {
        if (adView != null) {
            adView.startAutoRefresh();
            autoRefreshEnabled = true;
        }
    }

    /**
     * Unlike the other methods, this one does not null-check adView.
     */
    public ViewParent getParent() {
        return adView.getParent();
    }

    public View getView(){
        return adView;
    }

    /**
     * Stops refresh first, then detaches the view from its parent, assumed to be a ViewGroup, and
     * destroys it. Exceptions during detaching or destroying are swallowed.
     */
    public void recycle() {
        stopAutoRefresh();

        if (adView != null) {
            try {
                ViewParent viewParent = adView.getParent();
                if (viewParent != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adView.destroy();
            } catch (Exception e) {

            }
        }
    }

    public void clean(){

    }
}
