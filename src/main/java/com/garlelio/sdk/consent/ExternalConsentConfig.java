/*
 * Config marker selecting the EXTERNAL provider, where the host reports ad permission.
 */
package com.garlelio.sdk.consent;

public final class ExternalConsentConfig implements ConsentProviderConfig {
	public static final ConsentManager.Provider PROVIDER = ConsentManager.Provider.EXTERNAL;
}
