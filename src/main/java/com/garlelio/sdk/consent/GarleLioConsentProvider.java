/*
 * Implements ConsentProvider on the Google UMP SDK. Each public entry point re-fetches the UMP
 * ConsentInformation for the given activity. Most then ask UMP to refresh it with default request
 * parameters, and either resolve straight away or show a consent or privacy options form first.
 * Every outcome reaches the caller through the ConsentCallback, posted with
 * ThreadUtil.runOnMainThread, carrying the mapped ConsentStatus and a JSON string of IAB TCF
 * values read from SharedPreferences. The consentInformation and currentStatus fields are shared
 * across calls: the last status seen is cached, and presentConsentFormIfRequired relies on a
 * refresh done by an earlier call.
 */
package com.garlelio.sdk.consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.infra.ThreadUtil;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import org.json.JSONObject;

/**
 * 基于 Google UMP SDK 的 Consent 提供商实现
 * 包装 ConsentInformation，实现 ConsentProvider
 */
public class GarleLioConsentProvider implements ConsentProvider {

    private static final String TAG = "GarleLioConsentProvider";

    /**
     * Replaced by every public entry point. The form helper reads it, and isConsentFormRequired
     * and canLoadAds use it, when non-null, instead of a fresh lookup.
     */
    private ConsentInformation consentInformation;
    /**
     * Last status mapped from UMP; it stays UNKNOWN until a UMP callback or the null guard writes
     * it.
     */
    private ConsentStatus currentStatus = ConsentStatus.UNKNOWN;

