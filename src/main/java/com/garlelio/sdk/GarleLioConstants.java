/*
 * Collects the shared strings and codes the SDK uses for ad types, show sources, preload triggers,
 * price precision, error codes, backend paths and analytics event names. Two helpers turn raw
 * codes into values: isRealPricePrecision classifies a precision level, and fillFailedReason maps
 * an error code to the reason label for a failed fill. The class only holds static members and
 * cannot be instantiated.
 */
package com.garlelio.sdk;

import com.calrivik.log.ebarton.BaseUrl;

public final class GarleLioConstants {

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private GarleLioConstants() {
    }

    public static final String SDK_VERSION = "1.2.0";

    public static final BaseUrl GA_BASE_URL = BaseUrl.INTERNATIONAL;
    public static final String GA_CLIENT_ID = "YOUR_GA_CLIENT_ID";
    public static final String GA_GAME_ID = "YOUR_GA_GAME_ID";
    public static final String GA_PROJECT_ID = "YOUR_GA_PROJECT_ID";

    public static final String SCHEMA_VERSION = "4.3";

    public static final String AD_TYPE_REWARD = "reward";
    public static final String AD_TYPE_INTERSTITIAL = "interstitial";
    public static final String AD_TYPE_NATIVE = "native";
    public static final String AD_TYPE_BANNER = "banner";
    public static final String AD_TYPE_MREC = "mrec";
    public static final String AD_TYPE_APP_OPEN = "app_open";

    /**
     * Labels for where a shown ad came from: fetched at show time, or taken from the preload
     * cache.
     */
    public static final String SHOW_SOURCE_REALTIME = "realtime";
    public static final String SHOW_SOURCE_PRELOAD_CACHE = "preload_cache";

    /**
     * Labels for the event that started a preload: init finishing, a show starting, failing or
     * ending, or a load failing.
     */
    public static final String PRELOAD_TRIGGER_INITED = "inited";
    public static final String PRELOAD_TRIGGER_SHOW_START = "show_start";
    public static final String PRELOAD_TRIGGER_SHOW_FAIL = "show_fail";
    public static final String PRELOAD_TRIGGER_SHOW_END = "show_end";
    public static final String PRELOAD_TRIGGER_LOAD_FAIL = "load_fail";

    /**
     * Only PRESET (2) and BIDDING (3) count as real prices; ECPM (1), UNDEFINED (0) and UNKNOWN
     * (-1) return false. The method refers to constants declared below it, which Java allows
     * inside method bodies.
     */
    public static boolean isRealPricePrecision(int precision) {
        return precision == PRECISION_PRESET || precision == PRECISION_BIDDING;
    }

    /**
     * Precision levels are ordered integers from -1 to 3, and isRealPricePrecision is the only
     * helper here that reads them.
     */
    public static final int PRECISION_UNKNOWN = -1;
    public static final int PRECISION_UNDEFINED = 0;
    public static final int PRECISION_ECPM = 1;
    public static final int PRECISION_PRESET = 2;
    public static final int PRECISION_BIDDING = 3;

    /**
     * The SDK's own failure codes are all negative, from -1 down to -17, and NO_FILL is the one
     * positive code. Because they are compile-time constants they can be used as switch labels, as
     * fillFailedReason does.
     */
    public static final int ERROR_CODE_NOT_INITIALIZED = -1;
    public static final int ERROR_CODE_THROTTLED = -11;
    public static final int ERROR_CODE_NO_STRATEGY = -10;
    public static final int ERROR_CODE_NO_READY_AD = -12;
    public static final int ERROR_CODE_TIMEOUT = -13;
    public static final int ERROR_CODE_SUPERSEDED = -14;
    public static final int ERROR_CODE_CONSENT_NOT_READY = -15;
    public static final int ERROR_CODE_AD_SHOWING = -16;
    public static final int ERROR_CODE_DAILY_DISPLAY_LIMIT = -17;
    public static final int ERROR_CODE_NO_FILL = 204;

    /**
     * Relative request paths, one for the event forwarding config and one for the ad strategy.
     */
    public static final String PATH_EVENT_FORWARDING_STRATEGY = "/v1/event-forwarding-config";
    public static final String PATH_AD_STRATEGY = "/v2/ad-strategy";

    public static final String EVENT_AD_REVENUE_FORWARD_FIRED = "ad_revenue_forward_fired";
    public static final String EVENT_AD_STRATEGY_UPDATED = "ad_strategy_updated";
    public static final String EVENT_AD_CONFIG_UPDATE_ERROR = "ad_config_update_error";
    public static final String EVENT_AD_SDK_INIT = "ad_sdk_init";
    public static final String EVENT_AD_SDK_INIT_ERROR = "ad_sdk_init_error";
    public static final String EVENT_AD_REQUESTED = "ad_requested";
    public static final String EVENT_AD_FILLED = "ad_filled";
    public static final String EVENT_AD_FILL_FAILED = "ad_fill_failed";
    public static final String EVENT_AD_IS_READY = "ad_is_ready";
    public static final String EVENT_AD_SHOWN = "ad_shown";
    public static final String EVENT_AD_CLICKED = "ad_clicked";
    public static final String EVENT_AD_CLOSED = "ad_closed";
    public static final String EVENT_AD_SHOW_FAILED = "ad_show_failed";
    public static final String EVENT_AD_REWARD_GRANTED = "ad_reward_granted";
    public static final String EVENT_AD_REVENUE = "ad_revenue";
    public static final String EVENT_CACHE_EVICTED = "cache_evicted";
    public static final String EVENT_CONSENT_RESOLVED = "consent_resolved";
    public static final String EVENT_CONSENT_CHANGED = "consent_changed";
    public static final String EVENT_IDENTITY_MERGE = "identity_merge";

    public static final String STRATEGY_SOURCE_DEFAULT = "default";

    /**
     * Only three codes get a specific label: 204 gives "no_fill", -11 gives "freq_cap" and -13
     * gives "timeout". Every other code falls to "other"; for example -10 (NO_STRATEGY) and -12
     * (NO_READY_AD) both return "other".
     */
    public static String fillFailedReason(int errorCode) {
        return switch (errorCode) {
            case ERROR_CODE_NO_FILL -> "no_fill";
            case ERROR_CODE_THROTTLED -> "freq_cap";
            case ERROR_CODE_TIMEOUT -> "timeout";
            default -> "other";
        };
    }
}
