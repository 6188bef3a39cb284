package com.calrivik.log.ebarton;

import java.util.Locale;

/**
 * Event category; its lower-case name is sent as the event's "type".
 */
public enum EventType {
    TRACK, LOGIN, PAY, GAME, COIN, PUSH, PREFORMANCE, SDK, GARLELIO, PROFILE;

    public String getEventType() {
        return name().toLowerCase(Locale.ROOT);
    }
}