    /**
     * Refreshes consent info, then lets UMP show the consent form only when one is required; the
     * callback is resolved after that form flow ends.
     */
    @Override
    public void requestConsent(
            @NonNull Activity activity,
            @NonNull ConsentCallback callback
    ) {
        Logger.i(TAG, "requestConsent start");
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        ConsentRequestParameters params = buildParams();

        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    Logger.i(TAG, "UMP info updated, form available: " + consentInformation.isConsentFormAvailable());
                    loadAndShowFormIfRequired(activity, callback);
                },
                requestInfoError -> {
                    Logger.e(TAG, "UMP requestConsentInfoUpdate failed: " + requestInfoError.getErrorCode()
                            + " - " + requestInfoError.getMessage());
                    // A failed refresh is not reported as an error: the status UMP already holds
                    // is mapped and passed to onConsentResolved.
                    currentStatus = mapStatus(consentInformation.getConsentStatus());
                    ThreadUtil.runOnMainThread(() -> {
                        callback.onConsentResolved(currentStatus, buildConsentStringMeta(activity));
                    });
                }
        );
    }

    /**
     * Same refresh-then-form flow as requestConsent; only the log text differs, including the raw
     * UMP status logged on success.
     */
    @Override
    public void showConsentForm(
            @NonNull Activity activity,
            @NonNull ConsentCallback callback
    ) {
        Logger.i(TAG, "showConsentForm (first-time) start");
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        ConsentRequestParameters params = buildParams();

        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    Logger.i(TAG, "showConsentForm info updated, consentStatus="
                            + consentInformation.getConsentStatus()
                            + ", formAvailable=" + consentInformation.isConsentFormAvailable());
                    loadAndShowFormIfRequired(activity, callback);
                },
                requestInfoError -> {
                    Logger.e(TAG, "showConsentForm requestConsentInfoUpdate failed: "
                            + requestInfoError.getErrorCode() + " - " + requestInfoError.getMessage());
                    currentStatus = mapStatus(consentInformation.getConsentStatus());
                    ThreadUtil.runOnMainThread(() -> {
                        callback.onConsentResolved(currentStatus, buildConsentStringMeta(activity));
                    });
                }
        );
    }

    /**
     * Skips requestConsentInfoUpdate, so the decision to show a form rests on the state UMP holds
     * from an earlier refresh. Call requestConsent, showConsentForm or updateConsentInfo first.
     */
    @Override
    public void presentConsentFormIfRequired(
            @NonNull Activity activity,
            @NonNull ConsentCallback callback
    ) {
        Logger.i(TAG, "presentConsentFormIfRequired using refreshed info");
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        loadAndShowFormIfRequired(activity, callback);
    }

    /**
     * Refreshes consent info without showing any form and resolves with the new status. Unlike the
     * other refresh paths, a failed refresh goes to onConsentError.
     */
    @Override
    public void updateConsentInfo(
            @NonNull Activity activity,
            @NonNull ConsentCallback callback
    ) {
        Logger.i(TAG, "updateConsentInfo (no form) start");
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        ConsentRequestParameters params = buildParams();

        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    currentStatus = mapStatus(consentInformation.getConsentStatus());
                    Logger.i(TAG, "updateConsentInfo done, status=" + currentStatus.value
                            + ", formAvailable=" + consentInformation.isConsentFormAvailable()
                            + ", privacyOptions=" + consentInformation.getPrivacyOptionsRequirementStatus());
                    ThreadUtil.runOnMainThread(() -> {
                        callback.onConsentResolved(currentStatus, buildConsentStringMeta(activity));
                    });
                },
                requestInfoError -> {
                    notifyConsentError(callback, requestInfoError.getErrorCode(),
                            requestInfoError.getMessage(), "updateConsentInfo requestConsentInfoUpdate failed");
                }
        );
    }

    /**
     * Refreshes consent info, then shows the privacy options form without checking the requirement
     * status first. A failed refresh skips the form and resolves with the status UMP already
     * holds.
     */
    @Override
    public void showPrivacyOptionsForm(
            @NonNull Activity activity,
            @NonNull ConsentCallback callback
    ) {
        Logger.i(TAG, "showPrivacyOptionsForm (persistent) start");
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        ConsentRequestParameters params = buildParams();

        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    Logger.i(TAG, "showPrivacyOptionsForm info updated, privacyOptions="
                            + consentInformation.getPrivacyOptionsRequirementStatus());
                    UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
                        // A form error is only logged. The status is still re-read and resolved
                        // below, so the callback alone does not tell a failed form from a
                        // dismissed one.
                        if (formError != null) {
                            Logger.e(TAG, "UMP showPrivacyOptionsForm failed: "
                                    + formError.getErrorCode() + " - " + formError.getMessage());
                        }
                        currentStatus = mapStatus(consentInformation.getConsentStatus());
                        Logger.i(TAG, "UMP privacy options form completed, status="
                                + currentStatus.value);
                        ThreadUtil.runOnMainThread(() -> {
                            callback.onConsentResolved(currentStatus, buildConsentStringMeta(activity));
                        });
                    });
                },
                requestInfoError -> {
                    Logger.e(TAG, "showPrivacyOptionsForm requestConsentInfoUpdate failed: "
                            + requestInfoError.getErrorCode() + " - " + requestInfoError.getMessage());
                    currentStatus = mapStatus(consentInformation.getConsentStatus());
                    ThreadUtil.runOnMainThread(() -> {
                        callback.onConsentResolved(currentStatus, buildConsentStringMeta(activity));
                    });
                }
        );
    }

    /**
     * Shared tail of the consent-form paths: UMP decides whether a form is needed. The status is
     * read only after it finishes, so it reflects any choice the user made.
     */
    private void loadAndShowFormIfRequired(
            @NonNull Activity activity,
            @NonNull ConsentCallback callback
    ) {
        // Guard for missing consent information: resolve as UNKNOWN without calling UMP.
        if (consentInformation == null) {
            currentStatus = ConsentStatus.UNKNOWN;
            ThreadUtil.runOnMainThread(() -> {
                callback.onConsentResolved(currentStatus, buildConsentStringMeta(activity));
            });
            return;
        }

        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, loadAndShowError -> {
            // Load or show errors are only logged; the flow still resolves with the current
            // status.
            if (loadAndShowError != null) {
                Logger.e(TAG, "UMP loadAndShowConsentForm failed: " + loadAndShowError.getErrorCode()
                        + " - " + loadAndShowError.getMessage());
            }
            currentStatus = mapStatus(consentInformation.getConsentStatus());
            Logger.i(TAG, "UMP consent form completed, status=" + currentStatus.value);
            ThreadUtil.runOnMainThread(() -> {
                callback.onConsentResolved(currentStatus, buildConsentStringMeta(activity));
            });
        });
    }

    /**
     * Collects the IAB TCF keys from two SharedPreferences files into one JSON object of string
     * values. When both files hold a key, the package-named file is read second and its value
     * replaces the first. Returns an empty string when no key is found or anything throws.
     * Example: only IABTCF_gdprApplies stored as int 1 gives {"IABTCF_gdprApplies":"1"}.
     */
    public static String buildConsentStringMeta(@NonNull Context context) {
        try {
            JSONObject stringMap = new JSONObject();
            Context appContext = context.getApplicationContext();
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            appendTcfPrefs(stringMap, defaultPrefs);
            SharedPreferences packagePrefs = appContext.getSharedPreferences(
                    appContext.getPackageName() + "_preferences",
                    Context.MODE_PRIVATE
            );
            appendTcfPrefs(stringMap, packagePrefs);
            return stringMap.length() > 0 ? stringMap.toString() : "";
        } catch (Throwable t) {
            Logger.w(TAG, "Failed to build consent string meta", t);
            return "";
        }
    }

    /**
     * Copies up to seven fixed TCF keys, each only when present in prefs.
     */
    private static void appendTcfPrefs(
            @NonNull JSONObject json,
            @NonNull SharedPreferences prefs
    ) throws Exception {
        putIfPresent(json, prefs, "IABTCF_gdprApplies");
        putIfPresent(json, prefs, "IABTCF_TCString");
        putIfPresent(json, prefs, "IABTCF_AddtlConsent");
        putIfPresent(json, prefs, "IABTCF_PurposeConsents");
        putIfPresent(json, prefs, "IABTCF_PurposeLegitimateInterests");
        putIfPresent(json, prefs, "IABTCF_VendorConsents");
        putIfPresent(json, prefs, "IABTCF_VendorLegitimateInterests");
    }

    private static void putIfPresent(
            @NonNull JSONObject json,
            @NonNull SharedPreferences prefs,
            @NonNull String key
    ) throws Exception {
        if (!prefs.contains(key)) {
            return;
        }
        // Reads the value untyped through getAll(), so both int and String entries are accepted;
        // String.valueOf then turns either into text.
        Object value = prefs.getAll().get(key);
        if (value == null) {
            return;
        }
        json.put(key, String.valueOf(value));
    }

    /**
     * No options are set on the builder, so UMP uses its default request parameters.
     */
    private ConsentRequestParameters buildParams() {
        return new ConsentRequestParameters.Builder()
                .build();
    }

    /**
     * Reports a failure through onConsentError, using defaultMessage when UMP gave no message. For
     * example, code 5 with a null message logs and sends "updateConsentInfo
     * requestConsentInfoUpdate failed" as the message.
     */
    private static void notifyConsentError(
            @NonNull ConsentCallback callback,
            int errorCode,
            @Nullable String errorMessage,
            @NonNull String defaultMessage
    ) {
        String message = errorMessage != null ? errorMessage : defaultMessage;
        Logger.e(TAG, defaultMessage + ": " + errorCode + " - " + message);
        ThreadUtil.runOnMainThread(() -> {
            callback.onConsentError(errorCode, message);
        });
    }

    /**
     * Maps UMP's int status constants to the SDK enum; any unrecognised value falls through to
     * UNKNOWN.
     */
    private static ConsentStatus mapStatus(int status) {
        switch (status) {
            case ConsentInformation.ConsentStatus.OBTAINED:
                return ConsentStatus.OBTAINED;
            case ConsentInformation.ConsentStatus.REQUIRED:
                return ConsentStatus.REQUIRED;
            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                return ConsentStatus.NOT_REQUIRED;
            case ConsentInformation.ConsentStatus.UNKNOWN:
            default:
                return ConsentStatus.UNKNOWN;
        }
    }

    /**
     * Returns the cached status without refreshing it from UMP, so it is UNKNOWN until a consent
     * call completes.
     */
    @NonNull
    @Override
    public ConsentStatus getCurrentStatus() {
        return currentStatus;
    }

    /**
     * Treats the form as required when either the consent status or the privacy options
     * requirement status is REQUIRED, so an OBTAINED user with privacy options required still gets
     * true. Falls back to a fresh UMP lookup when nothing is cached yet, and returns false on any
     * throwable.
     */
    @Override
    public boolean isConsentFormRequired(@NonNull Activity activity) {
        try {
            ConsentInformation info = consentInformation != null
                    ? consentInformation
                    : UserMessagingPlatform.getConsentInformation(activity);
            boolean requiredByStatus = info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;
            boolean requiredByPrivacy = info.getPrivacyOptionsRequirementStatus()
                    == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
            boolean required = requiredByStatus || requiredByPrivacy;
            Logger.i(TAG, "isConsentFormRequired (Google UMP) = " + required
                    + " (consentStatus=" + info.getConsentStatus()
                    + ", privacyOptions=" + info.getPrivacyOptionsRequirementStatus() + ")");
            return required;
        } catch (Throwable t) {
            Logger.e(TAG, "isConsentFormRequired failed", t);
            return false;
        }
    }

    /**
     * Delegates to UMP canRequestAds on the cached or freshly looked-up consent information. Any
     * throwable yields false, so ads are not loaded when the check itself fails.
     */
    @Override
    public boolean canLoadAds(@NonNull Context context) {
        try {
            ConsentInformation info = consentInformation != null
                    ? consentInformation
                    : UserMessagingPlatform.getConsentInformation(context);
            boolean canLoads = info.canRequestAds();
            Logger.i(TAG, "canLoadAds (Google UMP) = " + canLoads
                    + " (consentStatus=" + info.getConsentStatus() + ")");
            return canLoads;
        } catch (Throwable t) {
            Logger.e(TAG, "canLoadAds failed", t);
            return false;
        }
    }
}
