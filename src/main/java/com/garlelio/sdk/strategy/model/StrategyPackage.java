/*
 * Gson maps the server's strategy JSON onto these public fields and nested static classes. Callers
 * read it through a few helpers. sortedMediationsFor picks the list for one ad type, drops null
 * entries and sorts by sortOrder. The app, global and adTypeConfig accessors return null or a
 * default when an intermediate block is missing. toString builds a multi-line, two-space-indented
 * dump. It recurses through appendList, appendMediation and appendAdUnit so that the mediation
 * lists and their ad units each print one field per line.
 */
package com.garlelio.sdk.strategy.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 广告策略协议模型。
 *
 * <p>本类直接对应服务端下发的 JSON。
 *
 * <p>字段分组：
 * <ul>
 *   <li><strong>会话</strong>：是否未变更、会话 id、各类版本号。</li>
 *   <li><strong>应用</strong>：{@code projectId}、{@code appId} 等。</li>
 *   <li><strong>实验 / 标签 / 抽样</strong>：实验、分群标签、抽样与开关。</li>
 *   <li><strong>全局</strong>：请求频控、展示、预加载、加载与缓存。</li>
 *   <li><strong>广告类型</strong>：按位类型的展示配置。</li>
 *   <li><strong>媒体位</strong>：激励视频、插屏、Banner、开屏、Mrec、原生等媒体位列表。</li>
 * </ul>
 */
public class StrategyPackage {
    /**
     * Used by globalMinRequestIntervalSeconds whenever the configured interval is missing, zero or
     * negative.
     */
    private static final int DEFAULT_MIN_REQUEST_INTERVAL_SECONDS = 10;

    // ==================== 会话 ====================

    @SerializedName("server_time_ms")
    public long serverTimeMs;

    /**
     * The JSON key is strategy_source, but the field carries a response prefix, so search by the
     * key when tracing payloads.
     */
    @SerializedName("strategy_source")
    public String responseStrategySource;

    /**
     * A primitive boolean, so it reads false when the key is absent.
     */
    @SerializedName("not_modified")
    public boolean notModified;

    @SerializedName("sid")
    public String sid;

    @SerializedName("strategy_version")
    public String strategyVersion;

    @SerializedName("ad_config_version")
    public String adConfigVersion;

    // ==================== 应用 ====================

    @SerializedName("app")
    public App app;

    // ==================== 实验 / segment / 抽样 ====================

    /**
     * 保留原始 JSON，不做字段级解析。
     */
    @SerializedName("experiments")
    public JsonElement experiments;

    /**
     * Kept as a raw JsonElement, like experiments, so any JSON shape is accepted without field
     * mapping.
     */
    @SerializedName("segment")
    public JsonElement segment;

    /**
     * Gson parses each numeric value into a Double, and the map itself is null when the key is
     * absent.
     */
    @SerializedName("sampling")
    public Map<String, Double> sampling;

    // ==================== 全局配置 ====================

    @SerializedName("global")
    public GlobalConfig global;

    // ==================== 广告类型配置 ====================

    @SerializedName("ad_type_config")
    public AdTypeConfig adTypeConfig;

    // ==================== 媒体位列表 ====================

    @SerializedName("ad_rewarded_mediation")
    public List<Mediation> adRewardedMediation;

    /**
     * Each mediation list is reached by type string through rawMediationsFor, and any of them may
     * be null if the payload omits it.
     */
    @SerializedName("ad_interstitial_mediation")
    public List<Mediation> adInterstitialMediation;

    @SerializedName("ad_banner_mediation")
    public List<Mediation> adBannerMediation;

    @SerializedName("ad_app_open_mediation")
    public List<Mediation> adAppOpenMediation;

    @SerializedName("ad_mrec_mediation")
    public List<Mediation> adMrecMediation;

    @SerializedName("ad_native_mediation")
    public List<Mediation> adNativeMediation;

    /**
     * Gson skips transient fields in both directions, so this stays 0 after parsing unless a
     * caller sets it; toString still prints it.
     */
    public transient long fetchedAt;

    /**
     * 返回指定媒体位下的媒体列表，并按 {@code sort_order} 升序排好；跳过 {@code null} 项。
     * 若该媒体位无数据或类型尚未支持，返回空 {@link List}。
     */
    public List<Mediation> sortedMediationsFor(String mediationType) {
        // Null both for a type string with no case and for a known type whose list was not sent.
        List<Mediation> rawList = rawMediationsFor(mediationType);
        // The sort runs on a fresh copy, so the package's own list keeps its JSON order.
        List<Mediation> sortedList = new ArrayList<>();
        if (rawList != null) {
            for (Mediation mediation : rawList) {
                // Dropping nulls here means the comparator never receives a null element.
                if (mediation != null) {
                    sortedList.add(mediation);
                }
            }
        }
        // Collections.sort is stable, so ties keep JSON order. For example, mids a, b and c with
        // sortOrder 2, 1 and 2 come out as b, a, c.
        Collections.sort(sortedList, new Comparator<Mediation>() {
            @Override
            public int compare(Mediation left, Mediation right) {
                // Integer.compare avoids the overflow that subtracting two extreme ints could
                // cause.
                return Integer.compare(left.sortOrder, right.sortOrder);
            }
        });
        return sortedList;
    }

