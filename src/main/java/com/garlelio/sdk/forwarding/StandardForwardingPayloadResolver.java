/*
 * Turns ad revenue event data into string parameter maps for forwarding to a named target.
 * resolveRevenue first checks the revenue amount, then builds a fixed map for "facebook",
 * "appsflyer" or "firebase". It returns null for invalid revenue, for a missing AppsFlyer network,
 * or for any other target. resolveCustomEvent walks a custom event's configured parameter names
 * and maps each one to a context value through resolveCustomParam. Shared helpers turn blank
 * strings into null so they never reach a map, and they fall back to USD for a null or malformed
 * currency.
 */
package com.garlelio.sdk.forwarding;

import com.garlelio.sdk.infra.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class StandardForwardingPayloadResolver implements ForwardingPayloadResolver {

    private static final String TAG = "ForwardingPayloadResolver";
    private static final String AF_CURRENCY = "currencyIso4217Code";
    private static final String AF_REVENUE = "revenue";
    private static final String AF_MONETIZATION_NETWORK = "monetizationNetwork";
    private static final String AF_MEDIATION_NETWORK = "mediationNetwork";
    private static final String AF_AD_UNIT = "ad_unit";
    private static final String AF_AD_TYPE = "ad_type";
    private static final String AF_PLACEMENT = "placement";
    private static final String FIREBASE_AD_PLATFORM = "ad_platform";

    private static final String FIREBASE_AD_SOURCE = "ad_source";

    private static final String FIREBASE_AD_FORMAT = "ad_format";

    private static final String FIREBASE_AD_UNIT_NAME = "ad_unit_name";

    private static final String FIREBASE_CURRENCY = "currency";

    private static final String FIREBASE_VALUE = "value";

    private static final String APPLOVIN_PLATFORM = "AppLovin";
    /**
     * Sent as the mediationNetwork value in every AppsFlyer map, whatever the context holds.
     */
    private static final String APPSFLYER_MEDIATION_NETWORK = "applovinmax";
    /**
     * Fallback used by resolveCurrency when the currency is null or is not three characters long
     * after trimming.
     */
    private static final String MAX_REVENUE_CURRENCY = "USD";
    // Custom params that are only forwarded for events triggered by revenue payment
    private static final Set<String> REVENUE_ONLY_CUSTOM_PARAMS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("value", "currency", "revenue_precision", "precision")));

    @Override
    public HashMap<String, String> resolveRevenue(String target, ForwardingEventContext context) {
        // Validation runs before the target dispatch, so an unsupported target with bad revenue
        // logs this warning rather than the unsupported-target one.
        if (!isValidRevenue(context.revenue)) {
            Logger.w(TAG, "Invalid ad revenue; skip target=" + target
                    + ", revenue=" + context.revenue);
            return null;
        }
        // The Facebook map carries only the currency and a mapped ad type under the "ad_type" key,
        // with no revenue amount. The ad type is dropped when it maps to no known type.
        if ("facebook".equals(target)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("fb_currency", resolveCurrency(context.currency));
            putIfNotEmpty(params, AF_AD_TYPE, resolveFacebookAdType(context.adType));
            return params;
        }
        if ("appsflyer".equals(target)) {
            // AppsFlyer is the only target that requires a network. A null or whitespace-only
            // network returns null instead of a partial map.
            String monetizationNetwork = trimToNull(context.network);
            if (monetizationNetwork == null) {
                Logger.w(TAG, "Missing AppsFlyer monetization network; skip showId="
                        + context.showId);
                return null;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put(AF_MONETIZATION_NETWORK, monetizationNetwork);
            params.put(AF_MEDIATION_NETWORK, APPSFLYER_MEDIATION_NETWORK);
            params.put(AF_CURRENCY, resolveCurrency(context.currency));
            // Double.toString switches to scientific notation below 0.001, so 0.0001 is sent as
            // "1.0E-4", while 0.0125 stays "0.0125".
            params.put(AF_REVENUE, Double.toString(context.revenue));
            putIfNotEmpty(params, AF_AD_UNIT, context.adUnitId);
            // Format takes priority over adType. For example, format "  " with adType "REWARDED"
            // gives "REWARDED".
            putIfNotEmpty(params, AF_AD_TYPE, firstNotEmpty(context.format, context.adType));
            putIfNotEmpty(params, AF_PLACEMENT, firstNotEmpty(context.maxPlacement, context.placement));
            return params;
        }
        if ("firebase".equals(target)) {
            HashMap<String, String> params = new HashMap<>();
            // Firebase always gets ad_platform, value and currency. Source, format and unit name
            // are added only when they are non-blank after trimming.
            params.put(FIREBASE_AD_PLATFORM, APPLOVIN_PLATFORM);
            putIfNotEmpty(params, FIREBASE_AD_SOURCE, context.network);
            putIfNotEmpty(params, FIREBASE_AD_FORMAT, firstNotEmpty(context.format, context.adType));
            putIfNotEmpty(params, FIREBASE_AD_UNIT_NAME, context.adUnitId);
            params.put(FIREBASE_VALUE, Double.toString(context.revenue));
            params.put(FIREBASE_CURRENCY, resolveCurrency(context.currency));
            return params;
        }
        Logger.w(TAG, "Unsupported revenue target=" + target);
        return null;
    }

    @Override
    public HashMap<String, String> resolveCustomEvent(String target, EventForwardingConfig.CustomEvent event, ForwardingEventContext context) {
        // Returns an empty map, never null, when the event lists no parameters.
        HashMap<String, String> params = new HashMap<>();
        List<String> paramNames = event.params;
        if (paramNames == null || paramNames.isEmpty()) {
            return params;
        }
        // Exact, case-sensitive match, so a trigger of "onrevenuepaid" would not count as a
        // revenue trigger.
        boolean usesRevenue = "onRevenuePaid".equals(event.trigger);
        for (String paramName : paramNames) {
            // Null names are skipped. Names that appear twice resolve to the same value and
            // overwrite each other.
            if (paramName == null || (!usesRevenue && REVENUE_ONLY_CUSTOM_PARAMS.contains(paramName))) {
                continue;
            }
            String value = resolveCustomParam(paramName, context);
            // Unknown names and blank context values resolve to null, so their keys are left out.
            if (value != null) {
                params.put(paramName, value);
            }
        }
        return params;
    }

    static boolean isValidRevenue(double revenue) {
        // Rejects NaN, both infinities and negative values. Zero is accepted.
        return !Double.isNaN(revenue) && !Double.isInfinite(revenue) && revenue >= 0;
    }

    private static String resolveCurrency(String currency) {
        if (currency == null) {
            return MAX_REVENUE_CURRENCY;
        }
        // Only the length is checked, so " eur " becomes "EUR" while "EURO" falls back to USD.
        String normalized = currency.trim().toUpperCase(Locale.US);
        if (normalized.length() == 3) {
            return normalized;
        }
        return MAX_REVENUE_CURRENCY;
    }

    private static String resolveFacebookAdType(String adType) {
        String normalized = trimToNull(adType);
        if (normalized == null) {
            return null;
        }
        // Locale.US keeps the lowercasing independent of the device locale. "Reward" and
        // "REWARDED" both map to "rewarded_video", and an unlisted type gives null.
        switch (normalized.toLowerCase(Locale.US)) {
            case "interstitial":
                return "interstitial";
            case "banner":
                return "banner";
            case "rewarded":
            case "reward":
                return "rewarded_video";
            case "native":
                return "native";
            default:
                return null;
        }
    }

    private static String resolveCustomParam(String paramName, ForwardingEventContext context) {
        switch (paramName) {
            case "ad_platform":
                return APPLOVIN_PLATFORM;
            case "ad_source":
                return trimToNull(context.network);
            case "ad_unit_name":
                return trimToNull(context.adUnitId);
            case "ad_type":
                return trimToNull(context.adType);
            case "ad_format":
                return trimToNull(firstNotEmpty(context.format, context.adType));
            case "placement":
                return trimToNull(context.placement);
            case "max_placement":
                return trimToNull(context.maxPlacement);
            case "value":
                // Revenue is checked again here because resolveCustomEvent does not validate it.
                return isValidRevenue(context.revenue) ? Double.toString(context.revenue) : null;
            case "currency":
                // Never null, since resolveCurrency falls back to USD.
                return resolveCurrency(context.currency);
            case "revenue_precision":
                return trimToNull(context.revenuePrecision);
            case "precision":
                // Numeric fields always produce a string, so these keys are present whenever they
                // are listed, even when the field is 0.
                return Integer.toString(context.precision);
            case "network_placement":
                return trimToNull(context.networkPlacement);
            case "mid":
                return trimToNull(context.mid);
            case "show_id":
                // Unlike the other string fields, show_id is returned untrimmed. A blank value is
                // kept, and only null drops the key.
                return context.showId;
            case "waterfall_name":
                return trimToNull(context.waterfallName);
            case "waterfall_latency_ms":
                return Long.toString(context.waterfallLatencyMillis);
            case "request_latency_ms":
                return Long.toString(context.requestLatencyMillis);
            case "banner_refresh_sequence":
                return Integer.toString(context.bannerRefreshSequence);
            case "creative_id":
                return trimToNull(context.creativeId);
            case "dsp_name":
                return trimToNull(context.dspName);
            case "dsp_id":
                return trimToNull(context.dspId);
            default:
                return null;
        }
    }

    /**
     * The trimmed value is stored, not the original.
     */
    private static void putIfNotEmpty(HashMap<String, String> params, String key, String value) {
        String trimmed = trimToNull(value);
        if (trimmed != null) {
            params.put(key, trimmed);
        }
    }

    /**
     * Falls back only when primary is null or blank. The result is trimmed, or null when both are
     * blank.
     */
    private static String firstNotEmpty(String primary, String fallback) {
        String trimmed = trimToNull(primary);
        return trimmed != null ? trimmed : trimToNull(fallback);
    }

    /**
     * Whitespace-only input becomes null, the same as null input.
     */
    private static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
}
