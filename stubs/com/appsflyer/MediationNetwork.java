// Stand-in for AppsFlyer's mediation networks (AppsFlyer is not served here): the ones this SDK
// reports, AppLovin MAX and a custom mediation.
package com.appsflyer;

public enum MediationNetwork {
    APPLOVIN_MAX("applovinmax"),
    CUSTOM_MEDIATION("customMediation");

    private final String value;

    MediationNetwork(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
