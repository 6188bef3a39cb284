package com.calrivik.log.ebarton;

import java.util.Locale;

/**
 * Kind of a profile event; its lower-case name is sent as the event name. No kind is used yet.
 */
public enum ProfileType {
    ;

    public String getEventType() {
        return name().toLowerCase(Locale.ROOT);
    }
}
