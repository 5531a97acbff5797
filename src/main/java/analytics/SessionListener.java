package analytics;

import android.app.Activity;

/**
 * 会话事件监听器
 */
public interface SessionListener {
    /**
     * 会话开始
     */
    void onSessionStart();

    /**
     * 心跳事件
     *
     * @param sessionId 会话id
     * @param startTime 会话开始时间
     * @param timeStamp 心跳时间
     * @param duration  时长
     */
    void onHeartbeat(String sessionId, long startTime, long timeStamp, long duration);

    /**
     * 会话结束
     *
     * @param sessionId 会话ID
     * @param startTime 会话开始时间
     * @param duration  会话时长
     */
    void onSessionEnd(String sessionId, long startTime, long duration);

    /**
     * 页面退出
     *
     * @param sessionId 会话id
     * @param startTime 会话开始时间
     * @param pageName  页面名
     * @param timeStamp 时间戳
     * @param duration  时长
     */
    void onPageView(String sessionId, long startTime, String pageName, long timeStamp, long duration);

    /**
     * activity onPause后触发
     *
     * @param activity
     */
    void onActivityPaused(Activity activity);

    /**
     * activity onResume后触发
     *
     * @param activity
     */
    void onActivityResumed(Activity activity);

    /**
     * 每次 activity onPause 处理完成后触发
     */
    void onPageClosed();
}
