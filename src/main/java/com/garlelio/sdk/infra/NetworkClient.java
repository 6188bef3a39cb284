/*
 * Sends JSON POST requests through one shared OkHttp client. Relative paths are appended to a base
 * URL taken from the SDK config by init, or set directly with setBaseUrl. Async calls deliver
 * results on OkHttp's callback thread, not the main thread. Any status code arrives through
 * onResponse, and only transport or read errors reach onFailure. The sync variant blocks its
 * caller, so it needs a background thread.
 */
package com.garlelio.sdk.infra;

import com.garlelio.sdk.GarleLioConfig;
import com.garlelio.sdk.context.GarleLioContextManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Network request encapsulation.
 * Uses OkHttp with a 10s connect timeout and 15s read/write timeouts.
 */
public final class NetworkClient {

    private static final String TAG = "NetworkClient";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final NetworkClient INSTANCE = new NetworkClient();

    private final OkHttpClient client;
    /**
     * This field is null until init or setBaseUrl sets it. The relative-path methods then handle
     * null differently.
     */
    private String baseUrl;

    private NetworkClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    /**
     * When there is no config yet, any previously set base URL is left unchanged.
     */
    public void init() {
        GarleLioConfig config = GarleLioContextManager.getInstance().getConfig();
        if (config != null) {
            this.baseUrl = config.getBaseUrl();
        }
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Async POST to a relative path (baseUrl + path).
     *
     * @param path     URL path
     * @param jsonBody JSON body string
     */
    public void postAsync(String path, String jsonBody, NetworkCallback callback) {
        // The base URL and path are joined as is, with no slash handling. The base must therefore
        // end in "/" when the path has no leading "/".
        String url = (baseUrl != null ? baseUrl : "https://collector.example/") + path;
        postAbsoluteAsync(url, jsonBody, callback);
    }

    /**
     * Async POST to an absolute URL.
     *
     * @param url      full request URL
     * @param jsonBody JSON body string
     */
    public void postAbsoluteAsync(String url, String jsonBody, NetworkCallback callback) {
        RequestBody body = RequestBody.create(JSON, jsonBody);
        Request request = new Request.Builder().url(url).post(body).build();

        // Both callbacks run on an OkHttp dispatcher thread. Callers that touch UI must switch
        // threads themselves.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                Logger.e(TAG, "Request failed: " + url, ex);
                notifyFailure(callback, ex);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the response after the body is read, which releases
                // the connection. Reading the body fully as a string is allowed only once.
                try (Response res = response) {
                    ResponseBody responseBody = res.body();
                    String bodyStr = responseBody != null ? responseBody.string() : null;
                    // Non-2xx statuses come through here too, so callers check isSuccess on the
                    // response.
                    notifyResponse(callback, new NetworkResponse(res.code(), bodyStr));
                } catch (IOException e) {
                    Logger.e(TAG, "Failed to read response: " + url, e);
                    notifyFailure(callback, e);
                }
            }
        });
    }

    // Exceptions thrown by the callback are logged, not propagated.
    private static void notifyResponse(NetworkCallback callback, NetworkResponse response) {
        // A null callback is allowed and means fire-and-forget. A throwing callback is caught, so
        // it cannot reach OkHttp's dispatcher thread.
        if (callback == null) return;
        try {
            callback.onResponse(response);
        } catch (Throwable t) {
            Logger.e(TAG, "Network callback threw from onResponse", t);
        }
    }

    private static void notifyFailure(NetworkCallback callback, Exception error) {
        if (callback == null) return;
        try {
            callback.onFailure(error);
        } catch (Throwable t) {
            Logger.e(TAG, "Network callback threw from onFailure", t);
        }
    }

    /**
     * Synchronous POST to a relative path.
     *
     * @param path     URL path
     * @param jsonBody JSON body string
     * @return the response code and body
     */
    public NetworkResponse postSync(String path, String jsonBody) throws IOException {
        // With no base URL the path alone is used. OkHttp's url() then throws
        // IllegalArgumentException for anything that is not an absolute http or https URL.
        String url = (baseUrl != null ? baseUrl : "") + path;
        RequestBody body = RequestBody.create(JSON, jsonBody);
        Request request = new Request.Builder().url(url).post(body).build();

        // execute() blocks until the response arrives or a timeout hits. On Android's main thread
        // this raises NetworkOnMainThreadException.
        try (Response res = client.newCall(request).execute()) {
            ResponseBody responseBody = res.body();
            String bodyStr = responseBody != null ? responseBody.string() : null;
            return new NetworkResponse(res.code(), bodyStr);
        }
    }

    public interface NetworkCallback {
        void onResponse(NetworkResponse response);
        void onFailure(Exception ex);
    }

    public static class NetworkResponse {
        public final int code;
        public final String body;

        public NetworkResponse(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public boolean isSuccess() {
            // Only 2xx counts: 204 is a success, while 304 and 500 are not.
            return code >= 200 && code < 300;
        }
    }
}
