/*
 * Exercises the interstitial and banner paths of AdManagerHolder, with StandInAd's switches
 * deciding whether loads fail. Each test starts from AdTestSupport.prepare or start, drives the
 * main looper with idle or idleFor, and then checks the callback log in events and the view tree
 * the banner sits in. The interstitial tests cover load, show, reload, skipping by minimum
 * interval or by sampling, and the retry delay schedule. The banner tests cover placement per
 * container type, moving to a newer Activity, hiding, and recycling after a failed load.
 */
package app.ads2;

import static app.ads2.AdTestSupport.events;
import static app.ads2.AdTestSupport.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import analytics.core.RemoteConfigManager;

import com.applovin.mediation.ads.MaxAdView;
import app.config.ConfigManager;

import com.applovin.mediation.ads.StandInAd;
import com.appsflyer.AppSwitches;

import java.util.concurrent.TimeUnit;

import model.SettingsResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterstitialAndBannerTest {

    private final AdManagerHolder holder = AdManagerHolder.getInstance();

    @Test
    public void interstitialLoadsShowsAndReports() throws Exception {
        AdTestSupport.start(null, "inter-show", null);
        // The load is posted, so no ad is there before the looper runs.
        assertFalse(holder.hasInterstitialAd("menu"));
        idle();
        assertTrue(holder.hasInterstitialAd("menu"));

        holder.showInterstitialAd("menu");
        idle();

        // A show reports open and then close, each with the placement, and the close starts a
        // fresh load that is ready again after idle.
        assertEquals(asList("onAppOpen:menu", "onAppClose:menu"), events);
        assertTrue("reloaded after the close", holder.hasInterstitialAd("menu"));
    }

    @Test
    public void interstitialIsSkippedInsideTheMinimumInterval() throws Exception {
        AdTestSupport.start(null, "inter-interval", null);
        idle();
        // The test treats sampling.rate as the minimum interval between interstitials: with 60,
        // the second show moments later is expected to be skipped.
        SettingsResponse.Settings settings = new SettingsResponse.Settings();
        settings.sampling = new SettingsResponse.Sampling();
        settings.sampling.rate = 60;
        // The settings are injected straight into the private field, and the next prepare clears
        // them again.
        AdTestSupport.set(RemoteConfigManager.getInstance(), "settings", settings);

        holder.showInterstitialAd("first");
        idle();
        holder.showInterstitialAd("second");
        idle();

        assertEquals(asList("onAppOpen:first", "onAppClose:first"), events);
        // A skipped show leaves the loaded ad in place for a later call.
        assertTrue(holder.hasInterstitialAd("second"));
    }

    @Test
    public void interstitialIsSkippedWhenSamplingSaysNo() throws Exception {
        AdTestSupport.start(null, "inter-sampling", null);
        idle();
        ConfigManager.Config config = new ConfigManager.Config();
        // A threshold of 0 with alternateMode on is expected to make the sampling check refuse
        // every show.
        config.threshold = 0;
        ConfigManager.getInstance().setConfig(config);
        AppSwitches.alternateMode = true;
        // Both switches are process-wide, so they are put back in finally even if the show throws.
        try {
            holder.showInterstitialAd("never");
            idle();
        } finally {
            AppSwitches.alternateMode = false;
            ConfigManager.getInstance().setConfig(null);
        }
        // Nothing is reported and the ad stays loaded.
        assertEquals(asList(), events);
        assertTrue(holder.hasInterstitialAd("never"));
    }

    @Test
    public void failedInterstitialLoadsRetryAfterDoublingDelaysCappedAt512sAndSuccessResets() throws Exception {
        AdTestSupport.prepare(null, "inter-retry", null);
        // Set before attach, so the very first load already fails.
        StandInAd.failLoads = true;
        AdTestSupport.attach(new FrameLayout(AdTestSupport.activity));
        idle();
        // The delay doubles from 1 s with each failure until it reaches 512 s (1, 2, 4 … 256,
        // 512), then stays at 512 for the 11th and 12th retries.
        for (long delay : new long[]{1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 512, 512}) {
            // nextTaskDelay is in milliseconds, so each step in seconds is multiplied by 1000.
            assertEquals(delay * 1000, nextTaskDelay());
            shadowOf(Looper.getMainLooper()).idleFor(delay, TimeUnit.SECONDS);
        }
        StandInAd.failLoads = false;
        // With loads working again, the retry due after 512 s succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(512, TimeUnit.SECONDS);
        assertTrue(holder.hasInterstitialAd("x"));

        StandInAd.failLoads = true;
        // A new failing load after that success waits 1000 ms, the first step of the schedule
        // again.
        InterstitialAdManager.getInstance().load(AdTestSupport.activity);
        idle();
        assertEquals("the success reset the count", 1000, nextTaskDelay());
    }

    /**
     * Milliseconds from now until the earliest pending main-looper task; it is also used by
     * RewardedVideoTest, and both rely on that task being the ad retry.
     */
    static long nextTaskDelay() {
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void bannerShowsAtTheBottomOfItsContainerAndHideRemovesIt() throws Exception {
        FrameLayout container = AdTestSupport.start(null, null, "banner-show");
        idle();
        // Shows the banner that the idle above loaded; the idle that follows lets the view be
        // added.
        holder.showBannerAd(0);
        idle();

        MaxAdView banner = (MaxAdView) container.getChildAt(0);
        // In a FrameLayout container the banner sits at the bottom through layout gravity and
        // refreshes on its own.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertTrue(banner.isAutoRefreshing());
        // The empty part after the colon means onInstallEnd came with no argument or an empty one.
        assertEquals(asList("onInstallEnd:"), events);

        // Hiding detaches the view and stops its refresh, which is reported as onRefresh.
        holder.hideBannerAd();
        idle();
        assertNull(banner.getParent());
        assertFalse(banner.isAutoRefreshing());
        assertEquals(asList("onInstallEnd:", "onRefresh:"), events);

        holder.showBannerAd(0);
        idle();
        MaxAdView fresh = (MaxAdView) container.getChildAt(0);
        // After a hide, the next show builds a new view instead of re-adding the old one, and
        // reports onInstallEnd again.
        assertNotSame("the hidden banner was recycled; a new one is shown", banner, fresh);
        assertEquals(asList("onInstallEnd:", "onRefresh:", "onInstallEnd:"), events);
    }

    @Test
    public void aBannerShowsInTheActivityThatInitLastGaveIt() throws Exception {
        FrameLayout first = AdTestSupport.start(null, null, "banner-activities");
        idle();
        holder.showBannerAd(0);
        idle();

        // Attaching a second Activity through the tracker makes it the target for later banners.
        AdTestSupport.activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout second = new FrameLayout(AdTestSupport.activity);
        AdTestSupport.attach(second);
        idle();
        holder.showBannerAd(0);
        idle();

        // The first container is empty again, and the onRefresh between the two installs shows the
        // old banner was hidden before the new one went in.
        assertEquals(0, first.getChildCount());
        assertTrue(second.getChildAt(0) instanceof MaxAdView);
        assertEquals(asList("onInstallEnd:", "onRefresh:", "onInstallEnd:"), events);
    }

    @Test
    public void bannerGoesToTheBottomOfARelativeLayoutOrOfTheContentView() throws Exception {
        // Each layout case starts from prepare, so the earlier banner and container are dropped.
        AdTestSupport.prepare(null, null, "banner-layouts");
        RelativeLayout relative = new RelativeLayout(AdTestSupport.activity);
        AdTestSupport.attach(relative);
        idle();
        // The view is read right after the call without idle, so here the banner is expected to be
        // placed synchronously.
        holder.showBannerAd(0);
        View banner = relative.getChildAt(0);
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        // In a RelativeLayout the banner is pinned with ALIGN_PARENT_BOTTOM instead of gravity.
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        AdTestSupport.prepare(null, null, "banner-layouts");
        // A LinearLayout gets neither a rule nor gravity; the banner goes instead as the last
        // child of the Activity's content view, at the bottom and centred.
        AdTestSupport.attach(new LinearLayout(AdTestSupport.activity));
        idle();
        holder.showBannerAd(0);
        ViewGroup content = AdTestSupport.activity.findViewById(android.R.id.content);
        banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof MaxAdView);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
    }

    @Test
    public void afterAFailedBannerLoadTheNextShowRecyclesInstead() throws Exception {
        AdTestSupport.prepare(null, null, "banner-fail");
        StandInAd.failLoads = true;
        FrameLayout container = new FrameLayout(AdTestSupport.activity);
        AdTestSupport.attach(container);
        // The banner load started by attach fails here.
        idle();

        // With a failed load on record, this show recycles the banner and starts a new load
        // instead of adding a view.
        holder.showBannerAd(0);
        // Cleared before the looper runs, so the reload queued by the recycle succeeds.
        StandInAd.failLoads = false;
        idle();
        // No view was added and no callback reported.
        assertEquals(0, container.getChildCount());
        assertEquals(asList(), events);

        holder.showBannerAd(0);
        idle();
        assertTrue("a new banner was loaded after the recycle", container.getChildAt(0) instanceof MaxAdView);
        assertEquals(asList("onInstallEnd:"), events);
    }
}
