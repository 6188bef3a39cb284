package com.alritra.gamesdk.pay.ui;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.response.ProductInfoResult;

/**
 * The switch between the new pay UI and the pay type dialog. This build has no new pay UI, so
 * PayManager always takes the dialog path.
 */
public class PayUIManager {
    private static PayUIManager instance;

    public static PayUIManager getInstance() {
        if (instance == null) {
            instance = new PayUIManager();
        }
        return instance;
    }

    public boolean supportNewPayUI() {
        return false;
    }

    /**
     * Only reached when supportNewPayUI() is true; without the new UI the charge fails.
     */
    public void onChargeBack(ProductInfoResult result, PayEventData.PayReq payReq) {
        SDKCallBack.Pay pay = SDKCallBacks.getIns().getPayCallBack();
        if (pay != null) {
            pay.callback(SDKCallBack.Pay.PAY_CODE_FAILED, "new pay UI is not in this build");
        }
    }
}
