/*
 * Chooses among a prioritized list of rewarded ad sources, each a FrequencyCapper with stored and
 * shown limits, built by init, loadFromJson or loadFromMaps. Readiness checks and show requests
 * walk the list in order. When the list is empty, as it is before any init or load, they fall back
 * to the MaxRewardedVideo singleton. All source events pass through one shared forwarding listener
 * to whichever AdListener is set at that moment. A show may clear every source's shown count at
 * once, and a flagged show repeats that clear when the ad closes.
 */
package app.ads2;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.ContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ads.AdListener;
import app.ads.FrequencyCapper;
import ads2.RewardedAd;
import ads2.TopOnAdSource;
import app.strings.StringDecoder;

public class RewardedVideoManager {

    private static RewardedVideoManager instance;

    /**
     * Sources in priority order, so list position decides which source is tried first.
     */
    private List<FrequencyCapper> adSources;

    private AdListener listener;

    private final String TAG = StringDecoder.decode(new byte[]{}, "");


    public static RewardedVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardedVideoManager();
        }
        return instance;
    }


    /**
     * Attached to every source. It looks up the listener at event time, so setListener works
     * whether it is called before or after the sources are built.
     */
    private AdListener sourceListener;

    private RewardedVideoManager() {

        adSources = new ArrayList<>();

        sourceListener = new AdListener() {
            @Override
            public void onAdDisplayed(FrequencyCapper adSource) {
                if (getListener() != null) {
                    getListener().onAdDisplayed(adSource);
                }
            }

            @Override
            public void onAdRewarded(FrequencyCapper adSource) {
                if (getListener() != null) {
                    getListener().onAdRewarded(adSource);
                }
            }

            @Override
            public void onAdClicked(FrequencyCapper adSource) {
                if (getListener() != null) {
                    getListener().onAdClicked(adSource);
                }
            }

            @Override
            public void onAdClosed(FrequencyCapper adSource) {
                if (getListener() != null) {
                    getListener().onAdClosed(adSource);
                }
                // Closing an ad is the point where a shown-count reset flagged by
                // showRewardedVideo is applied again.
                dispatchPending();
            }
        };


    }

    /**
     * Replaces any configured sources with a single default RewardedAd. Unlike the load methods,
     * it sets no limits and does not call reset.
     */
    public void init(){
        adSources.clear();

        //default
        RewardedAd adSource = new RewardedAd(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""));

        adSource.setListener(sourceListener);
        adSources.add(adSource);
    }


    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getListener() {
        return listener;
    }


    private boolean isAdEnabled() {
        return ContextHolder.isAdsEnabled();
    }

    /**
     * Rebuilds the list so that each JSON element becomes exactly one source, in the same order. A
     * null or empty array leaves only the default source, as does an exception outside the
     * per-item parsing.
     */
    public void loadFromJson(JSONArray json) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        try {
            if (json != null && json.length()>0) {

                adSources.clear();
                for (int i =0;i < json.length();i++) {
                    // optJSONObject returns null for a non-object element. The opt call below then
                    // throws, and the inner catch keeps the default unit id with both limits at
                    // -1. That element still yields a source.
                    JSONObject item = json.optJSONObject(i);

                    String adUnit = StringDecoder.decode(new byte[]{}, "");
                    int stored = -1;
                    int shown = -1;
                    try {
                        // The String cast throws for a non-string value. Because this is the first
                        // assignment in the block, the default unit id and both -1 limits are
                        // kept.
                        adUnit = (String)item.opt(StringDecoder.decode(new byte[]{}, ""));
                        Object maxStored = item.opt(StringDecoder.decode(new byte[]{}, ""));
                        if (maxStored != null) {
                            try {
                                // Parsing through double accepts both numbers and numeric strings.
                                // For example, 3 and "3.9" both give 3, "abc" gives -1, and a
                                // value beyond the int range is clamped to Integer.MAX_VALUE by
                                // the cast.
                                stored = (int)Double.parseDouble(maxStored.toString());
                            } catch (Exception e) {
                                stored = -1;
                            }
                        }

                        Object maxShown = item.opt(StringDecoder.decode(new byte[]{}, ""));
                        if (maxShown != null) {
                            try {
                                shown = (int)Double.parseDouble(maxShown.toString());
                            } catch (Exception e) {
                                shown = -1;
                            }
                        }

                        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + adUnit + StringDecoder.decode(new byte[]{}, "") + stored + StringDecoder.decode(new byte[]{}, "") + shown);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A unit id matching the first decoded value becomes a RewardedAd, and so does
                    // any unmatched id. Only a match on the second decoded value becomes a
                    // TopOnAdSource.
                    if (TextUtils.equals(adUnit,StringDecoder.decode(new byte[]{}, ""))) {
                        FrequencyCapper adSource = new RewardedAd(ContextHolder.getAppContext(), adUnit);
                        adSource.setMaxStored(stored);
                        adSource.setMaxShown(shown);
                        adSource.setListener(sourceListener);

                        adSources.add(adSource);
                    } else if (TextUtils.equals(adUnit, StringDecoder.decode(new byte[]{}, ""))) {
                        FrequencyCapper adSource = new TopOnAdSource(ContextHolder.getAppContext(), adUnit);
                        adSource.setMaxStored(stored);
                        adSource.setMaxShown(shown);
                        adSource.setListener(sourceListener);

                        adSources.add(adSource);
                    } else {
                        FrequencyCapper adSource = new RewardedAd(ContextHolder.getAppContext(), adUnit);
                        adSource.setMaxStored(stored);
                        adSource.setMaxShown(shown);
                        adSource.setListener(sourceListener);

                        adSources.add(adSource);
                    }
                }

            } else {
                adSources.clear();
                //default
                RewardedAd adSource = new RewardedAd(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""));

                adSource.setListener(sourceListener);
                adSources.add(adSource);
            }

        } catch (Exception e) {
            adSources.clear();
            //default
            RewardedAd adSource = new RewardedAd(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""));

            adSource.setListener(sourceListener);
            adSources.add(adSource);
        }


        // Each new source is reset only when ads are enabled. Otherwise the sources are built but
        // left as constructed.
        if (isAdEnabled() && adSources != null && adSources.size() > 0) {
            for (int i = 0;i < adSources.size();i++){
                FrequencyCapper adSource = adSources.get(i);

                adSource.reset();
            }
        }
    }
    /**
     * setup reward ad sources
     */
    public void loadFromMaps(List<Map<String, Object>> placements) {
        // Follows the same rules as loadFromJson, reading each map the way that method reads each
        // JSON object.
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        try {
            if (placements != null && placements.size()>0) {

                adSources.clear();
                for (int i =0;i < placements.size();i++) {
                    Map<String, Object> item = placements.get(i);

                    String adUnit = StringDecoder.decode(new byte[]{}, "");
                    int stored = -1;
                    int shown = -1;
                    try {
                        // A null entry in the list makes this get throw. The entry then yields a
                        // source with the default unit id and -1 limits rather than being skipped.
                        adUnit = (String)item.get(StringDecoder.decode(new byte[]{}, ""));
                        Object maxStored = item.get(StringDecoder.decode(new byte[]{}, ""));
                        if (maxStored != null) {
                            try {
                                stored = (int)Double.parseDouble(maxStored.toString());
                            } catch (Exception e) {
                                stored = -1;
                            }
                        }

                        Object maxShown = item.get(StringDecoder.decode(new byte[]{}, ""));
                        if (maxShown != null) {
                            try {
                                shown = (int)Double.parseDouble(maxShown.toString());
                            } catch (Exception e) {
                                shown = -1;
                            }
                        }

                        Log.v(TAG,  StringDecoder.decode(new byte[]{}, "")  + adUnit + StringDecoder.decode(new byte[]{}, "") + stored + StringDecoder.decode(new byte[]{}, "") + shown);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.equals(adUnit,StringDecoder.decode(new byte[]{}, ""))) {
                        FrequencyCapper adSource = new RewardedAd(ContextHolder.getAppContext(), adUnit);
                        adSource.setMaxStored(stored);
                        adSource.setMaxShown(shown);
                        adSource.setListener(sourceListener);

                        adSources.add(adSource);
                    } else if (TextUtils.equals(adUnit, StringDecoder.decode(new byte[]{}, ""))) {
                        FrequencyCapper adSource = new TopOnAdSource(ContextHolder.getAppContext(), adUnit);
                        adSource.setMaxStored(stored);
                        adSource.setMaxShown(shown);
                        adSource.setListener(sourceListener);

                        adSources.add(adSource);
                    } else {
                        FrequencyCapper adSource = new RewardedAd(ContextHolder.getAppContext(), adUnit);
                        adSource.setMaxStored(stored);
                        adSource.setMaxShown(shown);
                        adSource.setListener(sourceListener);

                        adSources.add(adSource);
                    }
                }

            } else {
                adSources.clear();
                //default
                RewardedAd adSource = new RewardedAd(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""));

                adSource.setListener(sourceListener);
                adSources.add(adSource);
            }

        } catch (Exception e) {
            adSources.clear();
            //default
            RewardedAd adSource = new RewardedAd(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""));

            adSource.setListener(sourceListener);
            adSources.add(adSource);
        }


        if (isAdEnabled() && adSources != null && adSources.size() > 0) {
            for (int i = 0;i < adSources.size();i++){
                FrequencyCapper adSource = adSources.get(i);

                adSource.reset();
            }
        }
    }


    /**
     * True when at least one source reports ready. isReady is evaluated before the flag, so every
     * source is queried. Frequency limits are not checked here, so this can be true when
     * showRewardedVideo finds no source that passes canShow and falls back to readiness alone.
     */
    public boolean hasRewardedVideo(String placement) {


        if (adSources != null && adSources.size() > 0) {
            boolean isReady = false;

            for (int i = 0 ; i < adSources.size();i++) {
                FrequencyCapper adSource = adSources.get(i);
                if (adSource.isReady() || isReady){
                    isReady = true;
                }
            }
            //get available
            return isReady;
        } else {
            // With no sources, the answer comes from the MaxRewardedVideo singleton.
            return MaxRewardedVideo.getInstance().hasRewardedVideo(placement);
        }

    }

    /**
     * Last resort of showRewardedVideo. It shows the first ready source regardless of its limits;
     * if none is ready, it hands the placement to MaxRewardedVideo, which shows only if its own ad
     * is ready.
     */
    private void showFirstAvailable(String placement) {
        boolean displayed = false;
        if (adSources != null && adSources.size() > 0) {
            for (int i = 0; i < adSources.size(); i++) {
                FrequencyCapper adSource = adSources.get(i);
                if (adSource.isReady()) {
                    adSource.show(placement);
                    displayed = true;
                    break;
                }
            }
        }
        if (!displayed) {
            MaxRewardedVideo.getInstance().showRewardedVideo(placement);
        }
    }

    /**
     * Set by showRewardedVideo when it cleared the shown counts. While it is true, each ad close
     * clears them again, until the next show request recomputes it.
     */
    private boolean pendingNotify = false;

    private void dispatchPending() {
        if (pendingNotify) {
            if (adSources != null && adSources.size() > 0) {
               for (int i = 0;i < adSources.size();i++) {
                   FrequencyCapper adSource = adSources.get(i);
                   adSource.resetShown();
               }
            }
        }
    }

    /**
     * With one source, this shows that source if it is ready and always clears the shown counts
     * afterward.
     */
    public void showRewardedVideo(String placement) {
        if (adSources != null &&  adSources.size() > 0) {

            int length = adSources.size();
            boolean isDisplayed = false;
            boolean canNotify = false;
            if (length == 1){
                FrequencyCapper adSource = adSources.get(0);
                if (adSource.isReady()) {
                    adSource.show(placement);
                    isDisplayed = true;
                }
                canNotify = true;
            } else {
                // Walks the sources in priority order and shows the first one whose canShow
                // passes.
                for (int i = 0;i < length;i++) {
                    FrequencyCapper adSource = adSources.get(i);
                    if (adSource.canShow()) {
                        // When the last source is the one shown and it is near its limit, the
                        // shown-count reset is triggered.
                        if (adSource.isNearLimit() && i == length - 1){
                            canNotify = true;
                        }

                        adSource.show(placement);
                        isDisplayed = true;
                        break;
                    } else {
                        // A skipped source that is not limited triggers the reset, and so does a
                        // limited one in last position. Example with sources A then B: if A is
                        // limited and B is shown without being near its limit, canNotify stays
                        // false. If A is limited and B cannot show, canNotify is set and
                        // showFirstAvailable picks any ready source.
                        if (!adSource.isLimited()) {
                            canNotify = true;
                        } else if (i == length - 1){
                            canNotify = true;
                        }
                    }
                }
            }

            // No source passed canShow, so selection falls back to readiness alone.
            if (!isDisplayed) {
                showFirstAvailable(placement);
            }

            // Cleared on every call, so only the latest show decides whether later closes repeat
            // the reset.
            pendingNotify = false;
            if (canNotify) {
                pendingNotify = true;

                // Counts are cleared right after the show, then again on the next close through
                // dispatchPending.
                for (int i = 0;i < adSources.size();i++) {
                    FrequencyCapper adSource = adSources.get(i);
                    adSource.resetShown();
                }
            }
        } else {
            // With no sources configured, the request goes to the MaxRewardedVideo singleton.
            MaxRewardedVideo.getInstance().showRewardedVideo(placement);
        }
    }
}
