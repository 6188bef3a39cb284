/*
 * Adds the standard headers to every outgoing request. X-EV is added only while encryption is
 * enabled, and the bearer token and X-AV only while AuthState.accessToken is non-empty. sdkversion
 * and appId are always added.
 */
package net.garrimex.core.net.http.util.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import net.garrimex.common.AppConfig;
import net.garrimex.common.AuthState;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder requestBuilder = originalRequest.newBuilder();

        if (!AppConfig.isEncryptionDisabled) {
            requestBuilder.addHeader("X-EV", "1.0");
        }

        // AuthState is read on each call, so a new or cleared token applies from the next request.
        // addHeader appends, so a header the request already has ends up listed twice.
        if (!TextUtils.isEmpty(AuthState.accessToken)) {
            requestBuilder.addHeader(
                    "authentication", String.format("Bearer %s", AuthState.accessToken));
            requestBuilder.addHeader("X-AV", "1.0");
        }

        // Add other headers
        requestBuilder.addHeader("sdkversion", "5.7.8")
                .addHeader("appId", AppConfig.appId);

        return chain.proceed(requestBuilder.build());
    }
}
