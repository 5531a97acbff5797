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
        state.trackingEnabled = isReady;
        return delegate.onTrackingStateChanged(isReady);
    }

    @Override
    public boolean onSendEvent(String eventId) {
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
    public boolean onConversionSuccess(List<ProductPrice> conversionData) {
        if (!delegate.onConversionSuccess(conversionData)) {
            state.pendingInstallData = conversionData;
            return false;
        }
        state.pendingInstallData = null;
        return true;
    }

    @Override
    public boolean onAttributionSuccess(List<PendingOrder> attributionData) {
        if (!delegate.onAttributionSuccess(attributionData)) {
            state.pendingConversionData = attributionData;
            return false;
        }
        state.pendingConversionData = null;
        return true;
    }

    @Override
    public boolean onDeepLinkSuccess(List<ProductPrice> attributionData) {
        if (!delegate.onDeepLinkSuccess(attributionData)) {
            state.pendingAttribution = attributionData;
            return false;
        }
        state.pendingAttribution = null;
        return true;
    }

    @Override
    public boolean onSubscriptionSuccess(List<ActiveItem> deepLinkData) {
        if (!delegate.onSubscriptionSuccess(deepLinkData)) {
            state.pendingDeepLinks = deepLinkData;
            return false;
        }
        state.pendingDeepLinks = null;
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
        if (!delegate.onRestore(payment)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onLogin(String username) {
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
        if (ActivityTracker.getInstance().initialized) {
            Log.v(TAG, StringDecoder.decode(new byte[]{},
                    ""));
            AnalyticsManager.getInstance().syncConfig();

            getInstance().onSessionStart();
            onTrackingStateChanged(AnalyticsManager.getInstance().isEnabled());

            if (!TextUtils.isEmpty(AnalyticsManager.getInstance().getUserId())) {
                onSendEvent(AnalyticsManager.getInstance().getUserId());
            }

            if (state.pendingInstallData != null) {
                onConversionSuccess(state.pendingInstallData);
            }

            if (state.pendingConversionData != null) {
                Log.v(TAG, StringDecoder.decode(
                        new byte[]{
                        },
                        ""));
                onAttributionSuccess(state.pendingConversionData);
            }

            if (state.pendingAttribution != null) {
                onDeepLinkSuccess(state.pendingAttribution);
            }

            if (state.pendingDeepLinks != null) {
                onSubscriptionSuccess(state.pendingDeepLinks);
            }

            if (state.pendingPurchase != null) {
                onPurchase(state.pendingPurchase);
            }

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

        String pendingId;

        boolean trackingEnabled;

        List<ProductPrice> pendingInstallData = null;

        List<PendingOrder> pendingConversionData = null;

        List<ProductPrice> pendingAttribution = null;

        List<ActiveItem> pendingDeepLinks = null;

        String pendingPurchase = null;

        String pendingLogin = null;

        String pendingLogout = null;

    }
}
