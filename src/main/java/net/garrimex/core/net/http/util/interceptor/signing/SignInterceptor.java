/*
 * Signs every request except those to four exempt URLs. A fresh nonce and a server-corrected
 * timestamp are passed to SignatureBuilder, and the same two values are sent as headers next to
 * the resulting sign.
 */
package net.garrimex.core.net.http.util.interceptor.signing;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.garrimex.common.ApiPaths;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SignInterceptor implements Interceptor {

    /**
     * Exact match on the trimmed full URL. This list has one entry fewer than the one in
     * EncryptBodyInterceptor.
     */
    private boolean isWhitelisted(String url) {
        String trimmedUrl = url.trim();
        List<String> whitelist = Arrays.asList(
                ApiPaths.UNSIGNED_URL_FIRST,
                ApiPaths.UNSIGNED_URL_SECOND,
                ApiPaths.UNSIGNED_URL_THIRD,
                ApiPaths.UNSIGNED_URL_FOURTH
        );
        return whitelist.contains(trimmedUrl);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        if (isWhitelisted(originalRequest.url().toString())) {
            return chain.proceed(originalRequest);
        }

        // The timestamp comes from ServerTimeOffset, so it follows server time once syncServerTime
        // has seen a Date header, and local time before that.
        String nonce = UUID.randomUUID().toString();
        long timestamp = ServerTimeOffset.getCorrectedTimeMillis();

        // The nonce and timestamp used here must be the ones written to the headers below, or the
        // server cannot rebuild the same signature.
        String signature = SignatureBuilder.sign(originalRequest, nonce, timestamp);

        Request.Builder requestBuilder = originalRequest.newBuilder();
        requestBuilder.addHeader("X-SV", "2.0")
                .addHeader("nonce", nonce)
                .addHeader("timestamp", String.valueOf(timestamp))
                .addHeader("sign", signature);

        return chain.proceed(requestBuilder.build());
    }
}