    private List<Mediation> rawMediationsFor(String mediationType) {
        // A switch on a String throws NullPointerException when mediationType is null, so callers
        // must pass a non-null type.
        switch (mediationType) {
            case "reward":
                return adRewardedMediation;
            case "interstitial":
                return adInterstitialMediation;
            case "banner":
                return adBannerMediation;
            case "app_open":
                return adAppOpenMediation;
            case "mrec":
                return adMrecMediation;
            case "native":
                return adNativeMediation;
            default:
                // sortedMediationsFor turns this null into an empty list.
                return null;
        }
    }

    public String appId() {
        // Null when the app block is missing, as with projectId and maxSdkKey below.
        return app != null ? app.appId : null;
    }

    public String projectId() {
        return app != null ? app.projectId : null;
    }

    public String maxSdkKey() {
        return app != null ? app.maxSdkKey : null;
    }

    public int globalMinRequestIntervalSeconds() {
        // A missing global block or request_freq_cap collapses to 0 here so that the default below
        // applies.
        int interval = global != null && global.requestFreqCap != null
                ? global.requestFreqCap.minRequestInterval : 0;
        // For example, 30 returns 30, while 0, -5 or an absent value all return 10.
        return interval > 0 ? interval : DEFAULT_MIN_REQUEST_INTERVAL_SECONDS;
    }

    /**
     * 返回 Banner 刷新配置；未配置时返回 {@code null}。
     */
    public BannerRefreshConfig bannerRefreshConfig() {
        // Null if either adTypeConfig or its banner block is absent, not only when refresh itself
        // is missing.
        return adTypeConfig != null && adTypeConfig.banner != null
                ? adTypeConfig.banner.refresh : null;
    }

    /**
     * 多行输出全部字段，其中包含应用标识、广告单元标识等信息。
     */
    @Override
    public String toString() {
        // 512 is only the initial capacity, and the builder grows as needed.
        StringBuilder builder = new StringBuilder(512);
        builder.append("StrategyPackage {\n");
        // Indent level 1 means two leading spaces, because appendIndent writes two spaces per
        // level.
        appendField(builder, 1, "serverTimeMs", serverTimeMs);
        appendField(builder, 1, "responseStrategySource", responseStrategySource);
        appendField(builder, 1, "notModified", notModified);
        appendField(builder, 1, "sid", sid);
        appendField(builder, 1, "strategyVersion", strategyVersion);
        appendField(builder, 1, "adConfigVersion", adConfigVersion);
        appendField(builder, 1, "fetchedAt", fetchedAt);
        // Nested config objects print on one line through their own toString overrides.
        appendField(builder, 1, "app", app);
        appendField(builder, 1, "experiments", experiments);
        appendField(builder, 1, "segment", segment);
        appendField(builder, 1, "sampling", sampling);
        appendField(builder, 1, "global", global);
        appendField(builder, 1, "adTypeConfig", adTypeConfig);
        // Lists go through appendList instead, so each Mediation and AdUnit spreads over several
        // lines.
        appendList(builder, 1, "adRewardedMediation", adRewardedMediation);
        appendList(builder, 1, "adInterstitialMediation", adInterstitialMediation);
        appendList(builder, 1, "adBannerMediation", adBannerMediation);
        appendList(builder, 1, "adAppOpenMediation", adAppOpenMediation);
        appendList(builder, 1, "adMrecMediation", adMrecMediation);
        appendList(builder, 1, "adNativeMediation", adNativeMediation);
        // The closing brace has no trailing newline, unlike every nested block.
        return builder.append('}').toString();
    }

    private static void appendField(StringBuilder builder, int indent, String name, Object value) {
        appendIndent(builder, indent);
        // StringBuilder.append(Object) writes "null" for a null value, so missing fields still
        // appear.
        builder.append(name).append('=').append(value).append('\n');
    }

