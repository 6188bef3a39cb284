// Stand-in for AppLovin MAX's SDK configuration (an ad service, not served here): the user's
// geography is unknown until initialize and outside GDPR after it; the country is the device's.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    public enum ConsentFlowUserGeography { UNKNOWN, GDPR, OTHER }

    public enum ConsentDialogState { UNKNOWN, DOES_NOT_APPLY }

    volatile boolean initialized;

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return initialized ? ConsentFlowUserGeography.OTHER : ConsentFlowUserGeography.UNKNOWN;
    }

    public ConsentDialogState getConsentDialogState() {
        return initialized ? ConsentDialogState.DOES_NOT_APPLY : ConsentDialogState.UNKNOWN;
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry().toLowerCase(Locale.ROOT);
    }
}
