/*
 * Tracks app usage sessions from Application activity lifecycle callbacks and reports them to a
 * SessionListener: session start, page views timed from resume to pause, periodic heartbeats and
 * session end. Every timestamp comes from currentTime, which keeps one wall-clock anchor and
 * advances it with elapsedRealtime. A heartbeat Runnable posted on AppContext's handler repeats
 * while sessionActive is true. A resume after more than interval+10 seconds without a heartbeat
 * starts a new session id. start must run first and takes effect once; the static isInit flag
 * makes later calls only log and return.
 */
package analytics;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import app.strings.StringDecoder;
import device.AnalyticsLogger;
import device.AppContext;
import app.core.AppUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 用户的一次访问，那么从他踏入你的应用开始，到他离开为止，就是一次会话。
 */
public class ActivityTracker {
    private final String TAG = StringDecoder.xorToString(new byte[]{}, "");
    private boolean DEBUG = false;
    /**
     * Set false by endSession and by the receiver; while false, heartbeatTask and reportPage do
     * nothing, and the next resume calls beginSession.
     */
    private boolean sessionActive = true;
    /**
     * Read by renewSession to decide whether a new sessionId and sessionStartStamp are made;
     * starts true so the session begun in start gets an id.
     */
    private boolean coldStart = true;
    private SessionListener listener;
    private boolean trackingEnabled = false; // 是否开始追踪
    private Activity activity;
    private boolean reportPending = false;
    /**
     * 会话开始时间戳
     */
    private long sessionStart = 0;
    /**
     * 开机时间(毫秒)
     */
    private long bootElapsed = SystemClock.elapsedRealtime();
    /**
     * Paired with bootElapsed as one anchor; both are reset together in resetClock.
     */
    private long bootWallClock = System.currentTimeMillis();
    private List<Activity> activityStack = null;
    /**
     * Static, so it holds across instances: a second tracker's start also returns early.
     */
    private static boolean isInit = false;//只能初始化一次
    /**
     * Counts activities between onActivityStarted and onActivityStopped; when it drops back to 0
     * the session ends.
     */
    private int startedCount = 0;
    private String sessionId = StringDecoder.xorToString(new byte[]{}, "");
    private long sessionStartStamp = 0;
    private final Random random = new Random();
    private long lastHeartbeat = 0;
    /**
     * Seconds between heartbeats; checkSessionTimeout also uses it, so 30 gives a 40,000 ms
     * timeout.
     */
    private long heartbeatIntervalSec = 30;
    /**
     * Page class name to the currentTime of its resume; a second resume of the same name
     * overwrites the earlier start.
     */
    private final Map<String, Long> pendingPages = new LinkedHashMap<>();
    private EventReceiver receiver;
    /**
     * When inactive it returns without calling heartbeat, so nothing reschedules it until
     * renewSession calls scheduleHeartbeat again.
     */
    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            if (!sessionActive) {
                return;
            }
            heartbeat();
        }
    };


    /**
     * Precondition: the context's application context must be an Application, because of the cast
     * below.
     */
    public void start( Context context,  SessionListener listener) {
        if (isInit) {
            Log.e(TAG, StringDecoder.xorToString(new byte[]{}, ""));
            return;
        }
        // Runs before beginSession so the session's first timestamps use a fresh anchor.
        resetClock();  /**获取启动程序的准确时间*/
        receiver = new EventReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(StringDecoder.xorToString(new byte[]{}, ""));
        intentFilter.addAction(StringDecoder.xorToString(new byte[]{}, ""));
        intentFilter.addAction(StringDecoder.xorToString(new byte[]{}, ""));
        context.getApplicationContext().registerReceiver(receiver, intentFilter);

         Application application = (Application) context.getApplicationContext();
        DEBUG = isDebug(context);
        if (activityStack != null) {
            activityStack.clear();
        }
        activityStack = new LinkedList<>();
        // Assigned before beginSession so onSessionStart reaches this listener.
        this.listener = listener;
        beginSession();
        registerLifecycle(application);
        AppContext.getHandler().postDelayed(heartbeatTask,heartbeatIntervalSec*1000);
        isInit = true;
    }

    private void registerLifecycle( Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            //             当 activity 第一次被初始化的时候会触发该操作
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                log(StringDecoder.xorToString(new byte[]{}, "") + activity.getComponentName().getClassName());
            }

            // 由后台切换至前台， 或者创建该 activity 时触发
            //activity可见
            @Override
            public void onActivityStarted(Activity activity) {
                log(StringDecoder.xorToString(new byte[]{}, "") + activity.getComponentName().getClassName());
                // No per-activity bookkeeping: only the net count of started activities matters.
                ActivityTracker.this.startedCount++;


            }

            // 从后台切换至前台时触发
            @Override
            public void onActivityResumed(Activity activity) {
                try {
                    if (listener != null) {
                        listener.onActivityResumed(activity);
                    }
                    Log.v(StringDecoder.xorToString(new byte[]{}, ""), StringDecoder.xorToString(new byte[]{}, ""));
                    // 判断冷启动部分
                    long durationTime = 0;
                    // Reads the time stored on each pause and on each cold start; the 0 default
                    // makes the first resume ever count as cold, since now minus 0 exceeds 30,000
                    // ms.
                    long lastStartUpTime = AppUtils.getLong(AppContext.getContext(), StringDecoder.xorToString(new byte[]{}, ""), 0L);
                    durationTime = System.currentTimeMillis() - lastStartUpTime;
                    Log.v(StringDecoder.xorToString(new byte[]{}, ""), StringDecoder.xorToString(new byte[]{}, "") + durationTime);
                    coldStart = false;
                    // 如果时长大于30秒,就算冷启动, 数据初始化可能已经过了很久
                    if (durationTime > 1000 * 30) {
                        AnalyticsLogger.sendMapEvent(StringDecoder.xorToString(new byte[]{}, ""), null, true, false);
                        AppUtils.setLong(AppContext.getContext(), StringDecoder.xorToString(new byte[]{}, ""), System.currentTimeMillis());
                        try {
                            // 统计应用
                            MobclickAgent.onEvent(AppContext.getContext(), StringDecoder.xorToString(new byte[]{}, ""));
                            Log.v(StringDecoder.xorToString(new byte[]{}, ""), StringDecoder.xorToString(new byte[]{}, ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        coldStart = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String pageName = activity.getComponentName().getClassName();
                log(StringDecoder.xorToString(new byte[]{}, "") + pageName);
                // Start time for this page; onPageLeft takes it out on pause to work out the time
                // on the page.
                pendingPages.put(pageName, currentTime());
                // After the session ended, this resume starts a new one; coldStart, set above,
                // decides whether it keeps the old id.
                if (!sessionActive) {
                    ActivityTracker.this.beginSession();
                }
                // Runs after any beginSession; because that resets lastHeartbeat to now, a renewal
                // here only happens when the session stayed active but heartbeats stalled.
                ActivityTracker.this.checkSessionTimeout();
                if (ActivityTracker.this.startedCount < 0) ActivityTracker.this.startedCount = 0;

            }

            // 下一个 activity 被调起的时候会被调用
            @Override
            public void onActivityPaused(Activity activity) {
                try {
                    if (listener != null) {
                        listener.onActivityPaused(activity);
                    }
                    Log.v(StringDecoder.xorToString(new byte[]{}, ""), StringDecoder.xorToString(new byte[]{}, ""));
                    // This stored pause time is what the next resume measures its gap against.
                    AppUtils.setLong(AppContext.getContext(), StringDecoder.xorToString(new byte[]{}, ""), System.currentTimeMillis());
                } catch (Exception e) {
                }

                String pageName = activity.getComponentName().getClassName();
                log(StringDecoder.xorToString(new byte[]{}, "") + pageName);
                // Reports the page view and then sends a heartbeat, which also restarts the
                // heartbeat timer.
                ActivityTracker.this.onPageLeft(pageName);
                if (ActivityTracker.this.listener != null)
                    ActivityTracker.this.listener.onPageClosed();
            }

            // 前台切换至后台时被调用
            @Override
            public void onActivityStopped(Activity activity) {
                log(StringDecoder.xorToString(new byte[]{}, "") + activity.getComponentName().getClassName());
                ActivityTracker.this.startedCount--;
                // Zero started activities means the app left the foreground, so the session ends.
                if (ActivityTracker.this.startedCount == 0) ActivityTracker.this.endSession(StringDecoder.xorToString(new byte[]{}, ""));
            }

            // 当 activity 存在的时候, 会被调用
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            // 被销毁时触发
            @Override
            public void onActivityDestroyed(Activity activity) {
                log(StringDecoder.xorToString(new byte[]{}, "") + activity.getComponentName().getClassName());
            }
        });

    }

    private boolean isDebug( Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private void log( String message) {
        if (!DEBUG) return;
        Log.v(TAG, message);
    }

    private Activity topActivity() {
        if (activityStack != null && activityStack.size() > 0) {
            return activityStack.get(activityStack.size() - 1);
        }
        return null;
    }

    private boolean removeActivity( Activity activity) {
        if (activityStack != null && activityStack.size() > 0) {
            return activityStack.remove(activity);
        }
        return false;
    }
    private void resetClock() {
        bootElapsed = SystemClock.elapsedRealtime();
        bootWallClock = System.currentTimeMillis();
    }
    /**
     * @return 返回系统的准确时间
     */
    private long currentTime() {
        // Example: anchor wall 1,000,000 and elapsed 5,000; later elapsed 8,000 gives 1,003,000. A
        // change to the system clock after the anchor does not move the result.
        return bootWallClock + (SystemClock.elapsedRealtime() - bootElapsed);
    }

    private void beginSession() {

        log(StringDecoder.xorToString(new byte[]{}, "") + sessionStart);
        if (listener != null) {
            listener.onSessionStart();
        }
        renewSession();
    }

    private void renewSession() {
        sessionStart = currentTime();
        // Reseeded on every renewal from two clocks.
        random.setSeed(System.currentTimeMillis() + SystemClock.elapsedRealtime());
        // On a warm resume the old sessionId and sessionStartStamp are kept, while sessionStart,
        // used for durations, is still reset.
        if (coldStart) {
            // The start time and random number (0 to 999) are joined as text with no padding:
            // start 123456 with 42 gives "12345642", with 7 gives "1234567".
            sessionId = "" + sessionStart + random.nextInt(1000);
            sessionStartStamp = sessionStart;
        }

        // The first heartbeat's duration is measured from the session start.
        lastHeartbeat = sessionStart;
        sessionActive = true;
        scheduleHeartbeat();
    }

    private void checkSessionTimeout() {
        // With the default interval: more than 40,000 ms since the last heartbeat forces a cold
        // renewal with a new id.
        if (currentTime() - lastHeartbeat > (heartbeatIntervalSec + 10) * 1000) {
            coldStart = true;
            renewSession();
        }
    }

    private void endSession( String reason) {
        // A repeated end, such as a second stop at count 0, sends no second onSessionEnd.
        if (!sessionActive) {
            return;
        }
        long now = currentTime();
        if (listener != null) {
            long sessionDuration = now - sessionStart;
            log(StringDecoder.xorToString(new byte[]{}, "") + reason + StringDecoder.xorToString(new byte[]{}, "") + sessionDuration);
            listener.onSessionEnd(sessionId, sessionStartStamp, sessionDuration);
        }
        sessionActive = false;
    }


    private void onPageLeft( String pageName) {
        try {
            if (!TextUtils.isEmpty(pageName)) {
                // A name with no entry makes the unboxing throw; the catch swallows it, so no page
                // view is sent, but the heartbeat below still runs.
                long start = pendingPages.remove(pageName);
                long duration = currentTime() - start;
                if (listener != null) {
                    reportPage(sessionId, sessionStartStamp, pageName, start, duration);
                }
            }
        } catch (Exception e) {
        }
        heartbeat();
    }

    private void reportPage( String sessionId, long sessionStart, String pageName, long startTimestamp, long duration) {
        // Page views are dropped while the session is inactive.
        if (!sessionActive) {
            return;
        }
        listener.onPageView(sessionId, sessionStart, pageName, startTimestamp, duration);
    }

    private void heartbeat() {
        Log.v(TAG, StringDecoder.xorToString(new byte[]{}, ""));
        try {
            long timestamp = currentTime();
            if (listener != null) {
                // Time since the previous heartbeat: for example, a heartbeat at 70,000 after one
                // at 40,000 reports 30,000.
                long duration = timestamp - lastHeartbeat;
                listener.onHeartbeat(sessionId, sessionStartStamp, lastHeartbeat, duration);
                // Only advances when a listener exists, which is also when the duration is
                // reported.
                lastHeartbeat = timestamp;
                Log.v(TAG, StringDecoder.xorToString(new byte[]{}, "") + duration);
            }
        } catch (Exception e) {
            Log.e(TAG, StringDecoder.xorToString(new byte[]{}, ""));
            e.printStackTrace();
        }
        // Reschedules even after a failure, keeping the chain going; the task itself stops the
        // chain when the session is inactive.
        scheduleHeartbeat();
    }

    private void scheduleHeartbeat() {
        try {
            // Removing first leaves at most one pending heartbeatTask from this method.
            AppContext.getHandler().removeCallbacks(heartbeatTask);
        } catch (Exception e) {

        }
        try {
            AppContext.getHandler().postDelayed(heartbeatTask, 1000 * heartbeatIntervalSec);
        } catch (Exception e) {

        }
    }

    private void detachApp() {

    }

    private void attachApp( Application application) {

    }


    /**
     * Listens for the three actions registered in start; only the second branch changes state.
     */
    private class EventReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (StringDecoder.xorToString(new byte[]{}, "").equals(action)) {
                Log.v(StringDecoder.xorToString(new byte[]{}, ""), StringDecoder.xorToString(new byte[]{}, ""));

            } else if (StringDecoder.xorToString(new byte[]{}, "").equals(action)) {
                Log.v(StringDecoder.xorToString(new byte[]{}, ""), StringDecoder.xorToString(new byte[]{}, ""));
                // Sends one last heartbeat if active, then marks the session inactive without
                // calling onSessionEnd, so the next resume begins a new session.
                if (sessionActive) {
                    heartbeat();
                }
                sessionActive = false;

            } else {
                StringDecoder.xorToString(new byte[]{}, "").equals(action);
            }
        }

    }
}
