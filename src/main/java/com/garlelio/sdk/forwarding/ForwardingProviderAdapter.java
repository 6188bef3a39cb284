/*
 * One forwarding target: its name, its readiness, and how it sends revenue and custom events.
 */
package com.garlelio.sdk.forwarding;

import java.util.HashMap;

interface ForwardingProviderAdapter {
    String target();
    boolean isReady();
    void reportRevenue(ForwardingEventContext context, HashMap<String, String> fields);
    void reportCustomEvent(String eventName, HashMap<String, String> fields);
}
