/*
 * Adapts AdListener events for a TopOnAdSource. Each callback ignores the capper it receives and
 * re-raises the event on the owner's own listener, with the owner as the source. On display it
 * records an impression first.
 */
package ads2;

import app.ads.AdListener;
import app.ads.FrequencyCapper;

class TopOnAdListener implements AdListener {
    /**
     * The source whose impression count and listener each event is routed to.
     */
    final TopOnAdSource owner;

    TopOnAdListener(TopOnAdSource topOnAdSource) {
        this.owner = topOnAdSource;
    }

    @Override
    public void onAdDisplayed(FrequencyCapper capper) {
        this.owner.recordImpression();
        if (this.owner.getListener() != null) {
            this.owner.getListener().onAdDisplayed(this.owner);
        }
    }

    @Override
    public void onAdRewarded(FrequencyCapper capper) {
        if (this.owner.getListener() != null) {
            this.owner.getListener().onAdRewarded(this.owner);
        }
    }

    @Override
    public void onAdClicked(FrequencyCapper capper) {
        if (this.owner.getListener() != null) {
            this.owner.getListener().onAdClicked(this.owner);
        }
    }

    @Override
    public void onAdClosed(FrequencyCapper capper) {
        if (this.owner.getListener() != null) {
            this.owner.getListener().onAdClosed(this.owner);
        }
    }
}
