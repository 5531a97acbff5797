/*
 * Robolectric tests that showing an interstitial or a banner logs revenue events. Before each test
 * the AnalyticsLogger's delegate is swapped, by reflection, for a proxy that records the JSON of
 * each event, and the attribution tracker's event list is cleared; afterwards the old delegate is
 * put back. Each test sets StandInAd's static revenue, network and click flag, idles the looper,
 * shows the ad and checks what was recorded.
 */
package ads;

import static app.ads2.AdTestSupport.events;
import static app.ads2.AdTestSupport.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.ads2.AdManagerHolder;
import app.ads2.AdTestSupport;

import com.applovin.mediation.ads.StandInAd;
import com.appsflyer.AttributionTracker;

import device.AnalyticsDelegate;
import device.AnalyticsLogger;

import events.Event;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRevenueTrackerTest {

    private final List<JSONObject> logged = new ArrayList<>();
    private Object loggerDelegate;

    /** Hears what AnalyticsLogger hands its reporting back-end, and the attribution events. */
    @Before
    public void hearAnalytics() throws Exception {
        AttributionTracker.events.clear();
        loggerDelegate = AdTestSupport.get(AnalyticsLogger.class, "delegate");
        // The proxy answers every AnalyticsDelegate method with null and records only onEvent
        // calls, taking the event from the second argument.
        AdTestSupport.set(AnalyticsLogger.class, "delegate", Proxy.newProxyInstance(AnalyticsDelegate.class.getClassLoader(),
                new Class<?>[]{AnalyticsDelegate.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onEvent")) {
                        logged.add(((Event) args[1]).toJson());
                    }
                    return null;
                }));
    }

    @After
    public void restoreAnalytics() throws Exception {
        AdTestSupport.set(AnalyticsLogger.class, "delegate", loggerDelegate);
    }

    @Test
    public void interstitialDisplayRevenueAndClickAreLoggedWithUnitRevenueAndNetwork() throws Exception {
        // Only the interstitial unit id is given here; the banner test passes only the third
        // argument.
        AdTestSupport.start(null, "inter-revenue", null);
        StandInAd.networkName = "SomeExchange";
        StandInAd.revenue = 0.25;
        StandInAd.userClicks = true;
        idle();

        AdManagerHolder.getInstance().showInterstitialAd("shop");
        idle();

        assertEquals(asList("onAppOpen:shop", "onInterstitialAdClicked:shop", "onAppClose:shop"), events);
        // Expects three logged events, one attribution event each, all naming the interstitial
        // unit, with revenue 0.25 and the network set above.
        assertValueEvents(3, "inter-revenue", 0.25, "SomeExchange");
    }

    @Test
    public void bannerDisplayRevenueAndClickAreLogged() throws Exception {
        AdTestSupport.start(null, null, "banner-revenue");
        StandInAd.revenue = 0.5;
        StandInAd.userClicks = true;
        idle();

        AdManagerHolder.getInstance().showBannerAd(0);
        idle();

        assertEquals(asList("onInstallEnd:", "onInstallStart:"), events);
        assertValueEvents(3, "banner-revenue", 0.5, "StandIn");
    }

    /**
     * Each logged event must carry the unit id both as action and as item name, the revenue as
     * value with no tolerance, and the network as item category.
     */
    private void assertValueEvents(int count, String unit, double revenue, String network) throws Exception {
        assertEquals(count, logged.size());
        assertEquals("one attribution event each", count, AttributionTracker.events.size());
        for (JSONObject event : logged) {
            assertEquals(unit, event.getString("action"));
            assertEquals(unit, event.getString("itemName"));
            assertEquals(revenue, event.getDouble("value"), 0);
            assertEquals(network, event.getString("itemCategory"));
        }
    }
}
