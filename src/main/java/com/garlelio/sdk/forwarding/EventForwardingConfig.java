/*
 * Gson model of the forwarding config, with normalize building a filtered, unmodifiable copy.
 * Strings are trimmed, and blank ones become null. Only appsflyer, facebook and firebase targets
 * are kept, each once, by first occurrence. Within a target, custom events need an id, a name and
 * a known trigger, and ids must be unique. Params are deduplicated and capped at 25. disabled() is
 * the result for a null source.
 */
package com.garlelio.sdk.forwarding;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 事件转发配置模型。
 *
 * <p>对应服务端响应中的 {@code event_forwarding}。
 */
public final class EventForwardingConfig {

  public static final String TRIGGER_AD_SHOW = "onAdShow";
  public static final String TRIGGER_REVENUE_PAID = "onRevenuePaid";

  public static final String TARGET_APPSFLYER = "appsflyer";
  public static final String TARGET_FACEBOOK = "facebook";
  public static final String TARGET_FIREBASE = "firebase";

  public boolean enabled;

  @SerializedName("config_version")
  public String configVersion;

  @SerializedName("ttl_sec")
  public long ttlSec;

  public List<Target> targets;

  public static final class Target {
    public String target;

    @SerializedName("revenue_enabled")
    public boolean revenueEnabled;

    @SerializedName("custom_events")
    public List<CustomEvent> customEvents;
  }

  public static final class CustomEvent {
    @SerializedName("event_id")
    public String eventId;

    public boolean enabled;

    @SerializedName("event_name")
    public String eventName;

    public String trigger;
    public List<String> params;
  }

  /**
   * A disabled config with an empty target list, so the dispatcher queues nothing for it.
   */
  public static EventForwardingConfig disabled() {
    EventForwardingConfig config = new EventForwardingConfig();
    config.enabled = false;
    config.targets = Collections.emptyList();
    return config;
  }

  public static EventForwardingConfig normalize(EventForwardingConfig source) {
    if (source == null) {
      return disabled();
    }
    EventForwardingConfig config = new EventForwardingConfig();
    config.enabled = source.enabled;
    config.configVersion = trimToNull(source.configVersion);
    config.ttlSec = source.ttlSec;

    List<Target> targets = new ArrayList<>();
    Set<String> targetNames = new LinkedHashSet<>();
    if (source.targets != null) {
      for (Target target : source.targets) {
        String targetName = target != null ? trimToNull(target.target) : null;
        // add returns false for a repeated name. For example, entries "firebase" and " firebase "
        // both trim to "firebase", and only the first is kept.
        if (isKnownTarget(targetName) && targetNames.add(targetName)) {
          targets.add(normalizeTarget(targetName, target));
        }
      }
    }
    config.targets = Collections.unmodifiableList(targets);
    return config;
  }

  private static Target normalizeTarget(String targetName, Target source) {
    Target target = new Target();
    target.target = targetName;
    target.revenueEnabled = source.revenueEnabled;

    List<CustomEvent> customEvents = new ArrayList<>();
    Set<String> eventIds = new LinkedHashSet<>();
    if (source.customEvents != null) {
      for (CustomEvent event : source.customEvents) {
        String eventId = event != null ? trimToNull(event.eventId) : null;
        String eventName = event != null ? trimToNull(event.eventName) : null;
        String trigger = event != null ? trimToNull(event.trigger) : null;
        // Ids are unique per target only. The enabled flag is copied as is, so disabled events
        // survive here and are skipped later by the dispatcher.
        if (eventId != null
            && eventName != null
            && isKnownTrigger(trigger)
            && eventIds.add(eventId)) {
          CustomEvent customEvent = new CustomEvent();
          customEvent.eventId = eventId;
          customEvent.enabled = event.enabled;
          customEvent.eventName = eventName;
          customEvent.trigger = trigger;
          customEvent.params = normalizeParams(event.params);
          customEvents.add(customEvent);
        }
      }
    }
    target.customEvents = Collections.unmodifiableList(customEvents);
    return target;
  }

  private static List<String> normalizeParams(List<String> params) {
    if (params == null || params.isEmpty()) {
      return Collections.emptyList();
    }
    Set<String> paramSet = new LinkedHashSet<>();
    for (String param : params) {
      String trimmed = trimToNull(param);
      if (trimmed != null) {
        paramSet.add(trimmed);
      }
      // Checked after each element, so the loop stops once 25 distinct non-blank params are
      // collected. Duplicates do not count toward the limit, and first-appearance order is kept.
      if (paramSet.size() == 25) {
        break;
      }
    }
    return Collections.unmodifiableList(new ArrayList<>(paramSet));
  }

  private static boolean isKnownTarget(String target) {
    return TARGET_APPSFLYER.equals(target)
        || TARGET_FACEBOOK.equals(target)
        || TARGET_FIREBASE.equals(target);
  }

  private static boolean isKnownTrigger(String trigger) {
    return TRIGGER_AD_SHOW.equals(trigger) || TRIGGER_REVENUE_PAID.equals(trigger);
  }

  /**
   * Example: "  " becomes null, and " a " becomes "a".
   */
  private static String trimToNull(String value) {
    if (value == null) {
      return null;
    }
    String trimmed = value.trim();
    return trimmed.isEmpty() ? null : trimmed;
  }
}
