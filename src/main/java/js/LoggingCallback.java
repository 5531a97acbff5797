/*
 * Serves as the default EventTracker delegate: each callback only writes an error-level log line
 * under one tag, and every method with a boolean result returns true. While this callback is the
 * delegate, EventTracker therefore never keeps a value pending, and flushPending has nothing left
 * to replay.
 */
package js;

import android.util.Log;

import com.appsflyer.PendingOrder;
import com.appsflyer.ProductPrice;
import com.appsflyer.ActiveItem;

import java.util.List;

import app.strings.StringDecoder;

public class LoggingCallback implements TrackingCallback {

    /**
     * Computed once when the class loads and shared by all instances.
     */
    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    @Override
    public void onSessionStart() {
        Log.e(TAG, StringDecoder.decode(
                new byte[]{},
                ""));
    }

    /**
     * The error text passed in is not included in the log line.
     */
    @Override
    public void onTrackError(String error) {
        Log.e(TAG, StringDecoder.decode(
                new byte[]{},
                ""));
    }

    @Override
    public boolean onTrackingStateChanged(boolean isReady) {
        // The boolean is appended to the message, so the text ends in true or false.
        Log.e(TAG, StringDecoder.decode(new byte[]{},
                "") + isReady);
        return true;
    }

    /**
     * The event id is appended; when it is null, string concatenation writes the word null.
     */
    @Override
    public boolean onSendEvent(String eventId) {
        Log.e(TAG, StringDecoder.decode(
                new byte[]{},
                "") + eventId);
        return true;
    }

    @Override
    public void onTrackEvent(String event) {
        Log.e(TAG, StringDecoder.decode(new byte[]{}, "") + event);
    }

    /**
     * These single-string callbacks append their argument to the message in the same way as
     * onTrackEvent.
     */
    @Override
    public void onRewardedVideoAdClosed(String eventId) {
        Log.e(TAG, StringDecoder.decode(new byte[]{}, "") + eventId);
    }

    @Override
    public void onRegister(String eventId) {
        Log.e(TAG, StringDecoder.decode(new byte[]{}, "") + eventId);
    }

    @Override
    public void onUnregister(String eventId) {
        Log.e(TAG, StringDecoder.decode(new byte[]{}, "") + eventId);
    }

    @Override
    public void onInterstitialAdClicked(String eventId) {
        Log.e(TAG, StringDecoder.decode(new byte[]{}, "") + eventId);
    }

    @Override
    public void onAppOpen(String eventId) {
        Log.e(TAG, StringDecoder.decode(new byte[]{}, "") + eventId);
    }

    @Override
    public void onAppClose(String eventId) {
        Log.e(TAG, StringDecoder.decode(new byte[]{}, "") + eventId);
    }

    /**
     * The install, refresh, price, order, item, purchase, restore, login and logout callbacks log
     * a fixed message and drop their argument.
     */
    @Override
    public void onInstallStart(String eventId) {
        Log.e(TAG, StringDecoder.decode(new byte[]{
        }, ""));
    }

    @Override
    public void onInstallEnd(String eventId) {
        Log.e(TAG, StringDecoder.decode(new byte[]{
        }, ""));
    }

    @Override
    public void onRefresh(String eventId) {
        Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Returning true makes EventTracker clear pendingInAppPrices instead of storing the list.
     */
    @Override
    public boolean onInAppPrices(List<ProductPrice> prices) {
        Log.e(TAG, StringDecoder.decode(new byte[]{
        }, ""));
        return true;
    }

    @Override
    public boolean onPendingOrders(List<PendingOrder> orders) {
        Log.e(TAG, StringDecoder.decode(new byte[]{
        }, ""));
        return true;
    }

    @Override
    public boolean onSubscriptionPrices(List<ProductPrice> prices) {
        Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
        return true;
    }

    @Override
    public boolean onActiveItems(List<ActiveItem> items) {
        Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
        return true;
    }

    /**
     * Returning true keeps pendingPurchase null after EventTracker forwards a purchase.
     */
    @Override
    public boolean onPurchase(String payment) {
        Log.e(TAG, StringDecoder.decode(new byte[]{
        }, ""));
        return true;
    }

    @Override
    public boolean onRestore(String payment) {
        Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
        return true;
    }

    /**
     * Both onLogin and onLogout return true, so with this delegate EventTracker leaves
     * pendingLogin and pendingLogout null.
     */
    @Override
    public boolean onLogin(String username) {
        Log.e(TAG, StringDecoder.decode(
                new byte[]{
                },
                ""));
        return true;
    }

    @Override
    public boolean onLogout(String username) {
        Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
        return true;
    }
}
