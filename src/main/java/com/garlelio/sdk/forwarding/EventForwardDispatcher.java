/*
 * Forwards ad-show and revenue-paid events to provider adapters, following the forwarding config
 * that is current when the event arrives. onAdShow and onRevenuePaid read the config on the
 * caller's thread and hand a dispatch task to the executor. dispatch walks each configured target,
 * looks up its adapter by target name, skips adapters that are missing or not ready, then runs
 * revenue and custom-event reporting. Both kinds of reporting share one bounded, insertion-ordered
 * key set in markNew, so an event is forwarded at most once per show id while its key is among the
 * latest 1024. Results of revenue-trigger calls go to the ExecutionReporter.
 */
package com.garlelio.sdk.forwarding;

import com.garlelio.sdk.infra.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 第三方事件转发调度器。
 *
 * <p>转发任务提交到传入的 executor 执行，按 key 去重，避免同一展示重复上报。
 */
final class EventForwardDispatcher {

  /**
   * 转发执行状态。
   *
   * <p>{@code invoked} 表示 SDK 已调用第三方 Adapter，{@code failed} 表示调用时抛出异常。
   */
  static final String STATUS_INVOKED = "invoked";
  static final String STATUS_SKIPPED = "skipped";
  static final String STATUS_FAILED = "failed";

  interface ConfigProvider {
    EventForwardingConfig current();
  }

  interface ExecutionReporter {
    void report(Execution execution);
  }

  /**
   * Record of one adapter call handed to the ExecutionReporter. eventId is null for revenue
   * reports, and fieldCount is the size of the resolved payload map.
   */
  static final class Execution {
    final String configVersion;
    final String target;
    final String eventId;
    final String eventName;
    final String forwardApi;
    final String status;
    final ForwardingEventContext context;
    final int fieldCount;

    Execution(
        String configVersion,
        String target,
        String eventId,
        String eventName,
        String forwardApi,
        String status,
        ForwardingEventContext context,
        int fieldCount) {
      this.configVersion = configVersion;
      this.target = target;
      this.eventId = eventId;
      this.eventName = eventName;
      this.forwardApi = forwardApi;
      this.status = status;
      this.context = context;
      this.fieldCount = fieldCount;
    }
  }

  private static final String TAG = "EventForwardDispatcher";
  /**
   * Limit on remembered dedupe keys. Once it is exceeded, markNew evicts the earliest inserted
   * keys first.
   */
  private static final int MAX_DEDUPE_KEYS = 1024;
  private static final String FIREBASE_REVENUE_EVENT_NAME = "ad_impression";
  private static final String API_AD_REVENUE = "ad_revenue";
  private static final String API_APP_EVENT = "app_event";
  private static final String API_LOG_EVENT = "log_event";

  private final ConfigProvider configProvider;
  private final ForwardingPayloadResolver payloadResolver;
  private final Executor executor;
  private final ExecutionReporter executionReporter;
  private final Map<String, ForwardingProviderAdapter> adapters;
  /**
   * Insertion order is what lets markNew find the oldest key. The map is read and written only
   * inside synchronized markNew.
   */
  private final LinkedHashMap<String, Boolean> dedupeKeys = new LinkedHashMap<>();

  EventForwardDispatcher(
      ConfigProvider configProvider,
      ForwardingPayloadResolver payloadResolver,
      List<ForwardingProviderAdapter> adapters,
      Executor executor,
      ExecutionReporter executionReporter) {
    this.configProvider = configProvider;
    this.payloadResolver = payloadResolver;
    this.executor = executor;
    this.executionReporter = executionReporter;
    // Keyed by adapter.target() and null entries are skipped. If two adapters return the same
    // target, the later one in the list replaces the earlier one.
    this.adapters = new LinkedHashMap<>();
    for (ForwardingProviderAdapter adapter : adapters) {
      if (adapter != null) {
        this.adapters.put(adapter.target(), adapter);
      }
    }
  }

