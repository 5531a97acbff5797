/*
 * Application entry point that sets up the app-wide singletons in a fixed order during onCreate,
 * then forwards activity lifecycle events to js.ActivityTracker.
 */
package com.android.game;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.ads2.AdManagerHolder;
import app.analytics.AnalyticsManager;
import app.config2.AppContext;
import app.util3.AppContextHolder;
import app.util3.MainHandlerHolder;
import js.ActivityTracker;
import session2.AppSession;

/** The app's start: context holders, analytics, ad mediation and the lifecycle to js.ActivityTracker. */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsManager.getInstance().init(this);
        MainHandlerHolder.init(this);
        AppContextHolder.init(this);
        // AppContext is initialized before the mediation call two lines down, which takes its
        // attribution data from AppContext.
        AppContext.init(this);
        AnalyticsManager.getInstance().initLogger(this);
        AdManagerHolder.getInstance().initMediation(this, AppContext.getAttributionData());
        // The session singleton is initialized and then started, in that order, after analytics
        // and mediation are set up.
        AppSession.getInstance().init();
        AppSession.getInstance().start();
        // The callbacks are registered on the application, so every activity of the app, the first
        // one included, reports its lifecycle events to the tracker.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityTracker.getInstance().onActivityCreated(activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ActivityTracker.getInstance().onActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityTracker.getInstance().onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ActivityTracker.getInstance().onActivityPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ActivityTracker.getInstance().onActivityStopped(activity);
            }

            // Saved instance state is not forwarded; this is the only callback left empty.
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityTracker.getInstance().onActivityDestroyed(activity);
            }
        });
    }
}
