/*
 * Declares the callbacks EventTracker forwards to its delegate. A boolean result reports whether
 * the implementation accepted the call; EventTracker keeps declined prices, orders, active items,
 * purchases, logins and logouts for later replay, while void callbacks are forwarded once and
 * nothing is kept.
 */
package js;

import com.appsflyer.PendingOrder;
import com.appsflyer.ProductPrice;
import com.appsflyer.ActiveItem;

import java.util.List;

public interface TrackingCallback {

    void onSessionStart();
    void onTrackError(String error);
    boolean onTrackingStateChanged(boolean isReady);
    boolean onSendEvent(String eventId);
    void onTrackEvent(String event);

    void onRegister(String username);
    void onUnregister(String username);
    void onAppOpen(String eventId);
    void onAppClose(String eventId);
    void onInstallStart(String eventId);
    void onInstallEnd(String eventId);
    void onRefresh(String eventId);

    boolean onPurchase(String payment);
    /**
     * A false result from onRestore is passed back to the caller, but nothing is kept for replay.
     */
    boolean onRestore(String payment);
    boolean onLogin(String username);
    boolean onLogout(String username);

    boolean onInAppPrices(List<ProductPrice> prices);
    boolean onPendingOrders(List<PendingOrder> orders);
    boolean onSubscriptionPrices(List<ProductPrice> prices);
    boolean onActiveItems(List<ActiveItem> items);
    void onInterstitialAdClicked(String value);

    void onRewardedVideoAdClosed(String event);
}
