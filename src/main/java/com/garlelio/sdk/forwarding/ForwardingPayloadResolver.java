/*
 * Builds the string field map that an adapter sends for a revenue event or for a configured custom
 * event.
 */
package com.garlelio.sdk.forwarding;

import java.util.HashMap;

interface ForwardingPayloadResolver {
    HashMap<String, String> resolveRevenue(String targetName, ForwardingEventContext context);
    HashMap<String, String> resolveCustomEvent(
            String sourceEvent, EventForwardingConfig.CustomEvent customEvent, ForwardingEventContext context);
}
