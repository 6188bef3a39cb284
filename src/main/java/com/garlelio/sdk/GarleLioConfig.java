/*
 * Holds the settings the SDK reads at init: identifiers, debug and mute flags, test device ids,
 * consent flags and the consent provider. The public fields can be set directly or through the
 * nested Builder, whose setters each write into one shared instance and return the builder for
 * chaining.
 */
package com.garlelio.sdk;

import com.garlelio.sdk.consent.GarleLioConsentConfig;
import com.garlelio.sdk.consent.ConsentProviderConfig;
import com.garlelio.sdk.consent.ExternalConsentConfig;
import com.garlelio.sdk.consent.MaxConsentConfig;

import java.util.ArrayList;
import java.util.List;

public class GarleLioConfig {
    public String projectId = "";
    public String appId = "";
    public boolean debug = false;
    public boolean muted = false;
    public List<String> testDeviceIds = new ArrayList<>();
    public boolean hasUserConsent = true;
    public boolean doNotSell = false;
    /**
     * Defaults to the MAX provider, so a config built without any consent call takes the MAX path
     * wherever the provider type is checked.
     */
    public ConsentProviderConfig consentConfig = new MaxConsentConfig();
    /**
     * Package-private together with isTest, so only code in com.garlelio.sdk can change these two;
     * everyone else reads them through the getters.
     */
    String baseUrl = "https://ads-backend.example";
    boolean isTest = false;

    public String getBaseUrl() {
        return baseUrl;
    }

    public boolean isTest() {
        return isTest;
    }

    public static class Builder {
        /**
         * The one instance every setter mutates; build hands back this same object, so setter
         * calls made after build still change the returned config.
         */
        private final GarleLioConfig config = new GarleLioConfig();

        public Builder projectId(String projectId) {
            config.projectId = projectId;
            return this;
        }

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder muted(boolean muted) {
            config.muted = muted;
            return this;
        }

        public Builder testDeviceIds(List<String> testDeviceIds) {
            // Stores the given list itself rather than a copy.
            config.testDeviceIds = testDeviceIds;
            return this;
        }

        public Builder hasUserConsent(boolean hasUserConsent) {
            config.hasUserConsent = hasUserConsent;
            return this;
        }

        public Builder doNotSell(boolean doNotSell) {
            config.doNotSell = doNotSell;
            return this;
        }

        /**
         * garlelioConsent, maxConsent and externalConsent all write the same field, so whichever
         * is called last decides the provider.
         */
        public Builder garlelioConsent(GarleLioConsentConfig consentConfig) {
            config.consentConfig = consentConfig;
            return this;
        }

        public Builder maxConsent(MaxConsentConfig consentConfig) {
            config.consentConfig = consentConfig;
            return this;
        }

        public Builder externalConsent(ExternalConsentConfig consentConfig) {
            config.consentConfig = consentConfig;
            return this;
        }

        public GarleLioConfig build() {
            return config;
        }
    }
}