  EventForwardDispatcher(
      ConfigProvider configProvider,
      ForwardingPayloadResolver payloadResolver,
      List<ForwardingProviderAdapter> adapters,
      Executor executor) {
    // A no-op reporter, so execution tracking is simply dropped.
    this(configProvider, payloadResolver, adapters, executor, execution -> {});
  }

  /**
   * One worker thread, so dispatch tasks run one at a time in submission order.
   */
  static Executor newSerialExecutor() {
    return Executors.newSingleThreadExecutor();
  }

  void onAdShow(ForwardingEventContext context) {
    enqueue(EventForwardingConfig.TRIGGER_AD_SHOW, context);
  }

  void onRevenuePaid(ForwardingEventContext context) {
    enqueue(EventForwardingConfig.TRIGGER_REVENUE_PAID, context);
  }

  private void enqueue(String trigger, ForwardingEventContext context) {
    // The config is captured here, before queuing, so the task uses the config as it was at
    // enqueue time even if it is replaced before the task runs.
    EventForwardingConfig config = configProvider.current();
    if (!config.enabled || config.targets == null || config.targets.isEmpty()) {
      return;
    }
    executor.execute(
        () -> {
          try {
            dispatch(config, trigger, context);
          } catch (Throwable t) {
            Logger.e(TAG, "Uncaught event forwarding dispatch error", t);
          }
        });
  }

  private void dispatch(
      EventForwardingConfig config, String trigger, ForwardingEventContext context) {
    if (config.targets == null) {
      return;
    }
    for (EventForwardingConfig.Target target : config.targets) {
      if (target == null || target.target == null) {
        continue;
      }
      ForwardingProviderAdapter adapter = adapters.get(target.target);
      if (adapter == null || !safeIsReady(adapter)) {
        continue;
      }
      // Only a revenue-paid event on a target with revenueEnabled sends a revenue report. The
      // target's custom events are still processed afterward, so one revenue event can produce
      // both kinds of call.
      if (EventForwardingConfig.TRIGGER_REVENUE_PAID.equals(trigger) && target.revenueEnabled) {
        reportRevenue(config, target.target, adapter, context);
      }
      reportCustomEvents(config, target, adapter, trigger, context);
    }
  }

  private void reportRevenue(
      EventForwardingConfig config,
      String target,
      ForwardingProviderAdapter adapter,
      ForwardingEventContext context) {
    // A null payload returns before markNew, so the key is not used up and a later event with the
    // same show id can still be forwarded.
    HashMap fields = payloadResolver.resolveRevenue(target, context);
    if (fields == null) {
      return;
    }
    // Example: target "firebase" with show "s1" gives the key "revenue|firebase|s1", and a second
    // revenue event for s1 is skipped. The key is marked before the adapter call, so a call that
    // throws is not repeated for that show.
    if (!markNew("revenue|" + target + "|" + context.showId)) {
      return;
    }
    try {
      adapter.reportRevenue(context, fields);
      reportRevenueExecution(config, target, STATUS_INVOKED, context, fields.size());
    } catch (Throwable t) {
      reportRevenueExecution(config, target, STATUS_FAILED, context, fields.size());
      Logger.e(TAG, "Revenue forwarding failed, target=" + target, t);
    }
  }

