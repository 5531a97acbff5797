/*
 * Starts MainActivity under Robolectric and checks what launch leaves behind: the application held
 * by each context holder, a session-tracking receiver, the banner container as the content's first
 * child with a launch overlay above it, and the bridge wired as EventTracker's delegate. The
 * second test sends prices before the game is ready, then calls SdkBridge.init and runs 600 ms of
 * main-looper time, expecting the prices delivered exactly once and the overlay gone. setUp and
 * tearDown reset the JS singletons through JsTestState, because their statics outlive each test.
 */
package com.android.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import com.appsflyer.JsonHelper;
import com.appsflyer.ProductPrice;
import com.appsflyer.ContextHolder;

import java.time.Duration;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import app.ads2.BannerAdManager;
import app.util3.AppContextHolder;
import app.util3.MainHandlerHolder;
import device.AnalyticsLogger;
import js.ActivityTracker;
import js.EventTracker;
import js.JsTestState;
import js.SdkBridge;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        JsTestState.reset();
        // The banner manager is a singleton, so its container is cleared here; the assertion below
        // then compares against the container this launch creates, not one from an earlier test.
        JsTestState.set(BannerAdManager.getInstance(), "container", null);
    }

    @After
    public void tearDown() throws Exception {
        JsTestState.reset();
    }

    @Test
    public void launchStartsTheAppAndLaysTheOverlayOnFirstResumeOnly() throws Exception {
        // analytics starts once a process: put back what earlier tests left and start again
        JsTestState.set(AnalyticsLogger.class, "delegate", null);
        JsTestState.set(analytics.ActivityTracker.class, "isInit", false);
        RuntimeEnvironment.getApplication().onCreate();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Application application = activity.getApplication();
        assertTrue(application instanceof GameApplication);

        assertSame(application, ContextHolder.getAppContext());
        assertSame(application, MainHandlerHolder.getContext());
        assertSame(application, AppContextHolder.getContext());
        assertSame(application, app.config2.AppContext.getApplication());
        boolean sessionTracking = false;
        // Matches receivers by class-name prefix, so any nested or anonymous class of
        // analytics.ActivityTracker counts as session tracking.
        for (ShadowApplication.Wrapper receiver : shadowOf(application).getRegisteredReceivers()) {
            sessionTracking |= receiver.getBroadcastReceiver().getClass().getName().startsWith("analytics.ActivityTracker");
        }
        assertTrue(sessionTracking);

        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 of android.R.id.content must be the banner container; the launch overlay is the
        // second child counted below.
        assertSame(content.getChildAt(0), JsTestState.get(BannerAdManager.getInstance(), "container"));
        assertSame(activity, ActivityTracker.getInstance().activity);

        // the bridge is EventTracker's delegate: once the game is ready, events reach the engine
        ActivityTracker.getInstance().pendingStart = true;
        // With pendingStart set, onAppOpen reaches the bridge at once, so exactly one script
        // carrying the slot name is expected.
        EventTracker.getInstance().onAppOpen("slot");
        JsTestState.assertScriptsCarry(Cocos2dxJavascriptJavaBridge.scripts, "slot");

        // Two children means container plus overlay; a pause and resume must not lay a second
        // overlay, which is the "first resume only" rule.
        assertEquals(2, content.getChildCount());
        controller.pause().resume();
        assertEquals(2, content.getChildCount());
    }

    @Test
    public void readyGameLosesTheOverlayAndGetsWhatWasHeld() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        ProductPrice price = new ProductPrice();
        price.id = "gems";
        price.Ie = "0.99";
        price.If = "USD";
        List<ProductPrice> prices = List.of(price);

        // Before init, onInAppPrices returns false and produces no script: the prices are held and
        // the overlay stays.
        assertFalse(EventTracker.getInstance().onInAppPrices(prices));
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.isEmpty());
        assertEquals(2, content.getChildCount());

        SdkBridge.init("{}");
        assertTrue(ActivityTracker.getInstance().pendingStart);
        assertEquals(2, content.getChildCount());
        // Advancing the main looper 600 ms lets the work queued after init run; the held prices
        // must then go out in exactly one script and the overlay must be removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, Cocos2dxJavascriptJavaBridge.scripts.stream().filter(script -> script.contains(JsonHelper.getInstance().toJson(prices))).count());
        assertEquals(1, content.getChildCount());

        // A later flushPending must not resend what was already delivered, so the count of scripts
        // carrying the prices' JSON stays at one.
        EventTracker.getInstance().flushPending();
        assertEquals("what the game took is not sent again", 1,
                Cocos2dxJavascriptJavaBridge.scripts.stream().filter(script -> script.contains(JsonHelper.getInstance().toJson(prices))).count());
    }
}
