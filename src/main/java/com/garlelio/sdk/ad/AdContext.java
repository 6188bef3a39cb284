/*
 * Holds the state of one ad attempt across load and show. of() fills the Mid and AdUnit settings
 * from strategy models plus attribution from the strategy current at call time. applyLoadedAdInfo
 * merges what the mediation adapter reports for the loaded ad. toEventParams flattens selected
 * fields into an event parameter map. Fields are public and mutable, and nothing here synchronizes
 * access, so callers own ordering between load-time writes and show-time reads. fillTerminalState
 * is package-private, starts at NONE, and is not touched by the methods in this class.
 */
package com.garlelio.sdk.ad;

import com.garlelio.sdk.infra.AmountUtil;
import com.garlelio.sdk.mediation.IMediationAdapter;
import com.garlelio.sdk.strategy.StrategyAttribution;
import com.garlelio.sdk.strategy.StrategyManager;
import com.garlelio.sdk.strategy.model.StrategyPackage;

import java.util.HashMap;
import java.util.Map;

/** Mutable per-ad-attempt context captured during load and reused on show. */
public class AdContext {
    public final String adType;
    public String requestId;
    public String mid;
    /** Mid config version. */
    public String midVersion;
    public StrategyAttribution strategyAttribution;
    public String mediationPlatform;
    public int sortOrder;
    public int trafficWeight;
    public String adUnitId;
    /** Optional AdUnit version. */
    public String adUnitVersion;
    public String pid;
    public double floorPrice;
    public String floorCurrency;
    /** 0-based index of this AdUnit within its Mid; -1 means unknown or not yet assigned. */
    public int adUnitIndexInMid = -1;
    /** Number of AdUnits in the same Mid when known. */
    public int adUnitCount;

    /** true 表示此广告来自预加载。 */
    public boolean fromPreload;

    public String probeRole;
    public String loadedNetwork;
    public String loadedNetworkPlacement;
    public String loadedDspName;
    public String loadedDspId;
    public String loadedMaxPlacement;
    public String loadedFormat;
    public String loadedCreativeId;
    public String loadedAdReviewCreativeId;
    public String loadedWaterfallName;
    public long loadedWaterfallLatencyMillis;
    public long loadedRequestLatencyMillis;
    public double loadedRevenue;
    public String loadedCurrency;
    public String loadedRevenuePrecision;
    public int loadedPrecision;
    public String showPlacement;
    /** Placement given at load time; used as scene id when no show placement is set. */
    public String loadPlacement;
    public long loadedAt;

    FillTerminalState fillTerminalState = FillTerminalState.NONE;

    enum FillTerminalState { NONE, FILLED, FAILED, TIMED_OUT }

    public AdContext(String adType) { this.adType = adType; }

    /**
     * Works as a merge, not a replace: most fields change only when adInfo carries a value, so a
     * sparse later AdInfo keeps earlier data. networkName and creativeId must also be non-empty,
     * currency non-blank, and latencies positive; adInfo itself must be non-null.
     */
    public void applyLoadedAdInfo(IMediationAdapter.AdInfo adInfo) {
        if (adInfo.networkName != null && !adInfo.networkName.isEmpty()) {
            loadedNetwork = adInfo.networkName;
        }
        if (adInfo.networkPlacement != null) {
            loadedNetworkPlacement = adInfo.networkPlacement;
        }
        if (adInfo.dspName != null) {
            loadedDspName = adInfo.dspName;
        }
        if (adInfo.dspId != null) {
            loadedDspId = adInfo.dspId;
        }
        if (adInfo.maxPlacement != null) {
            loadedMaxPlacement = adInfo.maxPlacement;
        }
        if (adInfo.format != null) {
            loadedFormat = adInfo.format;
        }
        if (adInfo.creativeId != null && !adInfo.creativeId.isEmpty()) {
            loadedCreativeId = adInfo.creativeId;
        }
        if (adInfo.adReviewCreativeId != null) {
            loadedAdReviewCreativeId = adInfo.adReviewCreativeId;
        }
        if (adInfo.waterfallName != null) {
            loadedWaterfallName = adInfo.waterfallName;
        }
        if (adInfo.waterfallLatencyMillis > 0L) {
            loadedWaterfallLatencyMillis = adInfo.waterfallLatencyMillis;
        }
        if (adInfo.requestLatencyMillis > 0L) {
            loadedRequestLatencyMillis = adInfo.requestLatencyMillis;
        }
        // Revenue and precision are copied unconditionally, so a 0 in adInfo overwrites a
        // previously stored value.
        loadedRevenue = adInfo.revenue;
        if (adInfo.currency != null && !adInfo.currency.trim().isEmpty()) {
            loadedCurrency = adInfo.currency;
        }
        if (adInfo.revenuePrecision != null) {
            loadedRevenuePrecision = adInfo.revenuePrecision;
        }
        loadedPrecision = adInfo.precision;
    }

