/*
 * Base of payment SDKs: order is the entry point, and unless overridden it goes straight to pay.
 */
package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.gamesdk.event.data.PayEventData;

/**
 * 第三方支付SDK：order 是下单入口，pay 拉起渠道支付
 */
public abstract class SDKPayImpl extends SDKBase {

    public void order(PayEventData.PayData data) {
        pay(data);
    }

    public abstract void pay(PayEventData.PayData data);
}
