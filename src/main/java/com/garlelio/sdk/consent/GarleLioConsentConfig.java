package com.garlelio.sdk.consent;

/**
 * GarleLio 的 Consent 配置（基于 Google UMP）。
 */
public class GarleLioConsentConfig implements ConsentProviderConfig {

    /**
     * Fixed provider tag used to pick this configuration's provider in ConsentManager.
     */
    public static final ConsentManager.Provider PROVIDER = ConsentManager.Provider.GARLELIO;

    /**
     * 是否延迟 Consent 请求
     */
    public boolean delayConsent = false;

    public GarleLioConsentConfig() {
    }

    /**
     * Passing true only sets the flag; this class has no code that reads it.
     */
    public GarleLioConsentConfig(boolean delayConsent) {
        this.delayConsent = delayConsent;
    }
}