    /** 仅填充 Mid + AdUnit 层上下文。 */
    public static AdContext of(String adType, StrategyPackage.Mediation mid, StrategyPackage.AdUnit unit,
                               int adUnitIndexInMid) {
        AdContext changes = new AdContext(adType);
        // Attribution comes from StrategyManager's current strategy at call time, not from the
        // objects passed in.
        changes.strategyAttribution = StrategyAttribution.fromStrategy(StrategyManager.getInstance().current());
        changes.mid = mid.mid;
        changes.midVersion = mid.midVersion;
        changes.mediationPlatform = mid.mediationPlatform;
        changes.probeRole = mid.probeRole;
        changes.sortOrder = mid.sortOrder;
        changes.trafficWeight = mid.trafficWeight;
        changes.adUnitId = unit.adUnitId;
        changes.adUnitVersion = unit.adUnitVersion;
        changes.pid = unit.pid;
        changes.floorPrice = unit.floorPrice;
        changes.floorCurrency = unit.floorCurrency;
        changes.adUnitIndexInMid = adUnitIndexInMid;
        // A null AdUnit list gives 0, which toEventParams then leaves out.
        changes.adUnitCount = mid.adUnits != null ? mid.adUnits.size() : 0;
        return changes;
    }

    public Map<String, Object> toEventParams() {
        // A plain HashMap, so key order in the result is not defined.
        java.util.HashMap<String, Object> params = new java.util.HashMap<>();
        // Strategy parameters go in first, so any key with the same name written below overwrites
        // them.
        if (strategyAttribution != null) {
            params.putAll(strategyAttribution.toStrategyEventParams());
        }
        // putAlways writes "" for null so the key is always present, whereas probeRole uses
        // putIfNotNull and is left out entirely when null.
        putAlways(params, "sdk_mid", mid);
        putAlways(params, "sdk_mid_version", midVersion);
        putAlways(params, "sdk_mediation_platform", mediationPlatform);
        putIfNotNull(params, "sdk_probe_role", probeRole);
        params.put("sdk_sort_order", sortOrder);
        params.put("sdk_traffic_weight", trafficWeight);
        params.put("sdk_ad_type", adType);
        putAlways(params, "sdk_ad_unit_id", adUnitId);
        putAlways(params, "sdk_ad_unit_version", adUnitVersion);
        // Converts the 0-based index into a 1-based rank: index 0 gives rank 1, and the default -1
        // leaves the key out.
        if (adUnitIndexInMid >= 0) {
            params.put("sdk_ad_unit_floor_rank", adUnitIndexInMid + 1);
        }
        if (adUnitCount > 0) {
            params.put("sdk_ad_unit_count", adUnitCount);
        }
        putAlways(params, "sdk_pid", pid);
        // Scene id is a non-empty showPlacement, else a non-empty loadPlacement, else "". For
        // example show "" with load "home" gives "home".
        String sdkSceneId = showPlacement != null && !showPlacement.isEmpty()
                ? showPlacement
                : (loadPlacement == null || loadPlacement.isEmpty() ? "" : loadPlacement);
        putAlways(params, "sdk_scene_id", sdkSceneId);
        params.put("sdk_floor_price", AmountUtil.nonNegative(floorPrice));
        putAlways(params, "sdk_floor_currency", floorCurrency);
        putAlways(params, "sdk_secondary_network", loadedNetwork);
        putAlways(params, "sdk_creative_id", loadedCreativeId);
        return params;
    }

    /**
     * Adds the entry only for a non-null value, so a missing value means the key is absent.
     */
    private static void putIfNotNull(Map<String, Object> params, String key, Object value) {
        if (value != null) params.put(key, value);
    }

    /**
     * Null is written as "" so consumers always find the key.
     */
    private static void putAlways(Map<String, Object> params, String key, Object value) {
        params.put(key, value == null ? "" : value);
    }
}