    private static void appendList(StringBuilder builder, int indent, String name, List<?> values) {
        appendIndent(builder, indent);
        builder.append(name).append('=');
        // Null and empty lists are told apart in the output as null and [].
        if (values == null) {
            builder.append("null\n");
            return;
        }
        if (values.isEmpty()) {
            builder.append("[]\n");
            return;
        }
        builder.append("[\n");
        for (Object value : values) {
            // Dispatch uses the runtime type, so a Mediation's adUnits list recurses back here and
            // reaches appendAdUnit.
            if (value instanceof Mediation) {
                appendMediation(builder, indent + 1, (Mediation) value);
            } else if (value instanceof AdUnit) {
                appendAdUnit(builder, indent + 1, (AdUnit) value);
            } else {
                // Elements of any other type fall back to one line of their toString.
                appendIndent(builder, indent + 1);
                builder.append(value).append('\n');
            }
        }
        // The closing bracket returns to the list's own indent, so it lines up with the field
        // name.
        appendIndent(builder, indent);
        builder.append("]\n");
    }

    private static void appendMediation(StringBuilder builder, int indent, Mediation mediation) {
        appendIndent(builder, indent);
        builder.append("Mediation {\n");
        appendField(builder, indent + 1, "mid", mediation.mid);
        appendField(builder, indent + 1, "midVersion", mediation.midVersion);
        appendField(builder, indent + 1, "mediationPlatform", mediation.mediationPlatform);
        appendField(builder, indent + 1, "probeRole", mediation.probeRole);
        appendField(builder, indent + 1, "adType", mediation.adType);
        appendField(builder, indent + 1, "sortOrder", mediation.sortOrder);
        appendField(builder, indent + 1, "trafficWeight", mediation.trafficWeight);
        // The nested list name sits at indent+1, and its AdUnit blocks open at indent+2.
        appendList(builder, indent + 1, "adUnits", mediation.adUnits);
        appendIndent(builder, indent);
        builder.append("}\n");
    }

    private static void appendAdUnit(StringBuilder builder, int indent, AdUnit adUnit) {
        appendIndent(builder, indent);
        builder.append("AdUnit {\n");
        appendField(builder, indent + 1, "sceneId", adUnit.sceneId);
        appendField(builder, indent + 1, "position", adUnit.position);
        appendField(builder, indent + 1, "adUnitId", adUnit.adUnitId);
        appendField(builder, indent + 1, "adUnitVersion", adUnit.adUnitVersion);
        appendField(builder, indent + 1, "pid", adUnit.pid);
        appendField(builder, indent + 1, "floorPrice", adUnit.floorPrice);
        appendField(builder, indent + 1, "floorCurrency", adUnit.floorCurrency);
        // adLoad is not expanded, so it prints inline through AdLoadConfig.toString.
        appendField(builder, indent + 1, "adLoad", adUnit.adLoad);
        appendIndent(builder, indent);
        builder.append("}\n");
    }

    private static void appendIndent(StringBuilder builder, int indent) {
        // Indent 0 adds nothing, and indent 3 adds six spaces.
        for (int i = 0; i < indent; i += 1) {
            builder.append("  ");
        }
    }

    public static class App {
        @SerializedName("app_id") public String appId;
        @SerializedName("project_id") public String projectId;
        @SerializedName("platform") public String platform;
        @SerializedName("max_sdk_key") public String maxSdkKey;

        @Override
        public String toString() {
            return "App{"
                    + "appId='" + appId + '\''
                    + ", projectId='" + projectId + '\''
                    + ", platform='" + platform + '\''
                    + ", maxSdkKey='" + maxSdkKey + '\''
                    + '}';
        }
    }

    /**
     * 全局配置。
     */
    public static class GlobalConfig {
        /**
         * Any of these blocks is null when its key is absent, so readers must null-check each one.
         */
        @SerializedName("request_freq_cap") public RequestFreqCap requestFreqCap;
        @SerializedName("display") public DisplayConfig display;
        @SerializedName("preload") public PreloadConfig preload;
        @SerializedName("load") public LoadConfig load;
        @SerializedName("cache") public CacheConfig cache;

        @Override
        public String toString() {
            return "GlobalConfig{"
                    + "requestFreqCap=" + requestFreqCap
                    + ", display=" + display
                    + ", preload=" + preload
                    + ", load=" + load
                    + ", cache=" + cache
                    + '}';
        }
    }

    public static class RequestFreqCap {
        /**
         * Gson leaves 0 when the key is absent, and globalMinRequestIntervalSeconds treats 0 as
         * unset.
         */
        @SerializedName("min_request_interval") public int minRequestInterval;

        @Override
        public String toString() {
            return "RequestFreqCap{"
                    + "minRequestInterval=" + minRequestInterval
                    + '}';
        }
    }

    public static class CacheConfig {
        @SerializedName("ttl") public int ttl;

        @Override
        public String toString() {
            return "CacheConfig{"
                    + "ttl=" + ttl
                    + '}';
        }
    }

