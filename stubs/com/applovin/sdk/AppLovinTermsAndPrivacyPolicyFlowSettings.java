// Stand-in for AppLovin MAX's terms and privacy policy flow settings (an ad service, not served
// here): keeps what is set; the stand-in device has no consent platform to show the flow.
package com.applovin.sdk;

import android.net.Uri;

public class AppLovinTermsAndPrivacyPolicyFlowSettings {
    boolean enabled;
    Uri privacyPolicyUri;
    Uri termsOfServiceUri;
    boolean showAlertInGdpr;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPrivacyPolicyUri(Uri uri) {
        privacyPolicyUri = uri;
    }

    public void setTermsOfServiceUri(Uri uri) {
        termsOfServiceUri = uri;
    }

    public void setShowTermsAndPrivacyPolicyAlertInGdpr(boolean show) {
        showAlertInGdpr = show;
    }
}
