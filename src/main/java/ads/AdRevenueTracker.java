/*
 * Turns MAX SDK ad callbacks into analytics and attribution events. trackAdRevenue maps the ad's
 * network name through mapNetworkName, logs a detailed value event built from the ad's fields,
 * then hands format, event type and mapped network to forwardAdRevenue. That method calls
 * recordEvent, sends a combined format-and-event name to AttributionTracker, and calls a static
 * method found by reflection, passing the main-handler context. The attribution call and the
 * reflective call each catch their own exceptions, so a failure in one neither skips the other nor
 * reaches the caller.
 */
package ads;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.appsflyer.AttributionTracker;

import app.strings.StringDecoder;
import app.util3.MainHandlerHolder;
import device.AnalyticsLogger;

import java.lang.reflect.InvocationTargetException;

public class AdRevenueTracker {
    /**
     * Log tag for the error that mapNetworkName writes when it meets a network name it cannot map.
     */
    private static String  TAG                  = StringDecoder.xorToString(new byte[]{

    }, "");

    /**
     * Returns the reporting name for an SDK network name. The first switch finds a candidate by
     * hashCode and confirms it with equals, which gives an index from 0 to 23, or -1. The second
     * switch turns that index into the returned string. A null argument throws
     * NullPointerException at hashCode.
     */
    public static String mapNetworkName(String sdkNetworkName) {

        // 先按哈希定位，再用 equals 确认，得到映射表中的下标
        int matchIndex;
        switch (sdkNetworkName.hashCode()) {
            // Every case has the same shape. If equals succeeds, the index is set. Otherwise it
            // falls back to -1, so a name whose hash collides with a listed name but differs in
            // text is treated as unknown. Each case constant must equal String.hashCode of the
            // decoded text it compares against; if that text changes, the constant must be
            // recomputed or the name will never match.
            case -2118473762:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 7;
                    break;
                }
                matchIndex = -1;
                break;
            case -2101398755:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 1;
                    break;
                }
                matchIndex = -1;
                break;
            case -2101048242:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 8;
                    break;
                }
                matchIndex = -1;
                break;
            case -1911674237:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 16;
                    break;
                }
                matchIndex = -1;
                break;
            case -1815097323:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 17;
                    break;
                }
                matchIndex = -1;
                break;
            case -1797095055:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 19;
                    break;
                }
                matchIndex = -1;
                break;
            case -1721428911:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 22;
                    break;
                }
                matchIndex = -1;
                break;
            case -1654014959:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 23;
                    break;
                }
                matchIndex = -1;
                break;
            case -1164953351:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 12;
                    break;
                }
                matchIndex = -1;
                break;
            case -885611305:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 5;
                    break;
                }
                matchIndex = -1;
                break;
            case -795510179:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 13;
                    break;
                }
                matchIndex = -1;
                break;
            case -792031545:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 4;
                    break;
                }
                matchIndex = -1;
                break;
            case -513187163:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 2;
                    break;
                }
                matchIndex = -1;
                break;
            case 2336756:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 10;
                    break;
                }
                matchIndex = -1;
                break;
            case 2390490:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 11;
                    break;
                }
                matchIndex = -1;
                break;
            case 2424269:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 14;
                    break;
                }
                matchIndex = -1;
                break;
            case 2581482:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 18;
                    break;
                }
                matchIndex = -1;
                break;
            case 149942051:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 9;
                    break;
                }
                matchIndex = -1;
                break;
            case 561774310:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 3;
                    break;
                }
                matchIndex = -1;
                break;
            case 822154038:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 6;
                    break;
                }
                matchIndex = -1;
                break;
            case 1214795319:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 0;
                    break;
                }
                matchIndex = -1;
                break;
            case 1536087374:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 15;
                    break;
                }
                matchIndex = -1;
                break;
            case 1553154373:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 20;
                    break;
                }
                matchIndex = -1;
                break;
            case 2015979731:
                if (sdkNetworkName.equals(StringDecoder.xorToString(new byte[]{

                }, ""))) {
                    matchIndex = 21;
                    break;
                }
                matchIndex = -1;
                break;
            // A hash absent from the table also gives -1, which leads to the default branch of the
            // second switch.
            default:
                matchIndex = -1;
                break;
        }

        // Indices are not in the same order as the hash cases; for example, the first hash case
        // yields 7. Adding a network therefore needs two edits: a hash case with a fresh index
        // above, and a matching return case here.
        switch (matchIndex) {
            case 0:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 1:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 2:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 3:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 4:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 5:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 6:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 7:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 8:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 9:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 10:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 11:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 12:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 13:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 14:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 15:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 16:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 17:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 18:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 19:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 20:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 21:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 22:
                return StringDecoder.xorToString(new byte[]{

                }, "");
            case 23:
                return StringDecoder.xorToString(new byte[]{

                }, "");

            // Unmapped names end up here. The error is logged with the raw name appended to a
            // decoded prefix, and the raw SDK name is returned, so callers get a value rather than
            // null.
            default                            :
                Log.e(TAG, StringDecoder.xorToString(new byte[]{

                }, "") + sdkNetworkName);
                return sdkNetworkName;
        }
    }

    /**
     * Called by the wrappers from their display, click and revenue-paid callbacks, which supply
     * eventType and format. The ad must be non-null. A null network name from the ad would throw
     * inside mapNetworkName before anything is logged or forwarded.
     */
    public static void trackAdRevenue(String eventType, String format, MaxAd ad) {

        // The name is mapped once and reused for both the logged event and forwarding, so both see
        // the same network string.
        String networkName = mapNetworkName(ad.getNetworkName());

        // The arguments are positional, so keep their order. The order is: a decoded label,
        // format, ad unit id, a second label, event type, revenue, a third label, ad unit id
        // again, mapped network and creative id. The ad unit id is deliberately passed twice.
        AnalyticsLogger.logDetailedValueEvent(
                StringDecoder.xorToString(new byte[]{

                }, ""),
                format, ad.getAdUnitId(), StringDecoder.xorToString(new byte[]{

                }, ""),
                eventType,
                ad.getRevenue(), StringDecoder.xorToString(new byte[]{

                }, ""),
                ad.getAdUnitId(), networkName, ad.getCreativeId());

        // The argument order is swapped here. forwardAdRevenue takes the format first, while this
        // method received the event type first.
        forwardAdRevenue(format, eventType, networkName);
    }

    /**
     * Forwards one ad event in three steps: recordEvent, the attribution tracker, and the
     * reflective call. The attribution name and the reflective call share one combined string, so
     * both receivers see the same event name.
     */
    private static void forwardAdRevenue(String adFormat, String eventType, String adNetwork) {

        // recordEvent takes the action first and the type second, so eventType is passed before
        // adFormat.
        recordEvent(eventType, adFormat);

        // AppsFlyer
        String eventName = adFormat + StringDecoder.xorToString(new byte[]{

        }, "") + eventType;
        // The event name is adFormat, then a decoded separator, then eventType. Any exception from
        // the tracker is printed and swallowed, so the reflective step below still runs.
        try {AttributionTracker.trackEvent(eventName);} catch (Exception e) {e.printStackTrace();}

        // 通过反射调用可选的转发类，类不存在时仅打印异常
        try {
            // The class and method are looked up by decoded names on every call. The target must
            // be static, because invoke receives a null instance, and must take (Context, String,
            // String). It receives the main-handler context, the combined event name and the
            // mapped network. Exceptions thrown inside the target arrive wrapped in
            // InvocationTargetException. The final catch of Exception means any failure is printed
            // rather than rethrown.
            Class.forName(StringDecoder.xorToString(new byte[]{

            }, ""))
                    .getMethod(StringDecoder.xorToString(new byte[]{

                    }, ""), Context.class, String.class, String.class)
                    .invoke(null, MainHandlerHolder.getContext(), eventName, adNetwork);
        } catch (ClassNotFoundException e) {e.printStackTrace();} catch (NoSuchMethodException e) {e.printStackTrace();} catch (IllegalAccessException e) {e.printStackTrace();} catch (InvocationTargetException e) {e.printStackTrace();} catch (Exception e) {e.printStackTrace();}
    }

    private static void recordEvent(String adAction, String adType) {

    }
}
