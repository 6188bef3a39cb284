// Stand-in for AppLovin MAX's waterfall info (an ad service, not served here).
package com.applovin.mediation;

public interface MaxAdWaterfallInfo {
    String getName();

    long getLatencyMillis();
}
