/*
 * Collects the string fields of a local-delivery purchase record and turns them into one flat JSON
 * object string. Callers fill the public fields directly and then call getJsonString, which reads
 * their values at that moment.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLocalDeliverParameter {
    public String userId;
    public String prodId;
    public String prodOrderId;
    public String platformOrderId;
    public String prodName;
    public String prodPrice;
    public String gameId;
    public String action;
    public String prodCount;
    public String skuPrice;
    public String skuPriceCode;
    public String skuId;
    public String priceAmountMicros;
    public String accountId;
    public String userPath;
    public String purchaseToken;
    public String orderTrackId;
    public String channelOrderId;

    /**
     * Builds a fresh JSONObject on each call, with one key per field named exactly like the field.
     * With Android's org.json, putting a null value removes the key, so unset fields are left out
     * rather than written as null.
     */
    public String getJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("prodId", prodId);
            jsonObject.put("prodCount", prodCount);
            jsonObject.put("prodOrderId", prodOrderId);
            jsonObject.put("platformOrderId", platformOrderId);
            jsonObject.put("prodName", prodName);
            jsonObject.put("prodPrice", prodPrice);
            jsonObject.put("gameId", gameId);
            jsonObject.put("action", action);
            jsonObject.put("skuPrice", skuPrice);
            jsonObject.put("skuPriceCode", skuPriceCode);
            jsonObject.put("skuId", skuId);
            jsonObject.put("priceAmountMicros", priceAmountMicros);
            jsonObject.put("accountId", accountId);
            jsonObject.put("userPath", userPath);
            jsonObject.put("purchaseToken", purchaseToken);
            jsonObject.put("channelOrderId", channelOrderId);
            jsonObject.put("orderTrackId", orderTrackId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
