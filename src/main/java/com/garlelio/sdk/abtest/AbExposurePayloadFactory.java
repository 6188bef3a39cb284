/*
 * Turns one experiment JSON object into an ordered map of string parameters for an exposure event.
 * The map combines the experiment's id, version and variant with device fields, a project id and a
 * language code. build returns null when experiment_id or variant is missing, is not a string, or
 * is blank. isReportableExperiment applies the same test so callers can filter entries before
 * building. Every other value becomes an empty string when absent, so the map always carries the
 * same keys.
 */
package com.garlelio.sdk.abtest;

import com.garlelio.sdk.device.DeviceInfo;
import com.garlelio.sdk.strategy.model.StrategyPackage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds string-valued GA parameters for a single AB exposure item.
 */
public final class AbExposurePayloadFactory implements AbExposureReporter.PropertiesFactory {

    private final DeviceInfo deviceInfo;
    private final String configuredProjectId;
    private final String language;

    /**
     * Reads the language from the JVM default locale once, at construction, so later locale
     * changes do not reach this instance.
     */
    AbExposurePayloadFactory(DeviceInfo deviceInfo, String configuredProjectId) {
        this(deviceInfo, configuredProjectId, Locale.getDefault().getLanguage());
    }

    AbExposurePayloadFactory(DeviceInfo deviceInfo, String configuredProjectId, String language) {
        this.deviceInfo = deviceInfo;
        this.configuredProjectId = configuredProjectId;
        this.language = language;
    }

    @Override
    public Map<String, String> build(StrategyPackage sp, JsonObject experiment) {
        String experimentId = requiredString(experiment, "experiment_id");
        String variant = requiredString(experiment, "variant");
        if (experimentId == null || variant == null) {
            return null;
        }
        // A LinkedHashMap keeps insertion order, so the parameters come out in the order they are
        // put below.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("proj_project_id", projectId(sp));
        // deviceInfo may be null, and each device-derived field then becomes "" instead of
        // failing.
        params.put("proj_package_name", value(deviceInfo != null ? deviceInfo.packageName : null));
        params.put("proj_c_version", value(deviceInfo != null ? deviceInfo.appVersion : null));
        params.put("sdk_type", "api");
        params.put("sdk_experiment_id", experimentId);
        // Version is optional: a missing, non-string or blank version yields "" rather than
        // rejecting the experiment.
        params.put("sdk_experiment_version", value(requiredString(experiment, "version")));
        params.put("sdk_experiment_group_id", variant);
        params.put("sdk_abtest_exposure", "default");
        params.put("sdk_c_is_oversea", "true");
        params.put("sdk_c_platform", "android");
        params.put("sdk_c_os_name", "Android");
        params.put("sdk_c_os_version", value(deviceInfo != null ? deviceInfo.osVersion : null));
        params.put("sdk_c_language", value(language));
        params.put("sdk_country", value(deviceInfo != null ? deviceInfo.sdkCountry : null));
        return params;
    }

    static boolean isReportableExperiment(JsonObject experiment) {
        return requiredString(experiment, "experiment_id") != null
                && requiredString(experiment, "variant") != null;
    }

    /**
     * Returns the trimmed string at key, or null when the key is absent, the value is an object,
     * array or JSON null, the primitive is a number or boolean, or the text is blank. For example
     * "  v2 " gives "v2" and 5 gives null.
     */
    private static String requiredString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (!primitive.isString()) {
            return null;
        }
        String value = primitive.getAsString().trim();
        return value.isEmpty() ? null : value;
    }

    /**
     * A non-blank configured id wins, otherwise the strategy's own id is used if non-blank, else
     * "". sp is dereferenced only in the fallback path: configured "  " with sp returning "p1"
     * yields "p1".
     */
    private String projectId(StrategyPackage sp) {
        if (nonBlank(configuredProjectId)) {
            return configuredProjectId;
        }
        String resolved = sp.projectId();
        return nonBlank(resolved) ? resolved : "";
    }

    private static String value(String value) {
        return value != null ? value : "";
    }

    private static boolean nonBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
