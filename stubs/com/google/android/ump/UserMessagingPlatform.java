// Stand-in for Google's User Messaging Platform (a consent service, not served here). It answers
// as a region where no consent form is required, unless the setting -Dstandin.ump.consentRequired=true
// puts the device in a region that requires one. The form then stands in for a user who consents;
// that choice is kept in the app's preferences, as UMP keeps it. Callbacks arrive on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new StandInConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        StandInConsentInformation info = new StandInConsentInformation(activity);
        if (info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            info.recordConsent();
        }
        post(() -> listener.onConsentFormDismissed(null));
    }

    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        StandInConsentInformation info = new StandInConsentInformation(activity);
        boolean required = info.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        // The user keeps the choices made before; a region without consent has no such form.
        post(() -> listener.onConsentFormDismissed(required ? null
                : new FormError(FormError.ErrorCode.INVALID_OPERATION, "Privacy options form is not required")));
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
