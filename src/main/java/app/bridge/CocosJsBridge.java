/*
 * Evaluates JavaScript on a Cocos game thread for the ad bridge, overriding only evalJs. A script
 * built from the method name and data is run only when the ActivityTracker reports pendingStart
 * and tracks a CocosActivity. In that case the call is posted with CocosHelper.runOnGameThread and
 * true means it was queued. Otherwise false is returned and nothing is evaluated.
 */
package app.bridge;

import android.util.Log;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import js.AdBridgeBase;

import app.strings.StringDecoder;
import js.ActivityTracker;

public class CocosJsBridge extends AdBridgeBase {

    private final String tag = StringDecoder.decode(new byte[]{}, "");

    @Override
    protected boolean evalJs(String method, String data) {
        if (!ActivityTracker.getInstance().pendingStart) {
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            return false;
        } else {
            final String script = StringDecoder.decode(new byte[]{}, "") + method + StringDecoder.decode(new byte[]{}, "") + data + StringDecoder.decode(new byte[]{}, "");
            if (ActivityTracker.getInstance().activity instanceof CocosActivity) {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString(script);
                    }
                });
                return true;
            } else {
                return false;
            }
        }
    }
}