  private void reportCustomEvents(
      EventForwardingConfig config,
      EventForwardingConfig.Target target,
      ForwardingProviderAdapter adapter,
      String trigger,
      ForwardingEventContext context) {
    if (target.customEvents == null) {
      return;
    }
    for (EventForwardingConfig.CustomEvent event : target.customEvents) {
      // Skips events that are disabled, belong to the other trigger, or lack an id or name.
      if (event == null
          || !event.enabled
          || !trigger.equals(event.trigger)
          || event.eventId == null
          || event.eventName == null) {
        continue;
      }
      // Custom events are reported to the ExecutionReporter only on revenue-paid. Ad-show custom
      // events are forwarded but not tracked.
      boolean recordExecution = EventForwardingConfig.TRIGGER_REVENUE_PAID.equals(trigger);
      HashMap fields =
          payloadResolver.resolveCustomEvent(target.target, event, context);
      if (fields == null) {
        continue;
      }
      // The key holds target, event id, trigger and show id, for example
      // "custom|appsflyer|e1|onAdShow|s1". The same event id under another target gets its own
      // key.
      if (!markNew("custom|" + target.target + "|" + event.eventId + "|" + trigger + "|" + context.showId)) {
        continue;
      }
      try {
        adapter.reportCustomEvent(event.eventName, fields);
        if (recordExecution) {
          reportCustomExecution(
              config, target.target, event, STATUS_INVOKED, context, fields.size());
        }
      } catch (Throwable t) {
        if (recordExecution) {
          reportCustomExecution(
              config, target.target, event, STATUS_FAILED, context, fields.size());
        }
        Logger.e(TAG, "Custom event forwarding failed, target=" + target.target
            + ", eventId=" + event.eventId, t);
      }
    }
  }

  /**
   * Returns true only when isReady returns true. A false result or an exception is logged, and the
   * target is skipped for this dispatch only.
   */
  private boolean safeIsReady(ForwardingProviderAdapter adapter) {
    try {
      if (adapter.isReady()) {
        return true;
      }
      Logger.w(TAG, "Provider is not initialized, skip target=" + adapter.target());
    } catch (Throwable t) {
      Logger.e(TAG, "Provider readiness check failed, target=" + adapter.target(), t);
    }
    return false;
  }

  private void reportRevenueExecution(
      EventForwardingConfig config,
      String target,
      String status,
      ForwardingEventContext context,
      int fieldCount) {
    reportExecution(
        new Execution(
            config.configVersion,
            target,
            null,
            revenueEventName(target),
            revenueForwardApi(target),
            status,
            context,
            fieldCount));
  }

  private void reportCustomExecution(
      EventForwardingConfig config,
      String target,
      EventForwardingConfig.CustomEvent event,
      String status,
      ForwardingEventContext context,
      int fieldCount) {
    reportExecution(
        new Execution(
            config.configVersion,
            target,
            event.eventId,
            event.eventName != null ? event.eventName : "",
            customForwardApi(target),
            status,
            context,
            fieldCount));
  }

  /**
   * Reporter exceptions are logged and swallowed, so tracking failures never change the forwarding
   * outcome or stop the remaining targets.
   */
  private void reportExecution(Execution execution) {
    try {
      executionReporter.report(execution);
    } catch (Throwable t) {
      Logger.e(TAG, "Revenue forwarding execution tracking failed, target=" + execution.target, t);
    }
  }

  /**
   * firebase maps to "ad_impression" and facebook to "AdImpression". Any other target, appsflyer
   * included, gets an empty name.
   */
  private static String revenueEventName(String target) {
    if (EventForwardingConfig.TARGET_FIREBASE.equals(target)) {
      return FIREBASE_REVENUE_EVENT_NAME;
    }
    if (EventForwardingConfig.TARGET_FACEBOOK.equals(target)) {
      return "AdImpression";
    }
    return "";
  }

  private static String revenueForwardApi(String target) {
    // appsflyer maps to ad_revenue. Every other target maps to log_event.
    return EventForwardingConfig.TARGET_APPSFLYER.equals(target) ? API_AD_REVENUE : API_LOG_EVENT;
  }

  private static String customForwardApi(String target) {
    return EventForwardingConfig.TARGET_APPSFLYER.equals(target) ? API_APP_EVENT : API_LOG_EVENT;
  }

  /**
   * Returns true only the first time a key is seen. When the 1025th key is inserted, the oldest
   * key is evicted, so that event would count as new again.
   */
  private synchronized boolean markNew(String key) {
    if (dedupeKeys.containsKey(key)) {
      return false;
    }
    dedupeKeys.put(key, Boolean.TRUE);
    while (dedupeKeys.size() > MAX_DEDUPE_KEYS) {
      String oldest = dedupeKeys.keySet().iterator().next();
      dedupeKeys.remove(oldest);
    }
    return true;
  }
}
