// Stand-in for AppLovin MAX's privacy settings (an ad service, not served here): keeps the flags;
// with no consent platform on the device there is no additional consent string to read.
package com.applovin.sdk;

public class AppLovinPrivacySettings {
    private static boolean hasUserConsent;
    private static boolean doNotSell;

    public static void setHasUserConsent(boolean value) {
        hasUserConsent = value;
    }

    public static void setDoNotSell(boolean value) {
        doNotSell = value;
    }

    /** Null: no Google additional consent string was written, so no vendor status is known. */
    public static Boolean getAdditionalConsentStatus(int vendorId) {
        return null;
    }
}
