/*
 * Immutable result value passed to load, show and revenue callbacks, built either by the public
 * constructor or by four static factories. Three factories copy from the context's loaded fields,
 * from an adapter AdInfo, or from an adapter AdRevenueInfo; the fourth copies an existing AdValue
 * with a new sequence number. Every factory takes adType and mid from the context, and the two
 * adapter factories fall back to the context's adUnitId only when the adapter's is null. Only
 * withBannerRefreshSequence can give bannerRefreshSequence a value other than 0.
 */
package com.garlelio.sdk.ad;

import com.garlelio.sdk.mediation.IMediationAdapter;

/**
 * 一次广告加载 / 展示的对外结果上下文。
 *
 * <p>开发者在加载 / 展示回调里拿到这个结果，所有字段只读。
 */
public final class AdValue {

    /** SDK placement。 */
    public final String placement;

    /** 广告类型。 */
    public final String adType;
    /**
     * Always copied from the context's mid by the factories; no adapter value replaces it.
     */
    public final String mid;
    /** 广告源 unit id。 */
    public final String adUnitId;

    /** 网络名。 */
    public final String network;
    /** 网络广告位 id。 */
    public final String networkPlacement;
    /** 上游 DSP 名。 */
    public final String dspName;
    /** 上游 DSP id。 */
    public final String dspId;
    /**
     * Copied as-is from the context, AdInfo or revenue event; nothing in this class derives or
     * checks it.
     */
    public final String maxPlacement;

    /** 广告格式。 */
    public final String format;
    /** 创意 id。 */
    public final String creativeId;
    /** 审核创意 id。 */
    public final String adReviewCreativeId;

    /** 出价组名。 */
    public final String waterfallName;
    /** 出价组耗时（毫秒）。 */
    public final long waterfallLatencyMillis;
    /** 请求耗时（毫秒）。 */
    public final long requestLatencyMillis;

    /** 收益值。 */
    public final double revenue;
    /** 收益币种。 */
    public final String currency;
    /** 收益精度描述。 */
    public final String revenuePrecision;
    /** 收益精度值。 */
    public final int precision;
    /**
     * 0 from from, fromAdInfo and fromRevenue; only withBannerRefreshSequence or a direct
     * constructor call sets another value.
     */
    public final int bannerRefreshSequence;

    /**
     * Every factory passes arguments positionally, and many neighbouring parameters are Strings
     * (dspName and dspId, for example), so a swapped pair still compiles; keep the factory calls
     * in the same order as this signature.
     */
    public AdValue(String placement, String adType, String mid,
                   String adUnitId,
                   String network, String networkPlacement,
                   String dspName, String dspId,
                   String maxPlacement,
                   String format, String creativeId, String adReviewCreativeId,
                   String waterfallName, long waterfallLatencyMillis, long requestLatencyMillis,
                   double revenue, String currency, String revenuePrecision, int precision,
                   int bannerRefreshSequence) {
        // References are stored without null checks, so any String field is null whenever its
        // source field was null.
        this.placement = placement;
        this.adType = adType;
        this.mid = mid;
        this.adUnitId = adUnitId;
        this.network = network;
        this.networkPlacement = networkPlacement;
        this.dspName = dspName;
        this.dspId = dspId;
        this.maxPlacement = maxPlacement;
        this.format = format;
        this.creativeId = creativeId;
        this.adReviewCreativeId = adReviewCreativeId;
        this.waterfallName = waterfallName;
        this.waterfallLatencyMillis = waterfallLatencyMillis;
        this.requestLatencyMillis = requestLatencyMillis;
        this.revenue = revenue;
        this.currency = currency;
        this.revenuePrecision = revenuePrecision;
        this.precision = precision;
        this.bannerRefreshSequence = bannerRefreshSequence;
    }

    /** 复制一个带有新 bannerRefreshSequence 的 AdValue。 */
    static AdValue withBannerRefreshSequence(AdValue source, int sequence) {
        // Copies all nineteen other fields unchanged and replaces only the last. For example, a
        // source with sequence 0 and sequence 3 gives an otherwise equal value with
        // bannerRefreshSequence=3. A new instance is needed because every field is final.
        return new AdValue(source.placement, source.adType, source.mid, source.adUnitId,
                source.network, source.networkPlacement,
                source.dspName, source.dspId, source.maxPlacement,
                source.format, source.creativeId, source.adReviewCreativeId,
                source.waterfallName, source.waterfallLatencyMillis,
                source.requestLatencyMillis,
                source.revenue, source.currency, source.revenuePrecision, source.precision,
                sequence);
    }

