/*
 * Confirms that Analytics.endEvent returns the milliseconds since the matching startEvent. It also
 * confirms that one event with that id and that value reaches MobclickAgent's recorded events
 * list.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void endEventReportsTheDurationSinceStart() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        MobclickAgent.events.clear();
        Analytics.startEvent(ctx, "level");
        // Sleeping 20 ms gives a known lower bound for the duration.
        Thread.sleep(20);
        long duration = Analytics.endEvent(ctx, "level");
        assertTrue(duration >= 20);
        assertEquals(1, MobclickAgent.events.size());
        assertEquals("level", MobclickAgent.events.get(0).id);
        assertEquals(duration, MobclickAgent.events.get(0).value);
        // A second end with no new start gives 0 and reports nothing, so the list stays at one
        // event.
        assertEquals(0, Analytics.endEvent(ctx, "level"));
        assertEquals(1, MobclickAgent.events.size());
    }
}
