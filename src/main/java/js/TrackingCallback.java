package js;

import com.appsflyer.l_2;
import com.appsflyer.m_2;
import com.appsflyer.n_2;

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
    boolean onRestore(String payment);
    boolean onLogin(String username);
    boolean onLogout(String username);

    boolean onConversionSuccess(List<m_2> conversionData);
    boolean onAttributionSuccess(List<l_2> attributionData);
    boolean onDeepLinkSuccess(List<m_2> deepLinkData);
    boolean onSubscriptionSuccess(List<n_2> deepLinkData);
    void onInterstitialAdClicked(String value);

    void onRewardedVideoAdClosed(String event);
}