    /** 根据广告上下文中已加载的字段构造对外结果。 */
    static AdValue from(AdContext ctx, String placement) {
        // Reads the context's loaded* fields as they are at call time. The placement comes from
        // the caller, not from ctx.
        return new AdValue(
                placement, ctx.adType, ctx.mid,
                ctx.adUnitId,
                ctx.loadedNetwork, ctx.loadedNetworkPlacement,
                ctx.loadedDspName, ctx.loadedDspId,
                ctx.loadedMaxPlacement,
                ctx.loadedFormat, ctx.loadedCreativeId, ctx.loadedAdReviewCreativeId,
                ctx.loadedWaterfallName, ctx.loadedWaterfallLatencyMillis, ctx.loadedRequestLatencyMillis,
                ctx.loadedRevenue, ctx.loadedCurrency, ctx.loadedRevenuePrecision,
                ctx.loadedPrecision, 0);
    }

    /** 根据渠道 AdInfo 构造；AdInfo 无 adUnitId 时取上下文的。 */
    static AdValue fromAdInfo(AdContext ctx, String placement,
                              IMediationAdapter.AdInfo info) {
        // adUnitId prefers the adapter's value: info.adUnitId null with ctx.adUnitId "u1" gives
        // "u1". Every network-side field comes from info even when it is null there, with no
        // fallback to ctx.
        return new AdValue(
                placement, ctx.adType, ctx.mid,
                info.adUnitId != null ? info.adUnitId : ctx.adUnitId,
                info.networkName, info.networkPlacement,
                info.dspName, info.dspId, info.maxPlacement,
                info.format, info.creativeId, info.adReviewCreativeId,
                info.waterfallName, info.waterfallLatencyMillis, info.requestLatencyMillis,
                info.revenue, info.currency,
                info.revenuePrecision, info.precision, 0);
    }

    /** 根据收益事件构造；事件无 adUnitId 时取上下文的。 */
    static AdValue fromRevenue(AdContext ctx, String placement,
                               IMediationAdapter.AdRevenueInfo revenue) {
        // Same fallback rule as fromAdInfo, but revenue, currency and precision come from the
        // paid-revenue event rather than the load info.
        return new AdValue(
                placement, ctx.adType, ctx.mid,
                revenue.adUnitId != null ? revenue.adUnitId : ctx.adUnitId,
                revenue.networkName, revenue.networkPlacement,
                revenue.dspName, revenue.dspId, revenue.maxPlacement,
                revenue.format, revenue.creativeId, revenue.adReviewCreativeId,
                revenue.waterfallName, revenue.waterfallLatencyMillis, revenue.requestLatencyMillis,
                revenue.revenue, revenue.currency,
                revenue.revenuePrecision, revenue.precision, 0);
    }

    @Override
    public String toString() {
        // Prints all twenty fields, with null fields shown as the text null; the interstitial flow
        // logs it through string concatenation as "value=".
        return "AdValue{"
                + "placement=" + placement
                + ", adType=" + adType
                + ", mid=" + mid
                + ", adUnitId=" + adUnitId
                + ", network=" + network
                + ", networkPlacement=" + networkPlacement
                + ", dspName=" + dspName
                + ", dspId=" + dspId
                + ", maxPlacement=" + maxPlacement
                + ", format=" + format
                + ", creativeId=" + creativeId
                + ", adReviewCreativeId=" + adReviewCreativeId
                + ", waterfallName=" + waterfallName
                + ", waterfallLatencyMillis=" + waterfallLatencyMillis
                + ", requestLatencyMillis=" + requestLatencyMillis
                + ", revenue=" + revenue
                + ", currency=" + currency
                + ", revenuePrecision=" + revenuePrecision
                + ", precision=" + precision
                + ", bannerRefreshSequence=" + bannerRefreshSequence
                + '}';
    }
}
