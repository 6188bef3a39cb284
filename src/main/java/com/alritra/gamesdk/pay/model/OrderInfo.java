package com.alritra.gamesdk.pay.model;

import org.json.JSONObject;

/**
 * The order the pay server made for one payment.
 */
public class OrderInfo {
    public String platformOrderId;
    public String chargeType;
    public JSONObject chargeData;
}
