// Stand-in for Google UMP's consent information (a consent service, not served here); see
// UserMessagingPlatform for the region it answers as. The status is kept in the app's preferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps consent status in preferences, set on each update from a system property instead of UMP's
 * server lookup.
 */
final class StandInConsentInformation implements ConsentInformation {
    private static final String KEY_STATUS = "consent_status";
    private static final String KEY_CONSENTED = "consented";

    private final SharedPreferences prefs;

    StandInConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("standin_ump", Context.MODE_PRIVATE);
    }

    private static boolean regionRequiresConsent() {
        return Boolean.getBoolean("standin.ump.consentRequired");
    }

    /**
     * Ignores activity and parameters and never calls onFailure, unlike UMP, which reports errors
     * there.
     */
    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        int status = !regionRequiresConsent() ? ConsentStatus.NOT_REQUIRED
                : prefs.getBoolean(KEY_CONSENTED, false) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
        prefs.edit().putInt(KEY_STATUS, status).apply();
        UserMessagingPlatform.post(onSuccess::onConsentInfoUpdateSuccess);
    }

    void recordConsent() {
        prefs.edit().putBoolean(KEY_CONSENTED, true).putInt(KEY_STATUS, ConsentStatus.OBTAINED).apply();
    }

    @Override
    public int getConsentStatus() {
        return prefs.getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
    }

    @Override
    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
    }

    @Override
    public boolean isConsentFormAvailable() {
        return regionRequiresConsent();
    }

    @Override
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        if (getConsentStatus() == ConsentStatus.UNKNOWN) {
            return PrivacyOptionsRequirementStatus.UNKNOWN;
        }
        return regionRequiresConsent() ? PrivacyOptionsRequirementStatus.REQUIRED
                : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }
}
