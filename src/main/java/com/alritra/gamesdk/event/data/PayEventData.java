/*
 * Plain holders for a pay flow. PayReq carries the game's product request and its callback.
 * PayData gathers that request with the product info, the chosen pay type and the order as the
 * flow fills them in.
 */
package com.alritra.gamesdk.event.data;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;

import java.util.HashMap;

/**
 * Payloads of the pay events.
 */
public class PayEventData {

    public enum ProductType {
        CHARGE_DIRECT, CONSUME_DIAMOND, INAPP, SUBS
    }

    public static class PayReq {
        public String prodId;
        public String prodName;
        public String prodPrice;
        public String prodCount;
        public String appInfo;
        public String gameId;
        public String offerToken;
        public HashMap<String, String> extra;
        public SDKCallBack.Pay pay;
        public ProductType productType;
    }

    public static class PayData {
        public PayReq payReq;
        public ProductInfo productInfo;
        /**
         * Written by the pay type dialog when the player taps a type, just before it hands this
         * PayData to its listener.
         */
        public PayType payType;
        public OrderInfo orderInfo;
    }
}
