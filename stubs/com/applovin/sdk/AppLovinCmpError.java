// Stand-in for AppLovin MAX's CMP error (an ad service, not served here).
package com.applovin.sdk;

public class AppLovinCmpError {
    private final String message;

    AppLovinCmpError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
