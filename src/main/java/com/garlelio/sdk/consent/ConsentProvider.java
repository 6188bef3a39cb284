/*
 * Abstracts the consent backend that ConsentManager drives: callback methods report a status with
 * a meta string or an error code, while canLoadAds, isConsentFormRequired and getCurrentStatus
 * answer synchronously.
 */
package com.garlelio.sdk.consent;

import android.app.Activity;
import android.content.Context;

public interface ConsentProvider {

	interface ConsentCallback {
		void onConsentResolved(ConsentStatus status, String consentStringMeta);

		void onConsentError(int errorCode, String message);
	}

	void requestConsent(Activity activity, ConsentCallback callback);

	void showConsentForm(Activity activity, ConsentCallback callback);

	void showPrivacyOptionsForm(Activity activity, ConsentCallback callback);

	void updateConsentInfo(Activity activity, ConsentCallback callback);

	void presentConsentFormIfRequired(Activity activity, ConsentCallback callback);

	boolean isConsentFormRequired(Activity activity);

	boolean canLoadAds(Context context);

	ConsentStatus getCurrentStatus();
}
