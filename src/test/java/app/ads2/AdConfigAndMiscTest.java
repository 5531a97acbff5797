/*
 * Checks, under Robolectric, how AdManagerHolder turns a remote ad-unit list into
 * RewardedVideoManager's sources and MediationMiscSdk's priority, and how icon, interactive and
 * debugger calls reach their targets. Each test first calls AdTestSupport.prepare or start, which
 * puts the shared static state back, so the tests do not depend on their order. The source list is
 * read by reflection from the manager's private adSources field. Within one test only the first
 * usable config takes effect, because prepare is what resets configApplied.
 */
package app.ads2;

import static app.ads2.AdTestSupport.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.ads.FrequencyCapper;
import app.strings.StringDecoder;

import com.appsflyer.ad.mediation.misc.MediationMiscSdk;
import com.appsflyer.AppSwitches;
import com.appsflyer.AdSdk;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import js.SdkBridge;

import model.SettingsResponse.AdUnitConfig;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdConfigAndMiscTest {

    /** The key the code looks the placement and priority lists up by (a hidden value). */
    private static final String KEY = StringDecoder.xorToString(new byte[]{}, "");

    private final AdManagerHolder holder = AdManagerHolder.getInstance();

    /**
     * Returns the adSources field's own list object, so a size checked after a config change shows
     * what the manager holds at that moment.
     */
    private static List<FrequencyCapper> sources() throws Exception {
        return AdTestSupport.get(RewardedVideoManager.getInstance(), "adSources");
    }

    /**
     * Every row is the same AdUnitConfig object, and nCopies gives an unmodifiable list. For count
     * 3 the config carries three entries, and the test expects three sources.
     */
    private static List<AdUnitConfig> rows(int count) {
        AdUnitConfig row = new AdUnitConfig();
        row.adUnit = "remote-unit";
        row.maxShown = 2;
        return Collections.nCopies(count, row);
    }

    @Test
    public void applyAdConfigRebuildsTheSourcesOnceAndPassesThePriorityOn() throws Exception {
        // Null unit ids leave all three ad kinds unset, and after prepare the manager holds a
        // single default source.
        AdTestSupport.prepare(null, null, null);
        assertEquals(1, sources().size());

        // The first config with rows under KEY replaces that default with one source per row (here
        // three) and passes the rows on as the priority.
        holder.applyAdConfig(Map.of(KEY, rows(3)));
        assertEquals(3, sources().size());
        // A Map config delivers the priority as a List, while the JSON path in the next test
        // delivers a JSONArray.
        assertEquals(3, ((List<?>) MediationMiscSdk.sdkPriority).size());

        // Neither a later Map config nor a later JSON config changes the three sources, because
        // configApplied is only cleared again by prepare.
        holder.applyAdConfig(Map.of(KEY, rows(2)));
        holder.applyConfigJson("{\"" + KEY + "\":[{},{}]}");
        assertEquals("a second config is ignored", 3, sources().size());
    }

    @Test
    public void applyConfigJsonRebuildsTheSourcesAfterEmptyOrMalformedConfigsLeftTheDefault() throws Exception {
        AdTestSupport.prepare(null, null, null);
        // Kept so the check below can prove the list still holds this very object, not merely an
        // equal one.
        FrequencyCapper defaultSource = sources().get(0);
        // Malformed JSON, an object without KEY, an empty string, an empty map and null must all
        // be rejected without throwing and without using up the one accepted config, since the
        // valid JSON further down still rebuilds the list.
        holder.applyConfigJson("{not json");
        holder.applyConfigJson("{}");
        holder.applyConfigJson("");
        holder.applyAdConfig(Collections.emptyMap());
        holder.applyAdConfig(null);
        assertEquals(asList(defaultSource), sources());
        assertNull(MediationMiscSdk.sdkPriority);

        // Two empty objects still give two sources, because the count follows the array length and
        // not what each entry holds.
        holder.applyConfigJson("{\"" + KEY + "\":[{},{}]}");
        assertEquals(2, sources().size());
        assertEquals(2, ((JSONArray) MediationMiscSdk.sdkPriority).length());
    }

    @Test
    public void withMiscMediationOffTheRemoteConfigIsIgnored() throws Exception {
        AdTestSupport.prepare(null, null, null);
        // Switched off after prepare, because prepare turns miscMediation back on.
        AppSwitches.miscMediation = false;
        holder.applyAdConfig(Map.of(KEY, rows(2)));
        holder.applyConfigJson("{\"" + KEY + "\":[{},{}]}");
        // Neither form of config is applied: the default source stays and no priority is passed
        // on.
        assertEquals(1, sources().size());
        assertNull(MediationMiscSdk.sdkPriority);
    }

    @Test
    public void iconAndInteractiveAdsReachTheMiscSdk() throws Exception {
        // Unlike prepare, start also attaches the container, and the test expects that step to
        // hand the Activity to MediationMiscSdk.
        AdTestSupport.start(null, null, null);
        assertSame(AdTestSupport.activity, MediationMiscSdk.activity);

        // The load completes only once the main looper runs, so the icon is not ready until
        // idle().
        holder.okSpinLoadIconAd("spin-icon");
        assertFalse(holder.okSpinIsIconReady("spin-icon"));
        idle();
        assertTrue(holder.okSpinIsIconReady("spin-icon"));
        holder.okSpinShowIconAd("spin-icon", 1, 20, 30, 64);
        // The trailing true is expected to be recorded as 1 after the four numbers, while the
        // okSpin call's four ints are recorded unchanged.
        holder.adFlyShowIconAd("fly-icon", 2, 100, 120, 3, true);
        assertEquals(asList(1, 20, 30, 64), MediationMiscSdk.iconsShown.get("spin-icon"));
        assertEquals(asList(2, 100, 120, 3, 1), MediationMiscSdk.iconsShown.get("fly-icon"));
        // Hiding removes each icon's entry, so the map ends empty.
        holder.okSpinHideIconAd("spin-icon");
        holder.adFlyHideIconAd("fly-icon");
        assertTrue(MediationMiscSdk.iconsShown.isEmpty());

        // No load call comes first; the interactive is expected to be ready as soon as misc
        // mediation is on.
        assertTrue(holder.okSpinIsInteractiveReady("spin-wheel"));
        holder.okSpinOpenInteractive("spin-wheel");
        assertEquals(asList("spin-wheel"), MediationMiscSdk.interactivesOpened);
    }

    @Test
    public void withMiscMediationOffIconCallsAnswerFalseAndDoNothing() throws Exception {
        AdTestSupport.start(null, null, null);
        AppSwitches.miscMediation = false;
        // Marked ready in advance, so a false answer below can only come from the switch and not
        // from a missing load.
        MediationMiscSdk.iconsReady.add("spin-icon");

        assertFalse(holder.okSpinIsIconReady("spin-icon"));
        assertFalse(holder.okSpinIsInteractiveReady("spin-wheel"));
        holder.okSpinLoadIconAd("other-icon");
        holder.okSpinShowIconAd("spin-icon", 1, 20, 30, 64);
        holder.adFlyShowIconAd("fly-icon", 2, 100, 120, 3, true);
        holder.okSpinOpenInteractive("spin-wheel");
        // Runs any posted work, so a load queued despite the switch would show up in iconsReady.
        idle();
        assertEquals(Collections.singleton("spin-icon"), MediationMiscSdk.iconsReady);
        assertTrue(MediationMiscSdk.iconsShown.isEmpty());
        assertTrue(MediationMiscSdk.interactivesOpened.isEmpty());
    }

    @Test
    public void theAdSdkStartsWithTheActivityAndTheDebuggerOpensOnTheCurrentOne() throws Exception {
        AdTestSupport.start(null, null, null);
        assertSame(AdTestSupport.activity, AdSdk.started);

        // Called after start, so the debugger is expected to open on the Activity that start built
        // and attached.
        SdkBridge.showMediationDebugger();
        assertSame(AdTestSupport.activity, AdSdk.debuggerOpenedOn);
    }
}
