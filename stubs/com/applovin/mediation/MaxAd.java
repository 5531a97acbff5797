/*
 * Stand-in for AppLovin MAX's MaxAd: the ad a MAX callback is about. Written by
 * com.applovin.mediation.ads.StandInAd, which every ad of this stand-in is.
 */
package com.applovin.mediation;

public interface MaxAd {

    /** The network that served the ad; never null. */
    String getNetworkName();

    String getAdUnitId();

    double getRevenue();

    String getCreativeId();
}
