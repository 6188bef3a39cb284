/*
 * A process-wide singleton that builds analytics events for ad lifecycle, consent, SDK init and
 * strategy updates, and sends them through IGASDK instances created in init. Each public track
 * method puts event-specific fields into a map and passes it to doTrack. doTrack waits for a
 * device id through ensureDeviceId, then doTrackInternal merges common fields (ids, consent,
 * config mode, optional strategy attribution, device and time data) with those extras into a
 * ParamsBuilder. Values stored by the setters are read when doTrackInternal runs, not when the
 * event is requested. AB exposure goes through a second instance with its own identifiers and none
 * of the common fields.
 */
package com.garlelio.sdk.ga;

import android.content.Context;

import com.garlelio.sdk.GarleLioConstants;
import com.garlelio.sdk.context.GarleLioContextManager;
import com.garlelio.sdk.device.DeviceInfo;
import com.garlelio.sdk.infra.AmountUtil;
import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.infra.ServerTimeClock;
import com.garlelio.sdk.strategy.AdConfigMode;
import com.garlelio.sdk.strategy.ExperimentAssignmentCache;
import com.garlelio.sdk.strategy.StrategyAttribution;
import com.garlelio.sdk.strategy.model.StrategyPackage;
import com.calrivik.log.GASDK2InnerFactory;
import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.calrivik.log.logapi.IGASDK;
import com.alritra.component.listener.UniqueIdListener;

import java.util.HashMap;
import java.util.Map;

public class GarlelioGAManager {
    private static final String TAG = "GarlelioGAManager";
    /**
     * Used only in the AB instance's configuration, together with AB_GAME_ID and AB_CLIENT_ID.
     */
    private static final String AB_PROJECT_ID = "20503";
    private static final String AB_CLIENT_ID = "AB_1.0.api.20503.adboxx.abtest_entry";
    /**
     * Key under which doTrackInternal appends the user registration timestamp, and only when the
     * context manager returns one.
     */
    private static final String USER_REGISTER_TIMESTAMP_FIELD = "sdk_user_register_ts";
    private static final String AB_GAME_ID = "20503";
    private static final String AB_EXPOSURE_EVENT = "ab_test_sdk_report_expose";
    private static final String DEFAULT_CURRENCY = "USD";
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to obtain it.
     */
    private static final GarlelioGAManager INSTANCE = new GarlelioGAManager();

    /**
     * Main instance for every event built by doTrackInternal; it stays null until init succeeds,
     * and doTrack drops events while it is null.
     */
    private IGASDK gasdk;
    /**
     * Second instance, used only by trackAbExposure.
     */
    private IGASDK abTestGasdk;
    /**
     * Set in init before the SDK instances are built, so whenever gasdk is non-null this is
     * non-null too; doTrackInternal reads it only as the package-name fallback.
     */
    private Context mContext;
    /**
     * Volatile because the device-id listener writes it from its callback, while ensureDeviceId
     * and buildGarlelioUid read it from the caller's thread.
     */
    private volatile String deviceId;
    /**
     * Defaults to RELEASE until init runs; its wireValue goes out with every event as
     * sdk_ad_config_mode.
     */
    private volatile AdConfigMode configMode = AdConfigMode.RELEASE;
    private ServerTimeClock serverTimeClock;
    private DeviceInfo garlelioDeviceInfo;
    private StrategyPackage strategy;
    /**
     * Sent on every event as sdk_consent_status, as an empty string while null.
     */
    private String consentStatus;
    /**
     * Sent on every event as sdk_consent_source, and also the default source for the one-argument
     * consent overloads.
     */
    private volatile String consentSource;

    private GarlelioGAManager() {
    }

