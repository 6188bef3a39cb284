// Stand-in for the ads AppLovin MAX serves (an ad service, not served here): an ad filled by the
// stand-in itself, with no mediated network behind it, so it earns no revenue and carries no
// configured reward.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.sdk.AppLovinSdkUtils;

final class StandInAd implements MaxAd, MaxReward {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final long requestLatencyMillis;

    StandInAd(String adUnitId, MaxAdFormat format, long requestLatencyMillis) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.requestLatencyMillis = requestLatencyMillis;
    }

    @Override public String getAdUnitId() { return adUnitId; }
    @Override public MaxAdFormat getFormat() { return format; }
    @Override public AppLovinSdkUtils.Size getSize() { return format == MaxAdFormat.BANNER ? format.getSize() : null; }
    @Override public String getNetworkName() { return "StandIn"; }
    @Override public String getNetworkPlacement() { return adUnitId; }
    @Override public String getCreativeId() { return null; }
    @Override public String getAdReviewCreativeId() { return null; }
    @Override public String getDspName() { return null; }
    @Override public String getDspId() { return null; }
    @Override public String getPlacement() { return null; }
    @Override public MaxAdWaterfallInfo getWaterfall() { return null; }
    @Override public long getRequestLatencyMillis() { return requestLatencyMillis; }
    @Override public double getRevenue() { return 0d; }
    @Override public String getRevenuePrecision() { return "undefined"; }
    @Override public String getAdValue(String key) { return "currency".equals(key) ? "USD" : null; }

    // The reward an ad unit gives when none is configured for it.
    @Override public String getLabel() { return ""; }
    @Override public int getAmount() { return 0; }
}
