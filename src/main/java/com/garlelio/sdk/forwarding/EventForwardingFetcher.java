/*
 * Posts a JSON body built from device and identity values, and delivers a normalized config to the
 * Callback. fetchWithRetry sends one attempt: 2xx responses go to parseSuccess, while other codes
 * and transport failures go to retryOrFail. retryOrFail schedules the next attempt after an
 * exponential delay, or reports the last error after the fifth attempt. A FetchControl returning
 * false stops the chain silently, without calling the callback. On a 2xx response, an empty or
 * unparsable body fails at once without retry.
 */
package com.garlelio.sdk.forwarding;

import com.garlelio.sdk.device.DeviceInfo;
import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.infra.NetworkClient;
import com.garlelio.sdk.infra.ThreadUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * 拉取事件转发配置，失败按 1 → 2 → 4 → 8 秒指数退避，总共最多 5 次尝试。
 *
 * <p>解析失败直接回调原异常，不再重试。
 */
final class EventForwardingFetcher {

  interface Transport {
    void post(String path, String body, TransportCallback callback);
  }

  interface TransportCallback {
    void onResponse(int code, String body);

    void onFailure(Exception e);
  }

  interface Scheduler {
    void schedule(Runnable task, long delayMs);
  }

  interface Callback {
    void onSuccess(EventForwardingConfig config, long fetchedAtMs);

    void onFailure(Exception e);
  }

  private static final String TAG = "EventForwardingFetcher";
  private static final int MAX_ATTEMPTS = 5;
  private static final long RETRY_BASE_DELAY_MS = 1000L;

  interface FetchControl {
    boolean shouldContinue();
  }

  private final Transport transport;
  private final String path;
  private final Gson gson = new Gson();
  private final Scheduler scheduler;
  private final boolean logRetries;

  /**
   * Retry logging is on only for the NetworkClient constructor. The Transport/Scheduler
   * constructor turns it off.
   */
  private EventForwardingFetcher(
      String path, Transport transport, Scheduler scheduler, boolean logRetries) {
    this.path = path;
    this.transport = transport;
    this.scheduler = scheduler;
    this.logRetries = logRetries;
  }

  /**
   * Adapts NetworkClient to Transport by passing the response code and body through, and uses
   * ThreadUtil::schedule for retry delays.
   */
  EventForwardingFetcher(String path, NetworkClient networkClient) {
    this(
        path,
        (requestPath, body, callback) ->
            networkClient.postAsync(
                requestPath,
                body,
                new NetworkClient.NetworkCallback() {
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

  EventForwardingFetcher(String path, Transport transport, Scheduler scheduler) {
    this(path, transport, scheduler, false);
  }

  void fetch(
      DeviceInfo deviceInfo,
      String userId,
      String anonymousId,
      String deviceId,
      String appId,
      String projectId,
      Callback callback) {
    // A FetchControl that always continues, so the retries are never cut short.
    fetch(
        deviceInfo,
        userId,
        anonymousId,
        deviceId,
        appId,
        projectId,
        () -> true,
        callback);
  }

  void fetch(
      DeviceInfo deviceInfo,
      String userId,
      String anonymousId,
      String deviceId,
      String appId,
      String projectId,
      FetchControl fetchControl,
      Callback callback) {
    String jsonBody =
        buildRequestBody(deviceInfo, userId, anonymousId, deviceId, appId, projectId);
    // The body is built once and reused on every retry, so all attempts carry the same request_id.
    fetchWithRetry(jsonBody, 1, fetchControl, callback);
  }

  /** 构造请求体，键名为 snake_case。 */
  String buildRequestBody(
      DeviceInfo deviceInfo,
      String userId,
      String anonymousId,
      String deviceId,
      String appId,
      String projectId) {
    JsonObject obj = new JsonObject();
    obj.addProperty("request_id", "req_" + UUID.randomUUID());
    obj.addProperty("user_id", userId);
    if (anonymousId != null) {
      obj.addProperty("anonymous_id", anonymousId);
    }
    if (deviceId != null && !deviceId.isEmpty()) {
      obj.addProperty("device_id", deviceId);
    }
    // project_id is sent as an empty string when null, while package_name and anonymous_id are
    // omitted when null.
    obj.addProperty("project_id", projectId != null ? projectId : "");
    obj.addProperty("app_id", appId);
    if (deviceInfo.packageName != null) {
      obj.addProperty("package_name", deviceInfo.packageName);
    }
    obj.addProperty("platform", deviceInfo.platform);
    obj.addProperty("os_version", deviceInfo.osVersion != null ? deviceInfo.osVersion : "");
    obj.addProperty("app_version", deviceInfo.appVersion != null ? deviceInfo.appVersion : "");
    obj.addProperty("sdk_version", deviceInfo.sdkVersion != null ? deviceInfo.sdkVersion : "");
    obj.addProperty("install_ts", deviceInfo.installTs);
    return obj.toString();
  }

  private void fetchWithRetry(
      String jsonBody, int attempt, FetchControl fetchControl, Callback callback) {
    if (!fetchControl.shouldContinue()) {
      return;
    }
    transport.post(
        path,
        jsonBody,
        new TransportCallback() {
          @Override
          public void onResponse(int code, String body) {
            // Any 2xx response ends retrying, even if parsing then fails.
            if (code >= 200 && code < 300) {
              parseSuccess(body, callback);
            } else {
              retryOrFail(
                  jsonBody,
                  attempt,
                  new RuntimeException("Event forwarding request failed with code: " + code),
                  fetchControl,
                  callback);
            }
          }

          @Override
          public void onFailure(Exception e) {
            retryOrFail(jsonBody, attempt, e, fetchControl, callback);
          }
        });
  }

  private void parseSuccess(String body, Callback callback) {
    if (body == null || body.trim().isEmpty()) {
      callback.onFailure(new IllegalArgumentException("Empty event forwarding response"));
      return;
    }
    try {
      EventForwardingResponse response = gson.fromJson(body, EventForwardingResponse.class);
      // Gson can return null for a non-blank body such as the literal JSON null.
      if (response == null) {
        throw new IllegalArgumentException("Invalid response root");
      }
      // A response without event_forwarding normalizes to the disabled config and still counts as
      // success. The timestamp is taken when parsing ends.
      callback.onSuccess(
          EventForwardingConfig.normalize(response.eventForwarding), System.currentTimeMillis());
    } catch (Exception e) {
      callback.onFailure(e);
    }
  }

  private void retryOrFail(
      String jsonBody,
      int attempt,
      Exception lastError,
      FetchControl fetchControl,
      Callback callback) {
    // Checked again here because the stop request may have come while the request was in flight.
    if (!fetchControl.shouldContinue()) {
      return;
    }
    // Attempts are counted from 1, so the error from the fifth attempt is the one reported.
    if (attempt >= MAX_ATTEMPTS) {
      callback.onFailure(lastError);
      return;
    }
    // The delay doubles each time: attempt 1 waits 1000 ms, then 2000, 4000 and 8000 ms, which is
    // 15 s in total before the fifth attempt.
    long delay = RETRY_BASE_DELAY_MS << (attempt - 1);
    if (logRetries) {
      Logger.w(
          TAG,
          "Retry event forwarding fetch in " + delay + "ms, next attempt=" + (attempt + 1)
              + "/" + MAX_ATTEMPTS);
    }
    scheduler.schedule(
        () -> fetchWithRetry(jsonBody, attempt + 1, fetchControl, callback), delay);
  }
}
