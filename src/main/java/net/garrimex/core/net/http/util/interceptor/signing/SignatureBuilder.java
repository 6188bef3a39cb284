/*
 * Builds the request signature as a digest over a canonical string. The string is
 * "appId=…&nonce=…&timestamp=…&", followed by the normalized query for GET or "body=…" for any
 * other method. A digest of appKey concatenated with the timestamp is appended, and the whole
 * string is digested once more.
 */
package net.garrimex.core.net.http.util.interceptor.signing;

import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.Request;

import net.garrimex.common.AppConfig;
import net.garrimex.core.net.http.util.HttpUtils;
import net.garrimex.core.net.http.util.cypher.CipherUtils;

public abstract class SignatureBuilder {
    /**
     * Builds the request signature from appId, nonce, timestamp and the query (GET) or body (other methods).
     */
    public static String sign(Request request, String nonce, long timestamp) {
        StringBuilder sb = new StringBuilder();

        appendParam(sb, "appId", AppConfig.appId);
        appendParam(sb, "nonce", nonce);
        appendParam(sb, "timestamp", String.valueOf(timestamp));

        // The method is upper-cased before the switch, so "get" is treated as GET. POST and every
        // other method both sign the body.
        switch (request.method().toUpperCase()) {
            case "POST":
                appendBody(sb, request);
                break;

            case "GET":
                appendQuery(sb, request.url().query());
                break;

            default:
                appendBody(sb, request);
                break;
        }

        // For example, with timestamp 1700 the input is
        // "appId=A&nonce=N&timestamp=1700&body={...}" followed by digest("<appKey>1700"). The
        // outer digest of that string is the value sent as sign.
        String sign = sb.toString() + CipherUtils.digest(
                AppConfig.appKey + timestamp
        );

        return CipherUtils.digest(sign);
    }

    /**
     * A trailing "&" is always appended, so the query or "body=" text follows directly after
     * "timestamp=…&".
     */
    private static void appendParam(StringBuilder sb, String key, String value) {
        sb.append(key)
                .append("=")
                .append(value)
                .append("&");
    }

    /**
     * When the normalized query is empty, nothing is appended and the string ends with "&".
     */
    private static void appendQuery(StringBuilder sb, String query) {
        String normalized = QueryFormatter.format(query);
        if (!TextUtils.isEmpty(normalized)) {
            sb.append(normalized);
        }
    }

    private static void appendBody(StringBuilder sb, Request request) {
        if (request.body() != null) {
            MediaType contentType = request.body().contentType();
            // Multipart bodies, and bodies with no content type, add nothing. The subtype check is
            // the same one LoggingInterceptor uses.
            if (contentType != null &&
                    !"multipart/form-data".contains(contentType.subtype())) {
                String body = HttpUtils.requestBodyAsString(request);

                // An empty body adds nothing, so its signature matches that of a request with no
                // body at all.
                if (!TextUtils.isEmpty(body)) {
                    sb.append("body=").append(body);
                }
            }
        }
    }
}
