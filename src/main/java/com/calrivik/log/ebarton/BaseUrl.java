package com.calrivik.log.ebarton;

/**
 * Collector that events are uploaded to. The address is a setting: the system property
 * "ga.url.<name in lower case>" (e.g. ga.url.international), which the host sets; unset, nothing
 * can be sent and the events stay stored.
 */
public enum BaseUrl {
    INTERNATIONAL;

    public String getBaseUrl() {
        return System.getProperty("ga.url." + name().toLowerCase(java.util.Locale.ROOT), "");
    }
}
