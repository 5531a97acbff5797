/*
 * Callback interface whose methods each receive the FrequencyCapper that reported the ad event.
 */
package app.ads;

public interface AdListener {
    public abstract void onAdDisplayed(FrequencyCapper fc);
    public abstract void onAdRewarded(FrequencyCapper fc);
    public abstract void onAdClicked(FrequencyCapper fc);
    public abstract void onAdClosed(FrequencyCapper fc);
}
