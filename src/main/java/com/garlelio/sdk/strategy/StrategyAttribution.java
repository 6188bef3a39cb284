/*
 * Captures a strategy package's identity fields as immutable values and turns them into event
 * parameter maps. Experiment fields come from a JSON value that may be a single object or an array
 * of objects; ids from array entries are merged, and other keys are searched in array order.
 * Segment is kept as its raw JSON text.
 */
package com.garlelio.sdk.strategy;

import com.garlelio.sdk.strategy.model.StrategyPackage;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

public final class StrategyAttribution {

    public final String sid;
    public final String source;
    public final String strategyVersion;
    public final String adConfigVersion;
    public final String experimentId;
    public final String variant;
    public final String segment;

    private StrategyAttribution(
            String sid,
            String source,
            String strategyVersion,
            String adConfigVersion,
            String experimentId,
            String variant,
            String segment) {
        this.sid = sid;
        this.source = source;
        this.strategyVersion = strategyVersion;
        this.adConfigVersion = adConfigVersion;
        this.experimentId = experimentId;
        this.variant = variant;
        this.segment = segment;
    }

    public static StrategyAttribution from(StrategyPackage pkg) {
        if (pkg == null) return null;
        // Fills experiment id and variant from pkg.experiments; fromStrategy leaves both null, so
        // toEventParams then emits them as empty strings.
        return new StrategyAttribution(
                pkg.sid,
                pkg.responseStrategySource,
                pkg.strategyVersion,
                pkg.adConfigVersion,
                experimentIds(pkg.experiments),
                firstExperimentValue(pkg.experiments, "variant"),
                rawJson(pkg.segment));
    }

    public static StrategyAttribution fromStrategy(StrategyPackage pkg) {
        if (pkg == null) return null;
        return new StrategyAttribution(
                pkg.sid,
                pkg.responseStrategySource,
                pkg.strategyVersion,
                pkg.adConfigVersion,
                null,
                null,
                rawJson(pkg.segment));
    }

    /**
     * Builds on the strategy params and adds the two experiment keys, giving seven keys in all,
     * each always present.
     */
    public Map<String, Object> toEventParams() {
        Map<String, Object> params = new HashMap<>();
        params.putAll(toStrategyEventParams());
        putAlways(params, "sdk_experiment_id", experimentId);
        putAlways(params, "sdk_variant", variant);
        return params;
    }

    public Map<String, Object> toStrategyEventParams() {
        Map<String, Object> params = new HashMap<>();
        putAlways(params, "sdk_sid", sid);
        putAlways(params, "sdk_strategy_source", source);
        putAlways(params, "sdk_strategy_version", strategyVersion);
        putAlways(params, "sdk_ad_config_version", adConfigVersion);
        putAlways(params, "sdk_segment", segment);
        return params;
    }

    /**
     * For an array, non-empty experiment_id values are joined with commas in array order, e.g.
     * [{experiment_id:a},{},{experiment_id:b}] gives "a,b"; an array with none gives null. A
     * single object yields its own experiment_id, and any other element gives null.
     */
    public static String experimentIds(JsonElement experiments) {
        if (experiments == null || experiments.isJsonNull()) return null;
        if (experiments.isJsonArray()) {
            StringBuilder ids = new StringBuilder();
            for (JsonElement item : experiments.getAsJsonArray()) {
                String id = objectValue(item, "experiment_id");
                if (id == null || id.isEmpty()) continue;
                if (ids.length() > 0) ids.append(',');
                ids.append(id);
            }
            return ids.length() > 0 ? ids.toString() : null;
        }
        return objectValue(experiments, "experiment_id");
    }

    /**
     * Returns the first non-empty value for key across array entries; for a single object an empty
     * string is returned as is, unlike the array case.
     */
    public static String firstExperimentValue(JsonElement experiments, String key) {
        if (experiments == null || experiments.isJsonNull()) return null;
        if (experiments.isJsonArray()) {
            for (JsonElement item : experiments.getAsJsonArray()) {
                String value = objectValue(item, key);
                if (value != null && !value.isEmpty()) return value;
            }
            return null;
        }
        return objectValue(experiments, key);
    }

    /**
     * Serializes the element back to compact JSON text so a nested segment fits in a string param.
     */
    public static String rawJson(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        return element.toString();
    }

    /**
     * Only object elements are read; a missing or JSON-null key gives null, and otherwise the
     * value is read with getAsString.
     */
    private static String objectValue(JsonElement element, String key) {
        if (element == null || !element.isJsonObject()) return null;
        JsonElement value = element.getAsJsonObject().get(key);
        if (value == null || value.isJsonNull()) return null;
        return value.getAsString();
    }

    /**
     * Null becomes an empty string so every key is present in the event map.
     */
    private static void putAlways(Map<String, Object> params, String key, String value) {
        params.put(key, value != null ? value : "");
    }
}
