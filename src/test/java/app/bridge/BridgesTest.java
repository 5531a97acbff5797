/*
 * Tests the two JS bridges that EventTracker can delegate to. Cocos2dxJsBridge posts each event to
 * a Cocos2d-x activity's GL thread as a script. CocosJsBridge runs scripts only while the tracked
 * activity is a CocosActivity. Both tests drive the bridges through ActivityTracker's activity and
 * pendingStart fields and read the scripts lists recorded on the engine bridge classes.
 * JsTestState clears them before and after each test.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.JsonHelper;
import com.appsflyer.ProductPrice;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import js.ActivityTracker;
import js.EventTracker;
import js.JsTestState;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest {

    /** A Cocos2d-x game that counts the tasks it is given for its GL thread. */
    static class Game extends Cocos2dxActivity {
        int glTasks;

        @Override
        public void runOnGLThread(Runnable task) {
            // The override counts each call and still hands the task on, so the script also
            // reaches the engine bridge.
            glTasks++;
            super.runOnGLThread(task);
        }
    }

    @Before
    public void setUp() throws Exception {
        JsTestState.reset();
    }

    @After
    public void tearDown() throws Exception {
        JsTestState.reset();
    }

    @Test
    public void cocos2dxGameGetsOneGlThreadScriptPerEventOnceReady() {
        Game game = new Game();
        ActivityTracker.getInstance().activity = game;
        EventTracker.getInstance().setDelegate(new Cocos2dxJsBridge());
        EventTracker events = EventTracker.getInstance();

        // Before pendingStart is set, the calls return false and nothing is scripted or queued.
        assertFalse(events.onTrackingStateChanged(true));
        events.onTrackEvent("slot");
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.isEmpty());
        assertEquals(0, game.glTasks);

        ActivityTracker.getInstance().pendingStart = true;
        ProductPrice price = new ProductPrice();
        price.id = "gems";
        price.Ie = "0.99";
        events.onTrackEvent("slot");
        events.onUnregister("slot");
        events.onRewardedVideoAdClosed("slot");
        // The prices are expected as the JSON that the shared JsonHelper makes of the list, and
        // the script must contain that text.
        assertTrue(events.onInAppPrices(List.of(price)));
        assertTrue(events.onTrackingStateChanged(true));
        JsTestState.assertScriptsCarry(Cocos2dxJavascriptJavaBridge.scripts, "slot", "slot", "slot", JsonHelper.getInstance().toJson(List.of(price)), "true");
        // Five calls came after pendingStart and five GL tasks were queued, one per event. The two
        // calls made before it queued none.
        assertEquals(5, game.glTasks);
    }

    @Test
    public void cocosCreatorBridgeRunsScriptsOnlyInACocosActivity() {
        CocosJsBridge bridge = new CocosJsBridge();
        ActivityTracker.getInstance().pendingStart = true;
        ActivityTracker.getInstance().activity = new CocosActivity();
        bridge.onAppOpen("slot");
        assertTrue(bridge.onSendEvent("user"));
        JsTestState.assertScriptsCarry(CocosJavascriptJavaBridge.scripts, "slot", "user");

        ActivityTracker.getInstance().activity = new Cocos2dxActivity();
        // A plain Cocos2dxActivity is refused: the call returns false and the list keeps only the
        // two earlier scripts.
        assertFalse(bridge.onSendEvent("user"));
        assertEquals(2, CocosJavascriptJavaBridge.scripts.size());
    }
}
