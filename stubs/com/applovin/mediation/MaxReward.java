// Stand-in for AppLovin MAX's reward (an ad service, not served here).
package com.applovin.mediation;

public interface MaxReward {
    String getLabel();

    int getAmount();
}
