/* Stand-in for AppLovin MAX's MaxReward: the reward a rewarded ad grants (no member is read). */
package com.applovin.mediation;

public interface MaxReward {
}
