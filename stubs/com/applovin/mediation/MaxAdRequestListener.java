// Stand-in for AppLovin MAX's ad request listener (an ad service, not served here).
package com.applovin.mediation;

public interface MaxAdRequestListener {
    void onAdRequestStarted(String adUnitId);
}
