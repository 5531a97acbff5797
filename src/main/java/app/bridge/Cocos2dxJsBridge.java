/*
 * Delivers ad, purchase and configuration events from Java to the JavaScript side of a Cocos2d-x
 * game. Each handler picks a decoded function name and a data string and hands both to evalJs.
 * evalJs builds a script from them and queues it for evaluation on the game's GL thread. This
 * happens only while the ActivityTracker reports pendingStart and tracks a Cocos2dxActivity;
 * otherwise the event is dropped and false is returned. List payloads are converted to JSON with
 * the AppsFlyer JsonHelper before sending.
 */
package app.bridge;

import android.util.Log;

import com.appsflyer.PendingOrder;
import com.appsflyer.ProductPrice;
import com.appsflyer.ActiveItem;

import java.util.List;

import js.AdBridgeBase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import app.strings.StringDecoder;
import js.ActivityTracker;

public class Cocos2dxJsBridge extends AdBridgeBase {

    private final String tag = StringDecoder.decode(new byte[]{}, "");

    @Override
    protected boolean evalJs(String method, String data) {
        // While pendingStart is false no script is built; the refusal is logged and reported as
        // false.
        if (!ActivityTracker.getInstance().pendingStart) {
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            return false;
        } else {
            // The script is the method name and the data placed between three decoded fragments.
            final String script = StringDecoder.decode(new byte[]{}, "") + method + StringDecoder.decode(new byte[]{}, "") + data + StringDecoder.decode(new byte[]{}, "");
            // The evaluation is posted to the activity's GL thread with runOnGLThread rather than
            // run on the calling thread.
            if (ActivityTracker.getInstance().activity instanceof Cocos2dxActivity) {
                ((Cocos2dxActivity) ActivityTracker.getInstance().activity).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(script);
                    }
                });
                // True means the script was queued, not that it has already run.
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void onInterstitialAdLoaded() {
        // Void handlers like this one discard evalJs's result, so the caller does not learn when
        // an event is dropped.
        evalJs(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public void onInterstitialAdShown(String data) {
        // Concatenating an empty string turns a null argument into the text "null" instead of
        // passing null.
        evalJs(StringDecoder.decode(new byte[]{}, ""), data + "");
    }

    @Override
    public boolean onBooleanEvent(boolean show) {
        StringBuilder sb = new StringBuilder();
        // StringBuilder.append(boolean) writes "true" or "false", and that text becomes the data.
        sb.append(show);
        return evalJs(StringDecoder.decode(new byte[]{}, ""), sb.toString());
    }

    @Override
    public boolean onRewardedVideoAdOpened(String data) {
        return evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    @Override
    public void onRewardedVideoAdStarted(String data) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    @Override
    public void onRewardedVideoAdEnded(String data) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    @Override
    public void onRewardedVideoAdRewarded(String data) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    @Override
    public void onRewardedVideoAdClosed(String data) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    @Override
    public void onRewardedVideoAdShowFailed(String data) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    @Override
    public void onInterstitialAdClicked(String data) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    @Override
    public void onInterstitialAdClosed(String data) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), data);
    }

    @Override
    public void onBannerAdLoaded(String s) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), "");
    }

    @Override
    public void onAdImpression(String impressionData) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), "");
    }

    @Override
    public void onPurchaseCompleted(String tid) {
        evalJs(StringDecoder.decode(new byte[]{}, ""), "");
    }

    @Override
    public boolean sendInAppPrices(List<ProductPrice> prices) {
        // The list is sent as the JSON text returned by JsonHelper.toJson; the returned flag says
        // whether the script was queued.
        return evalJs(StringDecoder.decode(new byte[]{}, ""), com.appsflyer.JsonHelper.getInstance().toJson(prices));
    }

    @Override
    public boolean sendPendingOrders(List<PendingOrder> orders) {
        return evalJs(StringDecoder.decode(new byte[]{}, ""), com.appsflyer.JsonHelper.getInstance().toJson(orders));
    }

    @Override
    public boolean sendSubscriptionPrices(List<ProductPrice> prices) {
        return evalJs(StringDecoder.decode(new byte[]{}, ""), com.appsflyer.JsonHelper.getInstance().toJson(prices));
    }

    @Override
    public boolean sendActiveItems(List<ActiveItem> items) {
        return evalJs(StringDecoder.decode(new byte[]{}, ""), com.appsflyer.JsonHelper.getInstance().toJson(items));
    }

    @Override
    public boolean sendEventCode(String ec) {
        // The event code string is passed through unchanged as the data.
        return evalJs(StringDecoder.decode(new byte[]{}, ""), ec);
    }

    @Override
    public boolean sendRemoteConfig(String rc) {
        return evalJs(StringDecoder.decode(new byte[]{}, ""), rc);
    }

    @Override
    public boolean sendErrorCode(String ec) {
        return evalJs(StringDecoder.decode(new byte[]{}, ""), ec);
    }
}
