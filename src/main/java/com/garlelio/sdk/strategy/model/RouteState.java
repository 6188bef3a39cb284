/*
 * A Gson-mapped record of routing state, apparently tracking the last ad unit and mediation that
 * succeeded or were requested, with a last-update time in milliseconds.
 */
package com.garlelio.sdk.strategy.model;

import com.google.gson.annotations.SerializedName;

public class RouteState {

    @SerializedName("last_success_ad_unit_id")
    public String lastSuccessAdUnitId;

    /**
     * Starts at -1, which Gson keeps when the key is absent because the implicit no-arg
     * constructor runs the initializer.
     */
    @SerializedName("last_success_ad_unit_index")
    public int lastSuccessAdUnitIndex = -1;

    @SerializedName("current_mid")
    public String currentMid;

    @SerializedName("last_requested_mid")
    public String lastRequestedMid;

    @SerializedName("last_ad_unit_count")
    public int lastAdUnitCount;

    @SerializedName("last_request_source")
    public String lastRequestSource;

    @SerializedName("updated_at_ms")
    public long updatedAtMs;
}
