package com.garlelio.sdk.consent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Consent form callback that exposes consent string meta (e.g. TCF strings).
 */
public interface ConsentFormCallback {
    /**
     * consentStringMeta may be null or "" when no TCF data was stored.
     */
    void onConsentFormDismissed(@NonNull ConsentStatus status, @Nullable String consentStringMeta);
}