    public static GarlelioGAManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AdConfigMode configMode) {
        // Assigned before the try block, so the mode is kept even when SDK setup throws.
        this.configMode = configMode;
        try {
            this.mContext = context;
            // The builders get the application context rather than the caller's context.
            GAConfiguration configuration = new GAConfiguration.Builder()
                    .withContext(context.getApplicationContext())
                    .withProjectId("20691")
                    .withGameId("20691")
                    .withClientId("Android_5.0_tyGuest,tyAccount.alipay.0-hall20691.garlelio.adboxpt")
                    .withBaseUrl(GarleLioConstants.GA_BASE_URL)
                    .build();
            this.gasdk = GASDK2InnerFactory.createGASDK(configuration);
            // Privacy agreement is signalled right after creation, before any event is tracked on
            // this instance.
            this.gasdk.userAgreePrivacy();

            GAConfiguration abTestConfiguration = new GAConfiguration.Builder()
                    .withContext(context.getApplicationContext())
                    .withProjectId(AB_PROJECT_ID)
                    .withGameId(AB_GAME_ID)
                    .withClientId(AB_CLIENT_ID)
                    .withBaseUrl(GarleLioConstants.GA_BASE_URL)
                    .build();
            this.abTestGasdk = GASDK2InnerFactory.createGASDK(abTestConfiguration);
            // The AB instance gets the same privacy call, since it is built separately.
            this.abTestGasdk.userAgreePrivacy();

            // The no-op callback only starts the device-id lookup early, so later events and
            // buildGarlelioUid can find the id already cached.
            ensureDeviceId(deviceId -> {
            });
            Logger.i(TAG, "GA SDK initialized internally");
        } catch (Exception e) {
            // Any failure is only logged. gasdk or abTestGasdk may then stay null, so later events
            // are dropped or the AB exposure returns false.
            Logger.e(TAG, "Failed to initialize GA SDK", e);
        }
    }

    public void syncUserIdToGaSdk() {
        // Does nothing before init. Only the main instance gets the id here; the AB instance gets
        // a user id on each trackAbExposure call.
        if (gasdk == null) return;
        String uid = GarleLioContextManager.getInstance().getUserId();
        // A null or empty id becomes "0". Whitespace passes through unchanged, unlike
        // trackAbExposure, which trims.
        gasdk.setUserId((uid == null || uid.isEmpty()) ? "0" : uid);
    }

    public boolean trackAbExposure(String userId, Map<String, String> params) {
        // The return value is false only when the AB instance is missing; otherwise it is true
        // once the event is handed over, whatever happens to its delivery.
        if (abTestGasdk == null) {
            Logger.w(TAG, "AB exposure skipped: GA SDK is not initialized");
            return false;
        }
        ParamsBuilder pb = ParamsBuilder.newInstance();
        pb.append(params);
        // A null, empty or blank id such as "  " becomes "0". The id is set on the shared AB
        // instance before every exposure.
        abTestGasdk.setUserId((userId == null || userId.trim().isEmpty()) ? "0" : userId);
        // Sent with the caller's params only, without waiting for a device id and without the
        // common fields that doTrackInternal adds.
        abTestGasdk.track(EventType.TRACK, AB_EXPOSURE_EVENT, pb);
        return true;
    }

    public void ensureDeviceId(DeviceIdCallback callback) {
        // Read once into a local, so the check and the callback see the same value even if the
        // listener writes the field meanwhile.
        String cached = deviceId;
        if (cached != null && !cached.isEmpty()) {
            // With a cached id the callback runs synchronously on the caller's thread.
            callback.onDeviceId(cached);
            return;
        }
        // Without a cached id, each call issues its own lookup, so concurrent first calls each
        // register a listener; the callback runs whenever that listener reports.
        com.alritra.component.device.DeviceInfo.getInstance().getDeviceId(new UniqueIdListener() {
            @Override
            public void onGAID(boolean valid, String gaid) {
            }

            @Override
            public void onDeviceId(String id) {
                // The id is cached as delivered. A null or empty id is not treated as cached, so
                // the next call looks it up again.
                deviceId = id;
                callback.onDeviceId(id);
            }

            @Override
            public void onOAIDAvalid(boolean valid, String oaid, String source, String vendor) {
            }
        });
    }

    /**
     * Null until the first lookup has reported an id.
     */
    public String getCachedDeviceId() {
        return deviceId;
    }

    /**
     * The setters below only store their values; each later event reads them when it is built.
     */
    public void setServerTimeClock(ServerTimeClock clock) {
        this.serverTimeClock = clock;
    }

    public void setGarlelioDeviceInfo(DeviceInfo deviceInfo) {
        this.garlelioDeviceInfo = deviceInfo;
    }

    public void setStrategy(StrategyPackage strategy) {
        this.strategy = strategy;
    }

    public void setConsentStatus(String consentStatus) {
        this.consentStatus = consentStatus;
    }

    public void setConsentSource(String consentSource) {
        this.consentSource = consentSource;
    }

    // ========== Client Events ==========

    public void trackAdSdkInit(long initCost, String mediationPlatform,
                               String sid, long ram, String webviewVersion, String playServiceVersion) {
        // Sent without strategy fields. Null mediation platform and sid are left out, and null
        // versions become empty strings.
        Map<String, Object> p = new HashMap<>();
        p.put("sdk_init_cost", initCost);
        if (mediationPlatform != null) {
            p.put("sdk_mediation_platform", mediationPlatform);
        }
        if (sid != null) p.put("sdk_sid", sid);
        // A RAM value of zero or less becomes an empty string, so for example 0 is sent as "".
        p.put("sdk_ram", ram > 0 ? String.valueOf(ram) : "");
        p.put("sdk_webview_version", webviewVersion != null ? webviewVersion : "");
        p.put("sdk_play_service_version", playServiceVersion != null ? playServiceVersion : "");
        doTrack("ad_sdk_init", false, p);
    }

    public void trackAdSdkInitError(int errorCode, String errorMessage,
                                    String mediationPlatform, long initCost) {
        Map<String, Object> p = new HashMap<>();
        // The code is sent as a string. A null message stays in the map but is skipped by
        // doTrackInternal, which drops null values.
        p.put("sdk_error_code", String.valueOf(errorCode));
        p.put("sdk_error_message", errorMessage);
        if (mediationPlatform != null) {
            p.put("sdk_mediation_platform", mediationPlatform);
        }
        p.put("sdk_init_cost", initCost);
        doTrack("ad_sdk_init_error", false, p);
    }

    public void trackIdentityMerge() {
        // Null extras are allowed; the event then carries only the common fields.
        doTrack("identity_merge", false, null);
    }

    public void trackConsentResolved(String consentStringMeta) {
        // Falls back to the stored consentSource, which may be null.
        trackConsentResolved(consentStringMeta, this.consentSource);
    }

    public void trackConsentResolved(String consentStringMeta, String consentSource) {
        Map<String, Object> p = new HashMap<>();
        // A null meta is sent as an empty string. A null source leaves the key out of the extras,
        // though the common sdk_consent_source field from the stored value is still appended.
        p.put("sdk_consent_string_meta", consentStringMeta != null ? consentStringMeta : "");
        if (consentSource != null) {
            p.put("sdk_consent_source", consentSource);
        }
        doTrack("consent_resolved", false, p);
    }

    public void trackConsentChanged(String consentStringMeta) {
        trackConsentChanged(consentStringMeta, this.consentSource);
    }

    public void trackConsentChanged(String consentStringMeta, String consentSource) {
        Map<String, Object> p = new HashMap<>();
        // Same field rules as consent_resolved, under a different event name.
        p.put("sdk_consent_string_meta", consentStringMeta != null ? consentStringMeta : "");
        if (consentSource != null) {
            p.put("sdk_consent_source", consentSource);
        }
        doTrack("consent_changed", false, p);
    }

    public void trackAdConfigUpdateError(String errorCode, String errorMessage) {
        Map<String, Object> p = new HashMap<>();
        // Null code or message values are dropped later by doTrackInternal.
        p.put("sdk_error_code", errorCode);
        p.put("sdk_error_message", errorMessage);
        doTrack("ad_config_update_error", false, p);
    }

    public void trackAdStrategyUpdated(String userId, StrategyPackage strategy,
                                       StrategyPackage previousStrategy,
                                       long fetchCostMs, boolean changed) {
        // Attribution of the new and previous strategies. The common strategy fields that
        // doTrackInternal adds come from the strategy last given to setStrategy, which can differ
        // from this argument.
        StrategyAttribution attribution = StrategyAttribution.fromStrategy(strategy);
        StrategyAttribution previousAttribution = StrategyAttribution.fromStrategy(previousStrategy);
        Map<String, Object> p;
        if (attribution != null) {
            // With no attribution, the event carries only the fields added below.
            p = attribution.toStrategyEventParams();
        } else {
            p = new HashMap<>();
        }
        p.put("user_id", userId);
        // Negative costs are clamped, so for example -5 becomes 0.
        p.put("sdk_strategy_fetch_cost", Math.max(0, fetchCostMs));
        p.put("sdk_strategy_changed", changed);
        p.put("sdk_schema_version", "4.3");
        // The previous sid and version are added only when they are non-empty, so a first fetch
        // with no previous strategy omits both.
        if (previousAttribution != null
                && previousAttribution.sid != null && !previousAttribution.sid.isEmpty()) {
            p.put("sdk_previous_sid", previousAttribution.sid);
        }
        if (previousAttribution != null
                && previousAttribution.strategyVersion != null
                && !previousAttribution.strategyVersion.isEmpty()) {
            p.put("sdk_previous_strategy_version", previousAttribution.strategyVersion);
        }
        // Because this event tracks with strategy, any experiment keys in the attribution map are
        // dropped and replaced by the current cache snapshot.
        doTrack("ad_strategy_updated", true, p);
    }

    // ========== Ad Events ==========

    public void trackAdRequested(Map<String, Object> baseParams, String requestId) {
        // Copies baseParams, so the caller's map is never changed; a null baseParams fails in the
        // HashMap copy constructor.
        Map<String, Object> p = new HashMap<>(baseParams);
        p.put("sdk_ad_request_id", requestId);
        // No show has happened yet, so the show id is sent empty.
        p.put("sdk_ad_show_id", "");
        p.put("lib_type", "android");
        doTrack("ad_requested", true, p);
    }

    public void trackAdFilled(Map<String, Object> baseParams, String requestId,
                              long duration, String secondaryNetwork,
                              String creativeId, String reviewCreativeId,
                              String networkPlacement, String maxPlacement,
                              double revenue, double precision, String currency) {
        Map<String, Object> p = new HashMap<>(baseParams);
        p.put("sdk_ad_request_id", requestId);
        p.put("sdk_ad_show_id", "");
        p.put("sdk_duration", duration);
        p.put("sdk_secondary_network", secondaryNetwork != null ? secondaryNetwork : "");
        p.put("sdk_creative_id", creativeId != null ? creativeId : "");
        // Null review creative id and placements become empty strings, and they overwrite any of
        // those keys in baseParams.
        appendCreativePlacementParams(p, reviewCreativeId, networkPlacement, maxPlacement);
        p.put("sdk_estimated_ecpm", estimatedEcpmFromRevenue(revenue));
        // The precision is truncated and kept only in 0..3; see formatPrecision.
        p.put("sdk_precision", formatPrecision(precision));
        p.put("sdk_currency", normalizeCurrency(currency));
        doTrack("ad_filled", true, p);
    }

    public void trackAdFillFailed(Map<String, Object> baseParams,
                                  String requestId, int errorCode, String errorMessage,
                                  long duration,
                                  int sdkError, String sdkErrorMessage) {
        Map<String, Object> p = new HashMap<>(baseParams);
        p.put("sdk_ad_request_id", requestId);
        p.put("sdk_ad_show_id", "");
        // The numeric code is turned into a reason through GarleLioConstants.fillFailedReason,
        // while the raw network code is kept below.
        p.put("sdk_error_code", GarleLioConstants.fillFailedReason(errorCode));
        p.put("sdk_error_message", errorMessage);
        p.put("sdk_duration", duration);
        p.put("sdk_network_error_code", String.valueOf(sdkError));
        // Network and secondary fields both carry the same sdkError value and message.
        p.put("sdk_secondary_error_code", String.valueOf(sdkError));
        if (sdkErrorMessage != null) {
            p.put("sdk_network_error_message", sdkErrorMessage);
            p.put("sdk_secondary_error_message", sdkErrorMessage);
        }
        doTrack("ad_fill_failed", true, p);
    }

    public void trackAdIsReady(Map<String, Object> baseParams,
                               boolean isReady, String requestId,
                               String notReadyReason, double estimatedRevenue) {
        Map<String, Object> p = new HashMap<>(baseParams);
        p.put("sdk_ready_status", isReady ? "ready" : "not_ready");
        // A null request id becomes an empty string here, unlike the other ad events, where a null
        // id is dropped.
        p.put("sdk_ad_request_id", requestId != null ? requestId : "");
        p.put("sdk_ad_show_id", "");
        p.put("sdk_estimated_ecpm", estimatedEcpmFromRevenue(estimatedRevenue));
        // The reason is sent only for a not-ready result with a non-null reason.
        if (!isReady && notReadyReason != null) {
            p.put("sdk_not_ready_reason", notReadyReason);
        }
        doTrack("ad_is_ready", true, p);
    }

    public void trackAdShown(Map<String, Object> baseParams,
                             String adShowId,
                             String reviewCreativeId,
                             String networkPlacement, String maxPlacement) {
        Map<String, Object> p = new HashMap<>(baseParams);
        p.put("sdk_ad_show_id", adShowId);
        appendCreativePlacementParams(p, reviewCreativeId, networkPlacement, maxPlacement);
        // The show source and eCPM are derived only when baseParams lacks them; values from the
        // caller win.
        ensureShowSource(p);
        ensureEstimatedEcpm(p);
        doTrack("ad_shown", true, p);
    }

    public void trackAdShowFailed(Map<String, Object> baseParams,
                                  String adShowId, int errorCode, String errorMessage,
                                  int sdkError, String sdkErrorMessage) {
        Map<String, Object> p = new HashMap<>(baseParams);
        p.put("sdk_ad_show_id", adShowId);
        ensureShowSource(p);
        ensureEstimatedEcpm(p);
        // Unlike trackAdFillFailed, the code is sent as a plain number string, not mapped to a
        // reason.
        p.put("sdk_error_code", String.valueOf(errorCode));
        p.put("sdk_error_message", errorMessage);
        p.put("sdk_secondary_error_code", String.valueOf(sdkError));
        if (sdkErrorMessage != null) {
            p.put("sdk_secondary_error_message", sdkErrorMessage);
        }
        doTrack("ad_show_failed", true, p);
    }

    public void trackAdRevenue(Map<String, Object> baseParams,
                               String adShowId, double revenue, String currency,
                               double precision, String secondaryNetwork, String creativeId,
                               String reviewCreativeId,
                               String networkPlacement, String maxPlacement) {
        // Parameter building is in a package-visible static helper, so the field rules can be used
        // without an instance.
        doTrack("ad_revenue", true, buildAdRevenueParams(baseParams, adShowId, revenue,
                currency, precision, secondaryNetwork, creativeId, reviewCreativeId,
                networkPlacement, maxPlacement));
    }

    public void trackAdRevenueForwardFired(String target, String eventId, String eventName,
                                           String forwardApi, String status,
                                           String forwardVersion,
                                           String adShowId, double revenue,
                                           String adType, int fieldCount) {
        doTrack("ad_revenue_forward_fired", true,
                buildAdRevenueForwardFiredParams(target, eventId, eventName, forwardApi, status,
                        forwardVersion, adShowId, revenue, adType, fieldCount));
    }

    static Map<String, Object> buildAdRevenueForwardFiredParams(String target, String eventId,
                                                                String eventName,
                                                                String forwardApi, String status,
                                                                String forwardVersion,
                                                                String adShowId, double revenue,
                                                                String adType, int fieldCount) {
        Map<String, Object> p = new HashMap<>();
        p.put("sdk_target", target);
        // The event id is left out when it is null or empty, while a null event name or version
        // becomes an empty string.
        if (eventId != null && !eventId.isEmpty()) {
            p.put("sdk_event_id", eventId);
        }
        p.put("sdk_event_name", eventName != null ? eventName : "");
        p.put("sdk_forward_api", forwardApi);
        p.put("sdk_status", status);
        p.put("sdk_revenue_forward_version", forwardVersion != null ? forwardVersion : "");
        p.put("sdk_ad_show_id", adShowId);
        // A negative revenue goes through AmountUtil.nonNegative, and a negative field count is
        // clamped to 0, so -2 becomes 0.
        p.put("sdk_revenue", AmountUtil.nonNegative(revenue));
        p.put("sdk_ad_type", adType);
        p.put("sdk_field_count", Math.max(0, fieldCount));
        return p;
    }

    static Map<String, Object> buildAdRevenueParams(Map<String, Object> baseParams,
                                                    String adShowId, double revenue, String currency,
                                                    double precision, String secondaryNetwork,
                                                    String creativeId, String reviewCreativeId,
                                                    String networkPlacement, String maxPlacement) {
        // Copy of baseParams; the caller's map is not changed.
        Map<String, Object> p = new HashMap<>(baseParams);
        p.put("sdk_ad_show_id", adShowId);
        p.put("sdk_revenue", AmountUtil.nonNegative(revenue));
        p.put("sdk_currency", normalizeCurrency(currency));
        p.put("sdk_precision", formatPrecision(precision));
        // This stage is always "estimated" for events built here.
        p.put("sdk_revenue_stage", "estimated");
        // The secondary network is left out when null, while trackAdFilled sends an empty string
        // instead.
        if (secondaryNetwork != null) {
            p.put("sdk_secondary_network", secondaryNetwork);
        }
        p.put("sdk_creative_id", creativeId != null ? creativeId : "");
        appendCreativePlacementParams(p, reviewCreativeId, networkPlacement, maxPlacement);
        // Prefers the network placement. A null or empty network placement with max placement "m1"
        // gives "m1", and both null give "".
        p.put("sdk_placement", firstNonEmpty(networkPlacement, maxPlacement));
        // eCPM is derived from the same revenue value, through AmountUtil.revenueToEcpm.
        p.put("sdk_estimated_ecpm", estimatedEcpmFromRevenue(revenue));
        return p;
    }

    public void trackAdClicked(Map<String, Object> baseParams,
                               String adShowId,
                               String reviewCreativeId,
                               String networkPlacement, String maxPlacement) {
        Map<String, Object> p = new HashMap<>(baseParams);
        p.put("sdk_ad_show_id", adShowId);
        appendCreativePlacementParams(p, reviewCreativeId, networkPlacement, maxPlacement);
        doTrack("ad_clicked", true, p);
    }

    static void appendCreativePlacementParams(Map<String, Object> params,
                                              String reviewCreativeId,
                                              String networkPlacement,
                                              String maxPlacement) {
        // All three keys are always written, with an empty string for null, so they replace any
        // same keys from baseParams.
        params.put("sdk_ad_review_creative_id", reviewCreativeId != null ? reviewCreativeId : "");
        params.put("sdk_network_placement", networkPlacement != null ? networkPlacement : "");
        params.put("sdk_max_placement", maxPlacement != null ? maxPlacement : "");
    }

    public void trackAdRewardGranted(Map<String, Object> baseParams,
                                     String adShowId, String rewardType, int rewardAmount) {
        Map<String, Object> p = new HashMap<>(baseParams);
        p.put("sdk_ad_show_id", adShowId);
        // The label is sent only when it is non-empty, and the amount only when it is positive, so
        // an amount of 0 is omitted.
        if (rewardType != null && !rewardType.isEmpty()) {
            p.put("sdk_reward_label", rewardType);
        }
        if (rewardAmount > 0) {
            p.put("sdk_reward_amount", rewardAmount);
        }
        doTrack("ad_reward_granted", true, p);
    }

    public void trackAdClosed(Map<String, Object> baseParams,
                              String adShowId, long duration) {
        Map<String, Object> p = new HashMap<>(baseParams);
        p.put("sdk_ad_show_id", adShowId);
        p.put("sdk_duration", duration);
        doTrack("ad_closed", true, p);
    }

    public void trackCacheEvicted(String adUnitId, String adType, String evictReason) {
        // Delegates with no mid or pid, so both keys are left out.
        trackCacheEvicted(adUnitId, adType, evictReason, null, null);
    }

    public void trackCacheEvicted(String adUnitId, String adType, String evictReason,
                                  String mid, String pid) {
        // Built without baseParams. A null reason stays in the map but is dropped when the event
        // is built.
        Map<String, Object> p = new HashMap<>();
        if (adUnitId != null) p.put("sdk_ad_unit_id", adUnitId);
        if (adType != null) p.put("sdk_ad_type", adType);
        if (mid != null) p.put("sdk_mid", mid);
        if (pid != null) p.put("sdk_pid", pid);
        p.put("sdk_evict_reason", evictReason);
        doTrack("cache_evicted", true, p);
    }

    // ========== Internal ==========

    private void doTrack(String eventName, boolean withStrategy, Map<String, Object> extraParams) {
        // The null check comes before the device-id wait, so events tracked before init are lost
        // rather than queued.
        if (gasdk == null) {
            Logger.w(TAG, "GA SDK not set, event dropped: " + eventName);
            return;
        }
        // The callback ignores its id argument; buildGarlelioUid reads the cached field. This may
        // run at once or later on the listener's thread.
        ensureDeviceId(gaId -> doTrackInternal(eventName, withStrategy, extraParams));
    }

    private void doTrackInternal(String eventName, boolean withStrategy, Map<String, Object> extraParams) {
        // Checked again because this can run later from the device-id callback.
        if (gasdk == null) return;
        ParamsBuilder pb = ParamsBuilder.newInstance();

        // appendIfNotNull omits null or empty values, while appendAlways sends an empty string so
        // the key is always present.
        appendIfNotNull(pb, "sdk_anonymous_id",
                GarleLioContextManager.getInstance().getAnonymousId());
        appendAlways(pb, "sdk_garlelio_uid", buildGarlelioUid());
        appendAlways(pb, "sdk_proj_project_id", projectIdForEvent());
        pb.append("sdk_bundle_id", "");
        // Uses the package name from the stored device info when it is set, otherwise the
        // context's package name.
        appendIfNotNull(pb, "sdk_package_name",
                garlelioDeviceInfo != null ? garlelioDeviceInfo.packageName : mContext.getPackageName());
        appendAlways(pb, "sdk_consent_status", consentStatus);
        appendAlways(pb, "sdk_consent_source", consentSource);
        appendAlways(pb, "sdk_ad_config_mode", configMode.wireValue());

        // Strategy fields come from the stored strategy field, not from any strategy passed to the
        // track method.
        if (withStrategy) {
            appendIfNotNull(pb, "sdk_ad_session_id",
                    GarleLioContextManager.getInstance().getAdSessionId());
            StrategyAttribution attribution = StrategyAttribution.fromStrategy(strategy);
            appendAlways(pb, "sdk_sid", attribution != null ? attribution.sid : null);
            appendAlways(pb, "sdk_strategy_source", attribution != null ? attribution.source : null);
            appendAlways(pb, "sdk_strategy_version", attribution != null ? attribution.strategyVersion : null);
            appendAlways(pb, "sdk_ad_config_version", attribution != null ? attribution.adConfigVersion : null);
            appendAlways(pb, "sdk_segment", attribution != null ? attribution.segment : null);
        }

        // The version is appended in both branches, and the install timestamp only when it is
        // positive.
        if (garlelioDeviceInfo != null) {
            appendIfNotNull(pb, "sdk_app_version", garlelioDeviceInfo.appVersion);
            pb.append("sdk_c_tdk_version", "1.2.0");
            if (garlelioDeviceInfo.installTs > 0) {
                pb.append("sdk_install_ts", String.valueOf(garlelioDeviceInfo.installTs));
            }
        } else {
            pb.append("sdk_c_tdk_version", "1.2.0");
        }

        // This is -1 when no clock has been set.
        pb.append("sdk_server_ingest_ts", String.valueOf(correctedServerTimeMs()));
        pb.append("sdk_schema_version", "4.3");

        // Extras are appended after the common fields. Null values are skipped, and the rest go
        // through String.valueOf, so a Long 1200 becomes "1200" and a Boolean true becomes "true".
        if (extraParams != null) {
            for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                if (entry.getValue() != null
                        && !(withStrategy && isExperimentField(entry.getKey()))) {
                    pb.append(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        if (withStrategy) {
            ExperimentAssignmentCache.Snapshot experiment = currentExperimentAssignment();
            appendAlways(pb, "sdk_experiment_id", experiment.experimentId);
            appendAlways(pb, "sdk_variant", experiment.variant);
        }

        Long userRegisterTimestamp = GarleLioContextManager.getInstance().getUserRegisterTimestamp();
        if (userRegisterTimestamp != null) {
            pb.append(USER_REGISTER_TIMESTAMP_FIELD, String.valueOf(userRegisterTimestamp));
        }

        // Uses the two-argument track overload, while the AB exposure passes EventType.TRACK
        // explicitly.
        gasdk.track(eventName, pb);
        Logger.d(TAG, "Tracked: " + eventName);
    }

    /**
     * Package-visible static access to the current experiment snapshot, read on every event
     * tracked with strategy.
     */
    static ExperimentAssignmentCache.Snapshot currentExperimentAssignment() {
        return ExperimentAssignmentCache.getInstance().current();
    }

    private static boolean isExperimentField(String key) {
        return "sdk_experiment_id".equals(key) || "sdk_variant".equals(key);
    }

    private long correctedServerTimeMs() {
        // Returns the clock's own time when one is set; callers send the -1 sentinel otherwise.
        if (serverTimeClock != null) {
            return serverTimeClock.now();
        }
        return -1;
    }

    private void appendIfNotNull(ParamsBuilder pb, String key, String value) {
        // Both null and empty values are skipped, so the key is absent rather than blank.
        if (value != null && !value.isEmpty()) pb.append(key, value);
    }

    private void appendAlways(ParamsBuilder pb, String key, String value) {
        pb.append(key, value == null ? "" : value);
    }

    private static String estimatedEcpmFromRevenue(double revenue) {
        return AmountUtil.revenueToEcpm(revenue);
    }

    private static String formatPrecision(double precision) {
        // The cast truncates toward zero, so 2.9 gives "2", -0.5 gives "0", 4.0 gives "" and NaN
        // casts to 0, giving "0".
        int value = (int) precision;
        if (value < 0 || value > 3) {
            return "";
        }
        return String.valueOf(value);
    }

    private static String normalizeCurrency(String currency) {
        // A null or blank currency becomes USD. Any other value is returned as given, not trimmed
        // or upper-cased, so " eur" stays " eur".
        if (currency == null || currency.trim().isEmpty()) {
            return DEFAULT_CURRENCY;
        }
        return currency;
    }

    private static String firstNonEmpty(String first, String second) {
        if (first != null && !first.isEmpty()) {
            return first;
        }
        // Returns the first value only when it is non-empty; otherwise the second, or "" when that
        // is null.
        return second != null ? second : "";
    }

    private static void ensureShowSource(Map<String, Object> p) {
        // A caller-supplied source is kept, so only events without one are classified.
        if (p.containsKey("sdk_show_source")) {
            return;
        }
        Object requestId = p.get("sdk_ad_request_id");
        // A request id such as "preload_abc" gives preload_cache, while a missing or non-string id
        // gives realtime.
        boolean preload = requestId instanceof String
                && ((String) requestId).startsWith("preload_");
        p.put("sdk_show_source", preload
                ? "preload_cache"
                : "realtime");
    }

    private static void ensureEstimatedEcpm(Map<String, Object> p) {
        // A key that is present but holds null also counts as present, so nothing is added and
        // doTrackInternal then drops that null.
        if (p.containsKey("sdk_estimated_ecpm")) {
            return;
        }
        p.put("sdk_estimated_ecpm", estimatedEcpmFromRevenue(0));
    }

    private String buildGarlelioUid() {
        String projectId = projectIdForEvent();
        GarleLioContextManager context = GarleLioContextManager.getInstance();
        String userId = context.getUserId();
        String anonymousId = context.getAnonymousId();
        // The user id takes precedence, and the anonymous id is used when the user id is null or
        // empty.
        String uidPrefix = (userId == null || userId.isEmpty()) ? anonymousId : userId;

        if (uidPrefix == null || uidPrefix.isEmpty() || projectId == null || projectId.isEmpty()) {
            // A null result is sent as an empty sdk_garlelio_uid through appendAlways.
            return null;
        }

        // For user "u1", project "p9" and device "d7" the uid is "u1-p9-android-d7"; with no
        // device id yet it is "u1-p9-android-".
        String base = uidPrefix + "-" + projectId + "-android";
        if (deviceId != null && !deviceId.isEmpty()) {
            return base + "-" + deviceId;
        }
        return base + "-";
    }

    private String projectIdForEvent() {
        // Precedence is the context's project id, then the stored strategy's, then the same fixed
        // id configured for the main instance in init.
        String contextProjectId = GarleLioContextManager.getInstance().getProjectId();
        if (contextProjectId != null && !contextProjectId.isEmpty()) {
            return contextProjectId;
        }
        String strategyProjectId = strategy != null ? strategy.projectId() : null;
        if (strategyProjectId != null && !strategyProjectId.isEmpty()) {
            return strategyProjectId;
        }
        return "20691";
    }

    /**
     * Receives the device id, either synchronously from the cache or later from the lookup
     * listener.
     */
    public interface DeviceIdCallback {
        void onDeviceId(String deviceId);
    }
}
