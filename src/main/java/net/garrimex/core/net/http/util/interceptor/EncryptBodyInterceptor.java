/*
 * Encrypts the body of POST requests before they are sent, unless the URL is on a fixed exempt
 * list or AppConfig.isEncryptionDisabled is set. The body is read with HttpUtils, passed through
 * CipherUtils.encrypt, and sent again as HttpConfig.MEDIA_OBJECT_STREAM. Every other request, and
 * every other method, goes on unchanged.
 */
package net.garrimex.core.net.http.util.interceptor;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.garrimex.common.AppConfig;
import net.garrimex.common.ApiPaths;
import net.garrimex.core.net.http.config.HttpConfig;
import net.garrimex.core.net.http.util.HttpUtils;
import net.garrimex.core.net.http.util.cypher.CipherUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class EncryptBodyInterceptor implements Interceptor {

    /**
     * Matches the whole URL string exactly after trimming, so a URL with a query string or a
     * trailing slash does not match its listed entry. Unlike the list in SignInterceptor, this one
     * also holds SIGNED_PLAIN_URL, so that URL is still signed but never encrypted.
     */
    private boolean isWhitelisted(String url) {
        String trimmedUrl = url.trim();
        List<String> whitelist = Arrays.asList(
                ApiPaths.UNSIGNED_URL_FIRST,
                ApiPaths.UNSIGNED_URL_SECOND,
                ApiPaths.UNSIGNED_URL_THIRD,
                ApiPaths.UNSIGNED_URL_FOURTH,
                ApiPaths.SIGNED_PLAIN_URL
        );
        return whitelist.contains(trimmedUrl);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        if (isWhitelisted(originalRequest.url().toString())) {
            return chain.proceed(originalRequest);
        }

        // Only POST is encrypted; PUT, PATCH and other methods with a body go out as plain text.
        if (!AppConfig.isEncryptionDisabled && "POST".equals(originalRequest.method())) {
            byte[] bodyBytes = HttpUtils.readRequestBody(originalRequest);
            bodyBytes = CipherUtils.encrypt(bodyBytes);

            RequestBody encryptedBody = RequestBody.create(
                    HttpConfig.MEDIA_OBJECT_STREAM,
                    bodyBytes
            );

            // post() swaps in the encrypted body and keeps the URL and headers, so the method
            // stays POST.
            Request newRequest = originalRequest.newBuilder()
                    .post(encryptedBody)
                    .build();

            return chain.proceed(newRequest);
        }

        return chain.proceed(originalRequest);
    }
}