    public static class PreloadConfig {
        @SerializedName("enabled") public boolean enabled;
        @SerializedName("trigger") public List<String> trigger;

        public boolean hasTrigger(String trigger) {
            // False whenever preloading is disabled, even if the trigger is listed. Otherwise it
            // matches with List.contains, which uses equals.
            return enabled && this.trigger != null && this.trigger.contains(trigger);
        }

        @Override
        public String toString() {
            return "PreloadConfig{"
                    + "enabled=" + enabled
                    + ", trigger=" + trigger
                    + '}';
        }
    }

    public static class DisplayConfig {
        @SerializedName("max_requests_per_window") public int maxRequestsPerWindow;

        @Override
        public String toString() {
            return "DisplayConfig{"
                    + "maxRequestsPerWindow=" + maxRequestsPerWindow
                    + '}';
        }
    }

    public static class LoadConfig {
        @SerializedName("request_time_out") public int requestTimeOut;

        @Override
        public String toString() {
            return "LoadConfig{"
                    + "requestTimeOut=" + requestTimeOut
                    + '}';
        }
    }

    public static class AdTypeConfig {
        @SerializedName("banner") public BannerConfig banner;

        @Override
        public String toString() {
            return "AdTypeConfig{"
                    + "banner=" + banner
                    + '}';
        }
    }

    public static class BannerConfig {
        @SerializedName("refresh") public BannerRefreshConfig refresh;

        @Override
        public String toString() {
            return "BannerConfig{"
                    + "refresh=" + refresh
                    + '}';
        }
    }

    public static class BannerRefreshConfig {
        @SerializedName("mode") public String mode;
        /**
         * Reads 0 when the key is absent, because it is a primitive int.
         */
        @SerializedName("interval") public int interval;

        @Override
        public String toString() {
            return "BannerRefreshConfig{"
                    + "mode='" + mode + '\''
                    + ", interval=" + interval
                    + '}';
        }
    }

    public static class Mediation {
        @SerializedName("mid") public String mid;
        @SerializedName("mid_version") public String midVersion;
        @SerializedName("mediation_platform") public String mediationPlatform;
        @SerializedName("probe_role") public String probeRole;
        @SerializedName("ad_type") public String adType;
        /**
         * An entry that omits sort_order gets 0 and sorts among other zero entries in JSON order.
         */
        @SerializedName("sort_order") public int sortOrder;
        /**
         * Parsed into an int, and sortedMediationsFor does not read it.
         */
        @SerializedName("traffic_weight") public int trafficWeight;
        @SerializedName("ad_units") public List<AdUnit> adUnits;

        public boolean isBase() {
            // A case-sensitive exact match, so a null or differently cased probeRole gives false.
            return "base".equals(probeRole);
        }

        @Override
        public String toString() {
            return "Mediation{"
                    + "mid='" + mid + '\''
                    + ", midVersion='" + midVersion + '\''
                    + ", mediationPlatform='" + mediationPlatform + '\''
                    + ", probeRole='" + probeRole + '\''
                    + ", adType='" + adType + '\''
                    + ", sortOrder=" + sortOrder
                    + ", trafficWeight=" + trafficWeight
                    + ", adUnits=" + adUnits
                    + '}';
        }
    }

    public static class AdUnit {
        @SerializedName("scene_id") public String sceneId;
        @SerializedName("position") public String position;
        @SerializedName("ad_unit_id") public String adUnitId;
        @SerializedName("ad_unit_version") public String adUnitVersion;
        @SerializedName("pid") public String pid;
        /**
         * A double that reads 0.0 when absent, and floorCurrency is kept as a separate string.
         */
        @SerializedName("floor_price") public double floorPrice;
        @SerializedName("floor_currency") public String floorCurrency;
        @SerializedName("ad_load") public AdLoadConfig adLoad;

        @Override
        public String toString() {
            return "AdUnit{"
                    + "sceneId='" + sceneId + '\''
                    + ", position='" + position + '\''
                    + ", adUnitId='" + adUnitId + '\''
                    + ", adUnitVersion='" + adUnitVersion + '\''
                    + ", pid='" + pid + '\''
                    + ", floorPrice=" + floorPrice
                    + ", floorCurrency='" + floorCurrency + '\''
                    + ", adLoad=" + adLoad
                    + '}';
        }
    }

    public static class AdLoadConfig {
        @SerializedName("preload") public boolean preload;
        /**
         * Reads 0 when the key is absent, the same as the other primitive config fields.
         */
        @SerializedName("min_interval") public int minInterval;

        @Override
        public String toString() {
            return "AdLoadConfig{"
                    + "preload=" + preload
                    + ", minInterval=" + minInterval
                    + '}';
        }
    }
}
