/*
 * Forwards tracking callbacks into the game's JavaScript. Each TrackingCallback method calls one
 * hook, and each hook calls evalJs with a function name decoded through StringDecoder plus its
 * data. Boolean hooks return evalJs's answer, so callers learn whether the game took the data. The
 * list hooks first turn their lists into JSON text. onRestore is the only callback that never
 * reaches evalJs.
 */
package js;

import com.appsflyer.JsonHelper;
import com.appsflyer.PendingOrder;
import com.appsflyer.ProductPrice;
import com.appsflyer.ActiveItem;

import java.util.List;

import app.strings.StringDecoder;

/**
 * Delivers what EventTracker hands on into the game's JavaScript: each TrackingCallback method
 * goes to one hook, each hook to one JS function through {@link #evalJs}.
 */
public abstract class AdBridgeBase implements TrackingCallback {

    /** Runs the JS function with the data in the engine; false when the game cannot take it now. */
    protected abstract boolean evalJs(String method, String data);

    //====================================== hooks ====================================
    public void onInterstitialAdLoaded() {
        // This hook has no data of its own, so both the function name and the data argument come
        // from StringDecoder on each call.
        evalJs(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
    }

    public void onInterstitialAdShown(String data) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    public boolean onBooleanEvent(boolean value) {
        // The boolean reaches JS as the text "true" or "false" via String.valueOf.
        return evalJs(StringDecoder.decode(new byte[]{}, ""), String.valueOf(value));
    }

    public boolean onRewardedVideoAdOpened(String data) {
        return evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    public void onRewardedVideoAdStarted(String data) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    public void onRewardedVideoAdEnded(String data) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    public void onRewardedVideoAdRewarded(String data) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    @Override
    public void onRewardedVideoAdClosed(String data) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    public void onRewardedVideoAdShowFailed(String data) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    @Override
    public void onInterstitialAdClicked(String data) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    public void onInterstitialAdClosed(String data) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    public void onBannerAdLoaded(String data) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    public void onAdImpression(String data) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    public void onPurchaseCompleted(String data) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    public boolean sendInAppPrices(List<ProductPrice> prices) {
        // JsonHelper serializes the price list to JSON text before the call, and the game's
        // accept-or-refuse answer is returned to the caller.
        return evalJs(StringDecoder.decode(new byte[]{}, ""), JsonHelper.getInstance().toJson(prices));
    }

    public boolean sendPendingOrders(List<PendingOrder> orders) {
        // Pending orders are turned into JSON text the same way, and evalJs's answer is returned.
        return evalJs(StringDecoder.decode(new byte[]{}, ""), JsonHelper.getInstance().toJson(orders));
    }

    public boolean sendSubscriptionPrices(List<ProductPrice> prices) {
        return evalJs(StringDecoder.decode(new byte[]{}, ""), JsonHelper.getInstance().toJson(prices));
    }

    public boolean sendActiveItems(List<ActiveItem> items) {
        // Active items go through JsonHelper too, and the caller gets evalJs's answer.
        return evalJs(StringDecoder.decode(new byte[]{}, ""), JsonHelper.getInstance().toJson(items));
    }

    public boolean sendEventCode(String data) {
        // The event code string is passed as is, and evalJs's answer is returned.
        return evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    public boolean sendRemoteConfig(String data) {
        return evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    public boolean sendErrorCode(String data) {
        return evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    //====================================== TrackingCallback ====================================
    @Override
    public void onSessionStart() {
        // A session start reaches JS through the interstitial-loaded hook, with no data from the
        // caller.
        onInterstitialAdLoaded();
    }

    @Override
    public void onTrackError(String error) {
        // The error text becomes the data of the show-failed hook.
        onRewardedVideoAdShowFailed(error);
    }

    @Override
    public boolean onTrackingStateChanged(boolean isReady) {
        // The readiness flag goes through the boolean hook, and evalJs's answer comes back to the
        // caller.
        return onBooleanEvent(isReady);
    }

    @Override
    public boolean onSendEvent(String eventId) {
        // The event id goes to the opened hook; the caller receives whether JS took it.
        return onRewardedVideoAdOpened(eventId);
    }

    // rewarded ad displayed
    @Override
    public void onTrackEvent(String event) {
        // The event string is passed unchanged as the started hook's data.
        onRewardedVideoAdStarted(event);
    }

    // rewarded ad clicked
    @Override
    public void onRegister(String placement) {
        // The placement is passed unchanged to the ended hook.
        onRewardedVideoAdEnded(placement);
    }

    // reward earned
    @Override
    public void onUnregister(String placement) {
        // The placement is passed unchanged to the rewarded hook.
        onRewardedVideoAdRewarded(placement);
    }

    // interstitial displayed
    @Override
    public void onAppOpen(String placement) {
        // The placement becomes the data of the shown hook.
        onInterstitialAdShown(placement);
    }

    // interstitial hidden
    @Override
    public void onAppClose(String placement) {
        onInterstitialAdClosed(placement);
    }

    // banner clicked
    @Override
    public void onInstallStart(String placement) {
        onBannerAdLoaded(placement);
    }

    // banner displayed
    @Override
    public void onInstallEnd(String placement) {
        // The placement becomes the data of the impression hook.
        onAdImpression(placement);
    }

    // banner hidden
    @Override
    public void onRefresh(String placement) {
        // The placement goes to the purchase-completed hook.
        onPurchaseCompleted(placement);
    }

    @Override
    public boolean onPurchase(String payment) {
        // The payment string goes to sendEventCode, and its boolean answer is returned.
        return sendEventCode(payment);
    }

    // no JS function takes a restore
    @Override
    public boolean onRestore(String payment) {
        // Callers always get false, the same answer evalJs gives when the game cannot take data
        // now.
        return false;
    }

    @Override
    public boolean onLogin(String username) {
        // The username is handed to sendRemoteConfig, whose evalJs answer is returned.
        return sendRemoteConfig(username);
    }

    @Override
    public boolean onLogout(String username) {
        // The username is handed to sendErrorCode, and its answer is returned.
        return sendErrorCode(username);
    }

    @Override
    public boolean onInAppPrices(List<ProductPrice> prices) {
        return sendInAppPrices(prices);
    }

    @Override
    public boolean onPendingOrders(List<PendingOrder> orders) {
        return sendPendingOrders(orders);
    }

    @Override
    public boolean onSubscriptionPrices(List<ProductPrice> prices) {
        return sendSubscriptionPrices(prices);
    }

    @Override
    public boolean onActiveItems(List<ActiveItem> items) {
        // Each list callback returns the matching send method's result unchanged.
        return sendActiveItems(items);
    }
}
