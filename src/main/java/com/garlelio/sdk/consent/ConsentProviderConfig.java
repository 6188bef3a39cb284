package com.garlelio.sdk.consent;

/**
 * Common type for provider configuration objects; it declares no methods.
 */
public interface ConsentProviderConfig {
	// Marker interface.
}
