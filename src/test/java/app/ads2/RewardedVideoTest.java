/*
 * Checks the rewarded video path of AdManagerHolder: loading and showing through
 * RewardedVideoManager, falling back to the interstitial when no rewarded unit is set, the
 * per-source caps of RewardedAd and TopOnAdSource with their stored counts, and the retries when
 * every load fails. The events logged by AdTestSupport's proxy give the order of callbacks, and
 * idle runs the main looper so posted loads and closes finish.
 */
package app.ads2;

import static app.ads2.AdTestSupport.events;
import static app.ads2.AdTestSupport.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads2.RewardedAd;
import ads2.TopOnAdSource;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import app.ads.AdListener;
import app.ads.FrequencyCapper;

import com.applovin.mediation.ads.StandInAd;
import com.appsflyer.ContextHolder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardedVideoTest {

    private final AdManagerHolder holder = AdManagerHolder.getInstance();

    @Test
    public void rewardedVideoShowsAndReportsStartRewardAndClose() throws Exception {
        AdTestSupport.start("rewarded-show", null, null);
        // Loads are posted, so the ad is ready only after the looper runs.
        assertFalse(holder.hasRewardedVideo("level1"));
        idle();
        assertTrue(holder.hasRewardedVideo("level1"));

        holder.showRewardedVideo("level1");
        idle();

        // The callbacks come in the order start, reward, close, each with the placement, and the
        // close starts a reload.
        assertEquals(asList("onTrackEvent:level1", "onUnregister:level1", "onRewardedVideoAdClosed:level1"), events);
        assertTrue("reloaded after the close", holder.hasRewardedVideo("level1"));
    }

    @Test
    public void withoutARewardedAdTheInterstitialStandsInAndItsCloseRewards() throws Exception {
        AdTestSupport.start(null, "inter-fallback", null);
        idle();
        // Only the interstitial unit is set, yet hasRewardedVideo answers true because the
        // interstitial can serve in its place.
        assertTrue(holder.hasRewardedVideo("bonus"));

        holder.showRewardedVideo("bonus");
        idle();

        // The interstitial's open and close wrap the reward and the rewarded-close callbacks, so
        // the user is still rewarded.
        assertEquals(asList("onAppOpen:bonus", "onUnregister:bonus", "onRewardedVideoAdClosed:bonus", "onAppClose:bonus"), events);
    }

    @Test
    public void aCappedSourceIsLimitedAfterOneImpressionAndItsStoredCountOutlivesIt() throws Exception {
        AdTestSupport.start("rewarded-caps", null, null);
        idle();
        RewardedAd source = new RewardedAd(ContextHolder.getAppContext(), "capped-unit");
        // With maxShown 1, a single impression is the limit, so before any show the source already
        // reports near limit while still able to show.
        source.setMaxShown(1);
        source.setMaxStored(2);
        assertTrue(source.isNearLimit());
        assertTrue(source.canShow());

        source.show("p");
        idle();
        // One show reaches maxShown, so the source is limited and refuses further shows.
        assertTrue(source.isLimited());
        assertFalse(source.canShow());

        // A new object for the same unit reads the stored count of 1 from prefs, and with
        // maxStored 1 that alone limits it.
        RewardedAd sameUnit = new RewardedAd(ContextHolder.getAppContext(), "capped-unit");
        sameUnit.setMaxStored(1);
        assertTrue("stored count read back from prefs", sameUnit.isLimited());

        // reset clears both the session count and the stored one, as the object built afterwards
        // shows.
        source.reset();
        assertFalse(source.isLimited());
        RewardedAd afterReset = new RewardedAd(ContextHolder.getAppContext(), "capped-unit");
        afterReset.setMaxStored(1);
        assertFalse(afterReset.isLimited());
    }

    @Test
    public void withSeveralSourcesTheFirstThatCanShowIsUsedAndTheLastNearLimitResetsSessions() throws Exception {
        AdTestSupport.start(null, null, null);
        RewardedVideoManager manager = RewardedVideoManager.getInstance();
        AdListener sourceListener = AdTestSupport.get(manager, "sourceListener");
        // This is the manager's live list, so clearing and refilling it replaces the sources it
        // picks from.
        List<FrequencyCapper> sources = AdTestSupport.get(manager, "adSources");
        TopOnAdSource first = new TopOnAdSource(ContextHolder.getAppContext(), "topon-1");
        TopOnAdSource last = new TopOnAdSource(ContextHolder.getAppContext(), "topon-2");
        sources.clear();
        for (TopOnAdSource source : asList(first, last)) {
            source.setMaxShown(1);
            // Each source reports to the manager's own listener, so its callbacks reach events.
            source.setListener(sourceListener);
            sources.add(source);
        }
        idle();

        // first can show, so it is used and reaches its cap of 1.
        holder.showRewardedVideo("a");
        idle();
        assertTrue(first.isLimited());
        assertFalse(last.isLimited());

        // first is limited, so last is used; being near its limit as the final source, it resets
        // the session counts.
        holder.showRewardedVideo("b");
        idle();
        // Each source remembers the placement it was last shown for.
        assertEquals("a", first.getPlacement());
        assertEquals("b", last.getPlacement());
        assertFalse("session count reset by the last source's near limit", first.isLimited());
        assertEquals(asList("onTrackEvent:a", "onUnregister:a", "onRewardedVideoAdClosed:a",
                "onTrackEvent:b", "onUnregister:b", "onRewardedVideoAdClosed:b"), events);
    }

    @Test
    public void withNeitherAdLoadedAShowDoesNothing() throws Exception {
        AdTestSupport.prepare("rewarded-fail", null, null);
        // Every load fails from the start, so neither a rewarded ad nor an interstitial fallback
        // is ready.
        StandInAd.failLoads = true;
        AdTestSupport.attach(new FrameLayout(AdTestSupport.activity));
        idle();

        assertFalse(holder.hasRewardedVideo("x"));
        holder.showRewardedVideo("x");
        idle();
        // A show with nothing loaded reports nothing.
        assertEquals(asList(), events);

        // Retry delays double from 1 s, just as for interstitials.
        assertEquals("the failed load is tried again after a second", 1000, InterstitialAndBannerTest.nextTaskDelay());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("then after two", 2000, InterstitialAndBannerTest.nextTaskDelay());
    }
}
