package ads2;

import app.ads.AdListener;
import app.ads.FrequencyCapper;

class TopOnAdListener implements AdListener {
    final TopOnAdSource owner;

    TopOnAdListener(TopOnAdSource topOnAdSource) {
        this.owner = topOnAdSource;
    }

    @Override
    public void onAdLoaded(FrequencyCapper capper) {
        this.owner.recordImpression();
        if (this.owner.getListener() != null) {
            this.owner.getListener().onAdLoaded(this.owner);
        }
    }

    @Override
    public void onAdShown(FrequencyCapper capper) {
        if (this.owner.getListener() != null) {
            this.owner.getListener().onAdShown(this.owner);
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
