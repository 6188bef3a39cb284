package com.alritra.gamesdk.util;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.data.PayEventData;

/**
 * Ends a third-party pay that did not go through: the pay callback gets cancel (-1) when the user
 * cancelled (code 1), else failed (1).
 */
public class ActionRecord {

    public static void cancelOrder(String platformOrderId, String paytype, String msg, int code, PayEventData.PayData payData) {
        SDKLog.i("cancelOrder, platformOrderId:" + platformOrderId + ", paytype:" + paytype + ", code:" + code + ", msg:" + msg);
        SDKCallBack.Pay pay = SDKCallBacks.getIns().getPayCallBack();
        if (pay != null) {
            pay.callback(code == 1 ? SDKCallBack.Pay.PAY_CODE_CANCEL : SDKCallBack.Pay.PAY_CODE_FAILED, msg);
        }
    }
}
