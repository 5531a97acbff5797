/*
 * Lifecycle notifications for one ad, each carrying the placement id that the event belongs to.
 */
package app.ads2;

public interface AdCallback {

    void onAdLoadFailed(String placementId);

    void onAdDisplayed(String placementId);

    void onAdRewarded(String placementId);

    void onAdHidden(String placementId);

    void onAdClicked(String placementId);

    void onAdLoaded(String placementId);
}
