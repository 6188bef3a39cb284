/*
 * Logs each call after it completes: the request body (decrypted when possible), the request
 * headers with the token hidden, and the response body. URLs that look like static assets are
 * skipped, and binary responses are shown by a placeholder. The response is proceeded first and
 * returned whatever happens, and any failure while logging is caught so it never reaches the
 * caller.
 */
package net.garrimex.core.net.http.util.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Pattern;

import net.garrimex.core.net.http.util.HttpUtils;
import net.garrimex.core.net.http.util.cypher.CipherUtils;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.utils.GarriMexLog;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public final class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Response response = chain.proceed(request);

        try {

            String path = extractPath(request.url());

            // extractPath returns "" for asset URLs without a query, which ends logging here.
            // Query URLs come back with a leading space, and isStaticAsset trims it before
            // checking.
            if (TextUtils.isEmpty(path) || isStaticAsset(path)) {
                return response;
            }

            String requestStr = "";
            if ("POST".equals(request.method()) && request.body() != null) {

                MediaType contentType = request.body().contentType();
                // The body is skipped when its subtype is a substring of "multipart/form-data",
                // such as "form-data". A "json" subtype is not a substring, so it is read.
                if (contentType != null &&
                        !"multipart/form-data".contains(contentType.subtype())) {

                    byte[] bodyBytes = HttpUtils.readRequestBody(request);

                    // The body is first treated as encrypted. If the decrypted text parses as
                    // neither a JSON object nor a JSON array, the raw bytes are logged as text
                    // instead, which covers bodies that were sent unencrypted.
                    requestStr = CipherUtils.decrypt(bodyBytes);

                    if (JsonHelper.getJsonObject(requestStr).length() == 0 &&
                            JsonHelper.getJsonArray(requestStr).length() == 0) {
                        requestStr = new String(bodyBytes);
                    }
                }
            }

            String responseStr;

            if (isBinaryResponse(response, path)) {
                responseStr = "<binary body omitted>";
            } else {
                responseStr = HttpUtils.readResponseBody(response);
            }

            // The title is three marks followed by the full URL. For example, "🚀❗🚀" means a
            // successful response, a request that was not encrypted, and an encrypted response.
            String title = String.format(
                    "%s %s",
                    buildStatusEmoji(request, response),
                    request.url()
            );

            JSONObject headers = JsonHelper.getJsonObject();
            for (int i = 0; i < request.headers().names().size(); i++) {
                String key = request.headers().name(i);
                // Keep the bearer token out of the log
                String value = "authentication".equalsIgnoreCase(key) ? "<redacted>" : request.header(key);
                JsonHelper.put(headers, key, value);
            }

            GarriMexLog.json(
                    title,
                    requestStr,
                    headers.toString(),
                    responseStr
            );

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    private String extractPath(HttpUrl url) {
        String base = url.scheme() + "://" + url.host();
        String urlString = url.toString().replace(base, "");

        if (urlString.contains("?")) {
            return " " + urlString.substring(0, urlString.indexOf("?"));
        }

        if (isStaticAsset(urlString)) {
            return "";
        }

        return urlString;
    }


    /**
     * Decides by file extension alone. "/fonts/a.woff2" and "/cfg/x.json" match, and "/api/list"
     * does not, because the regex must match the whole trimmed string.
     */
    private boolean isStaticAsset(String url) {
        String cleanUrl = url.trim();

        Iterable<String> staticAssetPatterns = Arrays.asList();

        for (String pattern : staticAssetPatterns) {
            if (pattern.contains(cleanUrl)) {
                return true;
            }
        }

        String staticAssetRegex = ".*\\." +
                "(json|aiml|ini|jpg|jpeg|png|mp4|" +
                "ttf|otf|woff|woff2)$";

        return Pattern.compile(staticAssetRegex)
                .matcher(cleanUrl)
                .matches();
    }

    /**
     * A static-asset path counts as binary without looking at the response. Otherwise, a missing
     * body, content type, type or subtype counts as text. Font, image and video types count as
     * binary, as does any subtype containing font, ttf, otf or woff.
     */
    private boolean isBinaryResponse(Response response, String path) {

        if (isStaticAsset(path)) {
            return true;
        }

        if (response == null || response.body() == null) {
            return false;
        }

        MediaType contentType = response.body().contentType();
        if (contentType == null) {
            return false;
        }

        String type = contentType.type();
        String subtype = contentType.subtype();

        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(subtype)) {
            return false;
        }

        subtype = subtype.toLowerCase();

        return "font".equalsIgnoreCase(type) ||
                "image".equalsIgnoreCase(type) ||
                "video".equalsIgnoreCase(type) ||
                subtype.contains("font") ||
                subtype.contains("ttf") ||
                subtype.contains("otf") ||
                subtype.contains("woff");
    }

    /**
     * Each of the three marks is 🚀 when its HttpUtils check passes and ❗ when it does not:
     * success, then encrypted request, then encrypted response.
     */
    private String buildStatusEmoji(Request request, Response response) {
        return String.format(
                "%s%s%s",
                HttpUtils.isSuccessResponse(response) ? "🚀" : "❗",
                HttpUtils.isEncryptedRequest(request) ? "🚀" : "❗",
                HttpUtils.isEncryptedResponse(response) ? "🚀" : "❗"
        );
    }
}
