/*
 * Gson shape of the config JSON: the server time and the event_forwarding block.
 */
package com.garlelio.sdk.forwarding;

import com.google.gson.annotations.SerializedName;

final class EventForwardingResponse {
    @SerializedName("server_time_ms") long serverTimeMs;
    @SerializedName("event_forwarding") EventForwardingConfig eventForwarding;
}
