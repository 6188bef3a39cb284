/*
 * Maps the debug flag to one of two modes, each pairing the string written to storage with the
 * asset path of its bundled default strategy.
 */
package com.garlelio.sdk.strategy;

public enum AdConfigMode {
    DEBUG("debug", "garlelio/default_debug.json"),
    RELEASE("release", "garlelio/default.json");

    private final String wireValue;
    private final String defaultStrategyAsset;

    AdConfigMode(String wireValue, String defaultStrategyAsset) {
        this.wireValue = wireValue;
        this.defaultStrategyAsset = defaultStrategyAsset;
    }

    /**
     * True selects DEBUG and false selects RELEASE.
     */
    public static AdConfigMode fromDebugEnabled(boolean debugEnabled) {
        return debugEnabled ? DEBUG : RELEASE;
    }

    public String wireValue() {
        return wireValue;
    }

    public String defaultStrategyAsset() {
        return defaultStrategyAsset;
    }
}
