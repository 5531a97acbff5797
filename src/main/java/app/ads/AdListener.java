package app.ads;

public interface AdListener {
    public abstract void onAdLoaded(FrequencyCapper fc);
    public abstract void onAdShown(FrequencyCapper fc);
    public abstract void onAdClicked(FrequencyCapper fc);
    public abstract void onAdClosed(FrequencyCapper fc);
}
