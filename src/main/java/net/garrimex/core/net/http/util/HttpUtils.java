/*
 * Helpers for OkHttp interceptors and callers to inspect request and response bodies. A response
 * is treated as encrypted only when it carries an X-EV header and an octet-stream content type.
 * Encrypted bodies are decrypted through CipherUtils before being read as text.
 */
package net.garrimex.core.net.http.util;

import net.garrimex.core.net.http.util.cypher.CipherUtils;
import net.garrimex.core.net.json.JsonHelper;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONObject;

public abstract class HttpUtils {
    /**
     * Copies the body into an Okio buffer. When there is no body or writing fails, it returns an
     * empty array.
     */
    public static byte[] readRequestBody(Request request) {
        RequestBody body = request.body();
        if (body != null) {
            try {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                return buffer.readByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new byte[0];
    }

    public static String requestBodyAsString(Request request) {
        // Decodes with the platform default charset.
        return new String(readRequestBody(request));
    }

    /**
     * Requires HTTP 2xx plus a JSON body where either flag is true with code 0 or 200, or code is
     * 1 regardless of flag. For example, {"flag":false,"code":1} passes and
     * {"flag":true,"code":500} fails. A missing code reads as 0.
     */
    public static boolean isSuccessResponse(Response response) {
        if (response.isSuccessful()) {
            JSONObject jsonObject = JsonHelper.getJsonObject(readResponseBody(response));
            int optInt = jsonObject.optInt("code");
            if (jsonObject.optBoolean("flag") && (optInt == 0 || optInt == 200)) {
                return true;
            }
            if (optInt == 1) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEncryptedResponse(Response response) {
        try {
            Headers headers = response.headers();
            // Peeking leaves the original response body unconsumed for later readers.
            return isEncrypted(response.peekBody(Long.MAX_VALUE).contentType(), headers);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isEncryptedRequest(Request request) {
        try {
            Headers headers = request.headers();
            RequestBody body = request.body();
            if (body != null) {
                return isEncrypted(body.contentType(), headers);
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static String readResponseBody(Response response) {
        try {
            // Uses a peeked copy, so the caller can still read the real body afterwards.
            ResponseBody peekBody = response.peekBody(Long.MAX_VALUE);
            if (isEncryptedResponse(response)) {
                return CipherUtils.decrypt(peekBody.bytes());
            }
            return peekBody.string();
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or decryption failure yields an empty string rather than an exception.
            return "";
        }
    }

    // An encrypted body carries the X-EV header and an octet-stream content type
    private static boolean isEncrypted(MediaType mediaType, Headers headers) {
        // A body without a content type is never treated as encrypted.
        if (mediaType != null) {
            return headers.get("X-EV") != null && mediaType.toString().contains("application/octet-stream");
        }
        return false;
    }
}
