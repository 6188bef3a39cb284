/*
 * Immutable snapshot of one ad event for forwarding: the show id plus the AdValue fields. They are
 * copied into final fields, so adapters and resolvers on other threads read the values as they
 * were when the event was captured.
 */
package com.garlelio.sdk.forwarding;

import com.garlelio.sdk.ad.AdValue;

final class ForwardingEventContext {
    final String showId;
    final String placement;
    final String adType;
    final String mid;
    final String adUnitId;
    final String network;
    final String networkPlacement;
    final String dspName;
    final String dspId;
    final String maxPlacement;
    final String format;
    final String creativeId;
    final String waterfallName;
    final long waterfallLatencyMillis;
    final long requestLatencyMillis;
    final double revenue;
    final String currency;
    final String revenuePrecision;
    final int precision;
    final int bannerRefreshSequence;

    /**
     * Reads every field of value, so value must not be null.
     */
    private ForwardingEventContext(String showId, AdValue value) {
        this.showId = showId;
        placement = value.placement;
        adType = value.adType;
        mid = value.mid;
        adUnitId = value.adUnitId;
        network = value.network;
        networkPlacement = value.networkPlacement;
        dspName = value.dspName;
        dspId = value.dspId;
        maxPlacement = value.maxPlacement;
        format = value.format;
        creativeId = value.creativeId;
        waterfallName = value.waterfallName;
        waterfallLatencyMillis = value.waterfallLatencyMillis;
        requestLatencyMillis = value.requestLatencyMillis;
        revenue = value.revenue;
        currency = value.currency;
        revenuePrecision = value.revenuePrecision;
        precision = value.precision;
        bannerRefreshSequence = value.bannerRefreshSequence;
    }

    /**
     * The only way to build one; each call makes a new instance.
     */
    static ForwardingEventContext from(String showId, AdValue value) {
        return new ForwardingEventContext(showId, value);
    }
}
