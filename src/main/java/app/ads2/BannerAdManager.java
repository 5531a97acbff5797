/*
 * Keeps one banner ad for the app and places it at the bottom of the screen. init stores the
 * activity and container and starts a load through a BannerAdWrapper held in a static field. The
 * wrapper's load, display, hide, click and failure events are forwarded to an AdCallback with an
 * empty placement. setAdUnitId must come before init, since loading is skipped while the id is
 * empty. showBannerAd attaches the loaded view and starts auto-refresh; after a failed load it
 * recycles the wrapper and loads a fresh one instead.
 */
package app.ads2;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import ads.BannerAdWrapper;
import app.strings.StringDecoder;

public class BannerAdManager {
    private static String TAG = StringDecoder.decode(new byte[]{}, "");
    private Activity activity = null;
    private ViewGroup container = null;
    private AdCallback listener = null;
    /**
     * Single instance created eagerly; the private constructor keeps callers on getInstance.
     */
    private static final BannerAdManager INSTANCE = new BannerAdManager();
    private int width, height;
    private static BannerAdWrapper bannerAd;
    private String adUnitId = "";
    /**
     * Set by the wrapper's failure callback and cleared by each load attempt that gets past the id
     * checks; showBannerAd reads it to choose between attaching the view and reloading.
     */
    private boolean loadFailed = false;

    public static BannerAdManager getInstance() {
        return INSTANCE;
    }

    private BannerAdManager() {
    }

    public void init(Activity activity, ViewGroup container) {
        // A wrapper built for a different activity is recycled and cleared so that loadAd builds a
        // new one for this activity; a repeat call with the same activity keeps the existing
        // wrapper.
        if (bannerAd != null && this.activity != activity) {
            bannerAd.recycle();
            bannerAd = null;
        }
        this.activity = activity;
        this.container = container;
        loadAd();
        width = activity.getResources().getDisplayMetrics().widthPixels;
        // Banner height is the display width divided by 6.4, truncated to an int: a
        // 1080-pixel-wide display gives 1080 / 6.4 = 168.75, stored as 168.
        height = (int) (width / 6.4f);
    }

    private void loadAd() {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // An id equal to this second decoded value is also refused, with its own log line, and no
        // wrapper is built.
        if (TextUtils.equals(adUnitId,StringDecoder.decode(new byte[]{}, ""))){
            Log.e(TAG,StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        loadFailed = false;
        // An existing wrapper is reused as it is, so repeated init calls on the same activity
        // start no second request.
        if (bannerAd != null) {
            return;
        }
        bannerAd = new BannerAdWrapper(adUnitId, activity);
        bannerAd.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdLoaded("");
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdDisplayed("");
                }
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdHidden("");
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdClicked("");
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                // Records the failure so the next showBannerAd recycles and reloads instead of
                // attaching a view with nothing loaded.
                loadFailed = true;
                Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + maxError.getAdLoadFailureInfo());
                if (listener != null){
                    listener.onAdLoadFailed("");
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            }

            @Override
            public void onAdExpanded(MaxAd maxAd) {

            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {

            }
        });
        bannerAd.loadAd();
    }

    private boolean isAvailable() {
        return activity != null;
    }

    public void showBannerAd(int position) {
        if (loadFailed) {
            recycleBanner();
            return;
        }

        if (bannerAd == null || !isAvailable()) {
            return;
        }
        // A view that already has a parent is on screen; adding it again would make Android throw,
        // so the call returns early.
        if (bannerAd.getView().getParent() != null) {
            return;
        }


        if (container != null) {
            // FrameLayout and RelativeLayout containers get bottom-aligned layout params of their
            // own type; any other container, or no container at all, puts the view on the
            // activity's content at the bottom centre.
            if (container instanceof FrameLayout) {
                FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM);
                container.addView(bannerAd.getView(), layout);
            } else if (container instanceof RelativeLayout) {
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width, height);
                layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                container.addView(bannerAd.getView(), layout);
            } else {
                FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(width, height);
                layout.bottomMargin = 0;
                layout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                activity.addContentView(bannerAd.getView(), layout);
            }
        } else {
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(width, height);
            layout.bottomMargin = 0;
            layout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            activity.addContentView(bannerAd.getView(), layout);
        }
        bannerAd.startAutoRefresh();
    }

    /**
     * Drops the current wrapper and, when an activity is known, starts a new load; the new view is
     * attached only by a later showBannerAd.
     */
    public void recycleBanner() {
        if (bannerAd != null) {
            bannerAd.recycle();
            bannerAd = null;
        }
        if (isAvailable()) {
            loadAd();
        }
    }

    public BannerAdManager setListener(AdCallback listener) {
        this.listener = listener;
        return this;
    }

    public BannerAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }
}
