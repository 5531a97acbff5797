/*
 * Forwards every TrackingCallback call to a replaceable delegate, which starts as a
 * LoggingCallback and is swapped in ActivityTracker.start. For prices, orders, active items,
 * purchases, logins and logouts, a false result keeps the value in a PendingState and a true
 * result clears it, so flushPending can later replay whatever the delegate declined. flushPending
 * replays only once ActivityTracker is initialized; otherwise it reports an error through the
 * delegate.
 */
package js;

import android.text.TextUtils;
import android.util.Log;

import app.analytics.AnalyticsManager;
import app.strings.StringDecoder;

import com.appsflyer.PendingOrder;
import com.appsflyer.ProductPrice;
import com.appsflyer.ActiveItem;

import java.util.List;

public class EventTracker implements TrackingCallback {

    private static EventTracker instance = new EventTracker();

    private final String TAG = StringDecoder.decode(
            new byte[]{
            },
            "");

    private final PendingState state = new PendingState();

    /**
     * Must stay non-null, because each forwarding method calls it without a check.
     */
    private TrackingCallback delegate = new LoggingCallback();

    private EventTracker() {}

    public static EventTracker getInstance() {
        return instance;
    }

    public void setDelegate(TrackingCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSessionStart() {
        delegate.onSessionStart();
    }

    @Override
    public void onTrackError(String error) {
        this.delegate.onTrackError(error);
    }

    @Override
    public boolean onTrackingStateChanged(boolean isReady) {
        // Recorded whatever the delegate returns; flushPending does not read it back and asks
        // AnalyticsManager instead.
        state.trackingEnabled = isReady;
        return delegate.onTrackingStateChanged(isReady);
    }

    @Override
    public boolean onSendEvent(String eventId) {
        // Stored before forwarding, regardless of the result; flushPending replays the user id
        // from AnalyticsManager, not this value.
        state.pendingId = eventId;
        return delegate.onSendEvent(eventId);
    }

    @Override
    public void onTrackEvent(String event) {
        delegate.onTrackEvent(event);
    }

    @Override
    public void onRewardedVideoAdClosed(String event) {
        delegate.onRewardedVideoAdClosed(event);
    }

    @Override
    public void onRegister(String username) {
        delegate.onRegister(username);
    }

    @Override
    public void onUnregister(String username) {
        delegate.onUnregister(username);
    }

    @Override
    public void onInterstitialAdClicked(String event) {
        delegate.onInterstitialAdClicked(event);
    }

    @Override
    public void onAppOpen(String eventId) {
        delegate.onAppOpen(eventId);
    }

    @Override
    public void onAppClose(String eventId) {
        delegate.onAppClose(eventId);
    }

    @Override
    public void onInstallStart(String eventId) {
        delegate.onInstallStart(eventId);
    }

    @Override
    public void onInstallEnd(String eventId) {
        delegate.onInstallEnd(eventId);
    }

    @Override
    public void onRefresh(String eventId) {
        delegate.onRefresh(eventId);
    }

    @Override
    public boolean onInAppPrices(List<ProductPrice> prices) {
        // Example: if the delegate returns false for a list L, L stays in pendingInAppPrices until
        // a later call, or the replay in flushPending, is accepted, which sets the field back to
        // null.
        if (!delegate.onInAppPrices(prices)) {
            state.pendingInAppPrices = prices;
            return false;
        }
        state.pendingInAppPrices = null;
        return true;
    }

    @Override
    public boolean onPendingOrders(List<PendingOrder> orders) {
        if (!delegate.onPendingOrders(orders)) {
            state.pendingOrders = orders;
            return false;
        }
        state.pendingOrders = null;
        return true;
    }

    @Override
    public boolean onSubscriptionPrices(List<ProductPrice> prices) {
        if (!delegate.onSubscriptionPrices(prices)) {
            state.pendingSubscriptionPrices = prices;
            return false;
        }
        state.pendingSubscriptionPrices = null;
        return true;
    }

    @Override
    public boolean onActiveItems(List<ActiveItem> items) {
        if (!delegate.onActiveItems(items)) {
            state.pendingActiveItems = items;
            return false;
        }
        state.pendingActiveItems = null;
        return true;
    }

    @Override
    public boolean onPurchase(String payment) {
        if (!delegate.onPurchase(payment)) {
            state.pendingPurchase = payment;
            return false;
        }
        state.pendingPurchase = null;
        return true;
    }

    @Override
    public boolean onRestore(String payment) {
        // Unlike onPurchase, a declined restore is not stored, so flushPending never replays it.
        if (!delegate.onRestore(payment)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onLogin(String username) {
        // Clearing any pending logout first means at most one of pendingLogin and pendingLogout is
        // ever non-null, so only the most recent of the two is replayed.
        state.pendingLogout = null;
        if (!delegate.onLogin(username)) {
            state.pendingLogin = username;
            return false;
        }
        state.pendingLogin = null;
        return true;
    }

    @Override
    public boolean onLogout(String username) {
        state.pendingLogin = null;
        if (!delegate.onLogout(username)) {
            state.pendingLogout = username;
            return false;
        }
        state.pendingLogout = null;
        return true;
    }

    // Replays the values the delegate has not accepted yet.
    public void flushPending() {
        // Without start having run, nothing is replayed and the pending values stay in place.
        if (ActivityTracker.getInstance().initialized) {
            Log.v(TAG, StringDecoder.decode(new byte[]{},
                    ""));
            // The sync runs before isEnabled and getUserId are read below.
            AnalyticsManager.getInstance().syncConfig();

            // getInstance() returns this same object, so the call goes straight to the delegate.
            getInstance().onSessionStart();
            onTrackingStateChanged(AnalyticsManager.getInstance().isEnabled());

            // A null or empty user id is skipped, since TextUtils.isEmpty treats both as empty.
            if (!TextUtils.isEmpty(AnalyticsManager.getInstance().getUserId())) {
                onSendEvent(AnalyticsManager.getInstance().getUserId());
            }

            // Each replay goes through this class's own method, so a value declined again stays
            // pending and an accepted one is cleared.
            if (state.pendingInAppPrices != null) {
                onInAppPrices(state.pendingInAppPrices);
            }

            if (state.pendingOrders != null) {
                Log.v(TAG, StringDecoder.decode(
                        new byte[]{
                        },
                        ""));
                onPendingOrders(state.pendingOrders);
            }

            if (state.pendingSubscriptionPrices != null) {
                onSubscriptionPrices(state.pendingSubscriptionPrices);
            }

            if (state.pendingActiveItems != null) {
                onActiveItems(state.pendingActiveItems);
            }

            if (state.pendingPurchase != null) {
                onPurchase(state.pendingPurchase);
            }

            // Login is checked before logout, but the rule kept by onLogin and onLogout means at
            // most one of these two branches runs.
            if (state.pendingLogin != null) {
                onLogin(state.pendingLogin);
            }

            if (state.pendingLogout != null) {
                onLogout(state.pendingLogout);
            }

        } else {
            getInstance().onTrackError(StringDecoder.decode(
                    new byte[]{
                    },
                    ""));
        }
    }

    // Values kept while the delegate declines them.
    public static class PendingState {

        /**
         * pendingId and trackingEnabled are written on every call, accepted or not, unlike the
         * fields below, which are null whenever nothing is pending.
         */
        String pendingId;

        boolean trackingEnabled;

        List<ProductPrice> pendingInAppPrices = null;

        List<PendingOrder> pendingOrders = null;

        List<ProductPrice> pendingSubscriptionPrices = null;

        List<ActiveItem> pendingActiveItems = null;

        String pendingPurchase = null;

        String pendingLogin = null;

        String pendingLogout = null;

    }
}
