package com.alritra.gamesdk.util;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.data.PayEventData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ends a third-party pay that the channel reports as paid: the pay callback gets success (0) with
 * the order's product, game order and pay type.
 */
public class QueryOrder {

    public void queryOrderStatus(PayEventData.PayData payData) {
        JSONObject order = new JSONObject();
        try {
            order.put("prodId", payData.payReq != null ? payData.payReq.prodId : null);
            order.put("appInfo", payData.payReq != null ? payData.payReq.appInfo : null);
            order.put("payType", payData.payType != null ? payData.payType.paytype : null);
        } catch (JSONException e) {
            SDKLog.e(e.getMessage());
        }
        SDKLog.i("queryOrderStatus, order:" + order);
        SDKCallBack.Pay pay = SDKCallBacks.getIns().getPayCallBack();
        if (pay != null) {
            pay.callback(SDKCallBack.Pay.PAY_CODE_SUCCESS, order.toString());
        }
    }
}
