/*
 * Config for the MAX provider carrying optional privacy-policy and terms-of-service URIs; the
 * no-argument constructor leaves both null, and the public fields stay writable.
 */
package com.garlelio.sdk.consent;

import android.net.Uri;

public class MaxConsentConfig implements ConsentProviderConfig {
	public static final ConsentManager.Provider PROVIDER = ConsentManager.Provider.MAX;
	public Uri privacyPolicyUri;
	public Uri termsOfServiceUri;

	public MaxConsentConfig() {
		privacyPolicyUri = null;
		termsOfServiceUri = null;
	}

	/**
	 * @param privacyPolicyUri 传入隐私政策页Uri
	 * @param termsOfServiceUri 传入使用条款Uri
	 * */
	public MaxConsentConfig(Uri privacyPolicyUri, Uri termsOfServiceUri) {
		this.privacyPolicyUri = privacyPolicyUri;
		this.termsOfServiceUri = termsOfServiceUri;
	}

}
