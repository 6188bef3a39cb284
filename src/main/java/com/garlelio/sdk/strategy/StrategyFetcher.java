/*
 * Posts a strategy request built from device, identity and config data to the ad-strategy endpoint
 * and reports the outcome through one of three callbacks: success, not-modified or failure. fetch
 * builds the JSON body once, and fetchWithRetry sends it. Transport errors and non-2xx codes go
 * through retryOrFail, which schedules the next attempt with a doubling delay until MAX_ATTEMPTS
 * is reached. A 2xx body is parsed by parseResponse and routed through the notify helpers. The
 * caller's FetchControl is polled before each send, after each 2xx reply and before each retry;
 * once it answers false the fetch stops and no callback is invoked.
 */
package com.garlelio.sdk.strategy;

import com.garlelio.sdk.device.DeviceInfo;
import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.infra.NetworkClient;
import com.garlelio.sdk.infra.ThreadUtil;
import com.garlelio.sdk.strategy.model.StrategyPackage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class StrategyFetcher {

    private static final String TAG = "StrategyFetcher";
    /**
     * Counts every request, the first one included, so a fetch sends at most five requests, which
     * is four retries.
     */
    private static final int MAX_ATTEMPTS = 5;
    /**
     * The wait after failed attempt n is this value shifted left by n-1: 1000, 2000, 4000 and 8000
     * ms, which adds up to 15 s of waiting before the fifth attempt.
     */
    private static final long RETRY_BASE_DELAY_MS = 1000L;

    /**
     * Receives the outcome of a fetch. The notify helpers catch and log anything these methods
     * throw, so a throwing callback never escapes into the transport or scheduler thread.
     */
    public interface FetchCallback {
        void onSuccess(StrategyPackage strategy);

        void onNotModified(StrategyPackage strategyPackage);

        void onFailure(Exception e);
    }

    /**
     * Polled repeatedly during a fetch; returning false abandons the fetch silently, with no
     * callback at all.
     */
    public interface FetchControl {
        boolean shouldContinue();
    }

    /**
     * Carries the POST asynchronously. onResponse receives every status code, and the fetcher
     * itself decides which codes count as failure.
     */
    interface Transport {
        void post(String path, String requestBody, TransportCallback callback);
    }

    interface TransportCallback {
        void onResponse(int httpCode, String responseBody);

        void onFailure(Exception e);
    }

    /**
     * Runs a task after a delay; here it is used only to start retries.
     */
    interface Scheduler {
        void schedule(Runnable runnable, long delayMs);
    }

    private final Gson gson;
    private final Transport transport;
    private final Scheduler scheduler;
    private final boolean logNetwork;

    /**
     * Adapts NetworkClient's asynchronous post to Transport, uses ThreadUtil for delayed retries
     * and turns network logging on.
     */
    public StrategyFetcher(NetworkClient networkClient) {
        this((path, body, callback) -> networkClient.postAsync(path, body, new NetworkClient.NetworkCallback() {
                    @Override
                    public void onResponse(NetworkClient.NetworkResponse response) {
                        callback.onResponse(response.code, response.body);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                }),
                ThreadUtil::schedule,
                true);
    }

    /**
     * Takes the transport and scheduler directly and keeps network logging off.
     */
    StrategyFetcher(Transport transport, Scheduler scheduler) {
        this(transport, scheduler, false);
    }

    private StrategyFetcher(Transport transport, Scheduler scheduler, boolean logNetwork) {
        this.transport = transport;
        this.scheduler = scheduler;
        this.logNetwork = logNetwork;
        this.gson = new Gson();
    }

    public void fetch(DeviceInfo deviceInfo, String userId, String anonymousId,
                      String deviceId, String appId, String projectId,
                      String cachedVersion, AdConfigMode configMode,
                      FetchCallback callback) {
        fetch(deviceInfo, userId, anonymousId, deviceId, appId, projectId,
                cachedVersion, configMode, () -> true, callback);
    }

    /**
     * fetchControl is handed unchanged to every attempt, so one check, such as an identity match,
     * also cancels retries that are still pending.
     */
    public void fetch(DeviceInfo deviceInfo, String userId, String anonymousId,
                      String deviceId, String appId, String projectId,
                      String cachedVersion, AdConfigMode configMode,
                      FetchControl fetchControl, FetchCallback callback) {
        // The body, including its random request_id, is built only once, so every retry resends
        // the same request id.
        String requestBody = buildRequestBody(deviceInfo, userId, anonymousId, deviceId, appId,
                projectId, cachedVersion, configMode);
        if (logNetwork) {
            Logger.d(TAG, "Fetching strategy: requestBody=" + requestBody);
        }
        // Attempt numbers start at 1, which matches the way MAX_ATTEMPTS counts.
        fetchWithRetry(requestBody, 1, fetchControl, callback);
    }

    private void fetchWithRetry(String requestBody, int attempt,
                                FetchControl fetchControl,
                                FetchCallback callback) {
        // Checked again here because this also runs after a scheduled retry delay, and the caller
        // may have lost interest during that wait.
        if (!fetchControl.shouldContinue()) {
            return;
        }
        transport.post("/v2/ad-strategy", requestBody, new TransportCallback() {
            @Override
            public void onResponse(int code, String responseBody) {
                if (logNetwork) {
                    // Only the byte length of the response is logged, never its content.
                    Logger.d(TAG, "Strategy response: code=" + code
                            + ", length=" + utf8Length(responseBody)
                            + ", attempt=" + attempt + "/" + MAX_ATTEMPTS);
                }
                // Any status outside 200..299 is treated as a retryable failure, and that includes
                // redirects.
                if (code < 200 || code >= 300) {
                    Exception e = new RuntimeException("Strategy request failed with code: " + code);
                    if (logNetwork) {
                        Logger.e(TAG, "Strategy request failed: code=" + code
                                + ", responseLength=" + utf8Length(responseBody)
                                + ", attempt=" + attempt + "/" + MAX_ATTEMPTS);
                    }
                    retryOrFail(requestBody, attempt, e, fetchControl, callback);
                    return;
                }
                // Checked before parsing, so a reply that arrives after cancellation triggers no
                // callback.
                if (!fetchControl.shouldContinue()) {
                    return;
                }
                try {
                    // A null from parseResponse (empty body, "{}", or a full package without sid)
                    // is reported as a parse failure. Like a JSON syntax error, it is not retried.
                    StrategyPackage strategy = parseResponse(responseBody);
                    if (strategy != null && strategy.notModified) {
                        notifyNotModified(callback, strategy);
                    } else if (strategy != null) {
                        // Only full packages are stamped with the local receive time; a
                        // not-modified package keeps whatever fetchedAt it was parsed with.
                        strategy.fetchedAt = System.currentTimeMillis();
                        notifySuccess(callback, strategy);
                    } else {
                        notifyFailure(callback, new StrategyParseException(
                                "parse strategy failed: empty response",
                                new IllegalArgumentException("empty response")));
                    }
                } catch (Exception e) {
                    if (logNetwork) {
                        Logger.e(TAG, "Failed to parse strategy response", e);
                    }
                    notifyFailure(callback, new StrategyParseException(
                            "parse strategy failed: " + e.getMessage(), e));
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (logNetwork) {
                    Logger.e(TAG, "Strategy request error, attempt="
                            + attempt + "/" + MAX_ATTEMPTS, e);
                }
                retryOrFail(requestBody, attempt, e, fetchControl, callback);
            }
        });
    }

    /**
     * Once attempt has reached MAX_ATTEMPTS, the last error goes to the caller; otherwise the next
     * attempt is scheduled. Example: a failure on attempt 3 waits 1000 << 2 = 4000 ms before
     * attempt 4.
     */
    private void retryOrFail(String requestBody, int attempt, Exception e,
                             FetchControl fetchControl,
                             FetchCallback callback) {
        if (!fetchControl.shouldContinue()) {
            return;
        }
        if (attempt >= MAX_ATTEMPTS) {
            notifyFailure(callback, e);
            return;
        }
        long delay = RETRY_BASE_DELAY_MS << (attempt - 1);
        if (logNetwork) {
            Logger.w(TAG, "Retry strategy fetch in " + delay + "ms, next attempt="
                    + (attempt + 1) + "/" + MAX_ATTEMPTS);
        }
        scheduler.schedule(
                () -> fetchWithRetry(requestBody, attempt + 1, fetchControl, callback),
                delay);
    }

    /**
     * Serialises the payload with Gson. A null userId, anonymousId, packageName or cachedVersion
     * is left out, and so is a null or empty deviceId. A null projectId and null device strings
     * become empty strings. configMode must be non-null because wireValue is called on it.
     */
    String buildRequestBody(DeviceInfo deviceInfo, String userId, String anonymousId,
                            String deviceId, String appId, String projectId,
                            String cachedVersion, AdConfigMode configMode) {
        JsonObject payload = new JsonObject();
        payload.addProperty("debug", configMode == AdConfigMode.DEBUG);
        payload.addProperty("request_id", "req_" + UUID.randomUUID());
        if (userId != null) {
            payload.addProperty("user_id", userId);
        }
        if (anonymousId != null) {
            payload.addProperty("anonymous_id", anonymousId);
        }
        if (deviceId != null && !deviceId.isEmpty()) {
            payload.addProperty("device_id", deviceId);
        }
        payload.addProperty("project_id", projectId == null ? "" : projectId);
        payload.addProperty("app_id", appId);
        payload.addProperty("config_mode", configMode.wireValue());

        if (deviceInfo.packageName != null) {
            payload.addProperty("package_name", deviceInfo.packageName);
        }
        payload.addProperty("platform", deviceInfo.platform);
        payload.addProperty("os_version", deviceInfo.osVersion != null ? deviceInfo.osVersion : "");
        payload.addProperty("app_version", deviceInfo.appVersion != null ? deviceInfo.appVersion : "");
        payload.addProperty("sdk_version", deviceInfo.sdkVersion != null ? deviceInfo.sdkVersion : "");
        payload.addProperty("sdk_country", deviceInfo.sdkCountry != null ? deviceInfo.sdkCountry : "");
        payload.addProperty("install_ts", deviceInfo.installTs);

        if (cachedVersion != null) {
            payload.addProperty("cached_strategy_version", cachedVersion);
        }

        return payload.toString();
    }

    /**
     * A package counts only if it is marked notModified or carries a sid; anything else collapses
     * to null.
     */
    private StrategyPackage parseResponse(String responseBody) {
        if (responseBody == null || responseBody.isEmpty() || "{}".equals(responseBody.trim())) {
            return null;
        }
        StrategyPackage strategy = gson.fromJson(responseBody, StrategyPackage.class);
        if (strategy == null) {
            return null;
        }
        if (strategy.notModified) {
            return strategy;
        }
        if (strategy.sid != null) {
            return strategy;
        }
        return null;
    }

    private static int utf8Length(String value) {
        if (value == null) {
            return 0;
        }
        return value.getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * Each notify helper swallows what the callback throws. Without this, an exception from
     * onSuccess would land in the catch block of onResponse and produce a second, failure
     * callback.
     */
    private static void notifySuccess(FetchCallback callback, StrategyPackage strategy) {
        try {
            callback.onSuccess(strategy);
        } catch (Throwable e) {
            Logger.e(TAG, "Fetch callback threw from onSuccess", e);
        }
    }

    private static void notifyNotModified(FetchCallback callback, StrategyPackage strategy) {
        try {
            callback.onNotModified(strategy);
        } catch (Throwable e) {
            Logger.e(TAG, "Fetch callback threw from onNotModified", e);
        }
    }

    private static void notifyFailure(FetchCallback callback, Exception e) {
        try {
            callback.onFailure(e);
        } catch (Throwable t) {
            Logger.e(TAG, "Fetch callback threw from onFailure", t);
        }
    }

    /**
     * Marks a failure that happened after a 2xx reply. StrategyManager maps this type to its own
     * error category.
     */
    public static class StrategyParseException extends RuntimeException {
        public StrategyParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
