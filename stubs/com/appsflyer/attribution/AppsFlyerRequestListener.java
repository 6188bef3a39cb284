// Stand-in for AppsFlyer's request listener (AppsFlyer is an attribution service, not served here).
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
