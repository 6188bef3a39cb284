// Stand-in for AppLovin MAX's ad as its listeners see it (an ad service, not served here).
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public interface MaxAd {
    String getAdUnitId();

    MaxAdFormat getFormat();

    AppLovinSdkUtils.Size getSize();

    String getNetworkName();

    String getNetworkPlacement();

    String getCreativeId();

    String getAdReviewCreativeId();

    String getDspName();

    String getDspId();

    String getPlacement();

    MaxAdWaterfallInfo getWaterfall();

    long getRequestLatencyMillis();

    double getRevenue();

    String getRevenuePrecision();

    String getAdValue(String key);
}
