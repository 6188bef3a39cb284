/*
 * Builds and sends pay-flow analytics events for the Google Play billing channel, one public
 * method per step and outcome: SKU query, billing point lookup, connection, channel pay request,
 * charge callback, local delivery, purchase check, purchased-list check and consume. Each report
 * starts from getCommonParamsBuilder, which sets fixed channel fields and the pay type, then adds
 * request fields from PayData when one is given. appendPurchaseParam then adds fields read from a
 * Purchase, using hasValidValue so that product and order ids from the request are kept. The
 * static maps and inventories on HwGooglePlay are read as shared state to translate product ids
 * and to fill price and cached purchase data. Each finished builder goes to GASDKMnanger's tracker
 * under EventType.PAY.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.alritra.gamecenter.android.third.HwGooglePlay;
import com.alritra.gamecenter.android.thirdSDK.HwGooglePlaySDK;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.util.SDKLog;

/**
 * Holds no state; every member is static, and each call builds and sends its own parameter set.
 */
public class GAReporter {
    /**
     * 支付开始请求详细信息
     *
     * @description：请求支付信息
     * @param sd_c_scene    请求的场景
     */
    public static void reportQuerySkuDetailsStart(boolean isSub, int sd_c_scene) {
        // payData is null here, so the event carries only the channel fields and the pay type
        // chosen from isSub, plus the scene as a decimal string.
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(isSub, null);
        paramsBuilder.append("sdk_c_scene", String.valueOf(sd_c_scene))
                .append("sdk_event_type", "normal");
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_google_pay_query_all_skudetails_start", paramsBuilder);
    }


    /**
     * @param sd_c_scene 参考 reportQuerySkuDetailsStart
     * @description： 请求fail
     */
    public static void reportQuerySkuDetailsFail(boolean isSub, int sd_c_scene, String channelErrorMsg, String channelErrorCode, String errorMsg, String errorCode, String eventTips) {
        // Each error field goes through appendNotNullValue, so a null or empty code or message is
        // left out of the event rather than sent blank.
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(isSub, null);
        appendNotNullValue(paramsBuilder, "sdk_channel_error_code", channelErrorCode);
        appendNotNullValue(paramsBuilder, "sdk_channel_error_msg", channelErrorMsg);
        appendNotNullValue(paramsBuilder, "sdk_error_code", errorCode);
        appendNotNullValue(paramsBuilder, "sdk_error_msg", errorMsg);
        appendNotNullValue(paramsBuilder, "sdk_event_tips", eventTips);
        paramsBuilder.append("sdk_c_scene", String.valueOf(sd_c_scene))
                .append("sdk_event_type", "abnormal");
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_google_pay_query_all_skudetails_fail", paramsBuilder);
    }

    /**
     * @param sd_c_scene 参考 reportQuerySkuDetailsStart
     * @description： 请求succ
     */
    public static void reportQuerySkuDetailsSucc(boolean isSub, int sd_c_scene, String responseCount, String requestCount) {
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(isSub, null);
        // The counts are passed through as the caller formatted them, under keys without the sdk_
        // prefix that the other fields use.
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_google_pay_query_all_skudetails_succ", paramsBuilder.append("sdk_c_scene", String.valueOf(sd_c_scene))
                .append("responseCount", responseCount)
                .append("requestCount", requestCount)
                .append("sdk_event_type", "normal"));
    }

    /**
     * @description： 获取计费点
     * @param c_scene 场景
     */
    public static void reportGetBillingPointStart(int c_scene) {
        // Billing point events always use the non-subscription pay type, so sdk_pay_type depends
        // only on HwGooglePlaySDK.sEnableV4 here.
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(false, null);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_get_billing_point_start", paramsBuilder.append("sdk_c_scene", String.valueOf(c_scene))
                .append("sdk_event_type", "normal"));
    }

    /**
     * @param sd_c_scene     场景
     */
    public static void reportGetBillingPointFail(int sd_c_scene, String errorMsg, String errorCode, String eventTips) {
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(false, null);
        // Unlike reportQuerySkuDetailsFail, the error fields are appended without an emptiness
        // check, so null or empty values reach ParamsBuilder.append as they are.
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_get_billing_point_fail", paramsBuilder.append("sdk_c_scene", String.valueOf(sd_c_scene))
                .append("sdk_event_type", "abnormal")
                .append("sdk_error_msg", errorMsg)
                .append("sdk_error_code", errorCode)
                .append("sdk_event_tips", eventTips)
        );

    }

    /**
     * @description：获取计费点succ
     */
    public static void reportGetBillingPointSucc(int sd_c_scene) {
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(false, null);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_get_billing_point_succ", paramsBuilder.append("sdk_c_scene", String.valueOf(sd_c_scene))
                .append("sdk_event_type", "normal"));
    }

    /**
     * 根据计费点查询商品
     */
    public static void reportGetBillingPointByChannelStart(boolean isSub, PayEventData.PayData payData, String billingPoint) {
        // Passing payData makes getCommonParamsBuilder add the request's pay type, product id,
        // game order id, track id, and when present the platform order id, the offer token and the
        // subscription price fields.
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(isSub, payData);
        paramsBuilder.append("sdk_billing_point", billingPoint)
                .append("sdk_event_type", "normal");
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_get_billing_point_by_channel_start", paramsBuilder);
    }


    public static void reportGetBillingPointByChannelSucc(boolean isSub, PayEventData.PayData payData, String billingPoint, String sku_details) {
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(isSub, payData);
        // sku_details is sent as one opaque string under sdk_channel_product_info; nothing here
        // parses it.
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_get_billing_point_by_channel_succ", paramsBuilder.append("sdk_billing_point", billingPoint)
                .append("sdk_event_type", "normal")
                .append("sdk_channel_product_info", sku_details));
    }

    public static void reportGetBillingPointByChannelFail(boolean isSub, PayEventData.PayData payData, String billingPoint, String channel_error_msg, String channel_error_code) {
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(isSub, payData);
        // The channel error message and code are appended directly, so a null value is handed to
        // ParamsBuilder as is.
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_get_billing_point_by_channel_fail", paramsBuilder.append("sdk_billing_point", billingPoint)
                .append("sdk_channel_error_msg", channel_error_msg)
                .append("sdk_channel_error_code", channel_error_code)
                .append("sdk_event_type", "abnormal"));
    }

    public static void reportRequestChannelPaySucc(PayEventData.PayData payData, boolean isSub, Purchase purchase) {
        // The common builder must run before appendPurchaseParam: the product id and order id from
        // payData are appended first, and appendPurchaseParam fills those keys only when they are
        // still empty.
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(isSub, payData);
        appendPurchaseParam(paramsBuilder, purchase, isSub);
        paramsBuilder.append("sdk_event_type", "normal");
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_succ", paramsBuilder);
    }
    public static void reportRequestChannelPayFail(PayEventData.PayData payData, boolean isSub, Purchase purchase, String channel_error_msg, String channel_error_code, String error_msg) {
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(isSub, payData);
        // The Purchase may be null on a failed pay request; appendPurchaseParam then adds nothing
        // and only the request and error fields are sent.
        appendPurchaseParam(paramsBuilder, purchase, isSub);
        paramsBuilder.append("sdk_channel_error_code", channel_error_code)
                .append("sdk_channel_error_msg", channel_error_msg)
                .append("sdk_event_type", "abnormal");
        // error_msg is optional and dropped when null or empty, while the channel error code and
        // message are always appended.
        appendNotNullValue(paramsBuilder, "sdk_error_msg", error_msg);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_fail", paramsBuilder);
    }


    public static void reportChargeCallbackStart(int sd_c_scene, String succ_price, String succ_currency, String succ_price_amount,
                                                 String user_id, String user_id_path, String order_status, boolean isSub, Purchase purchase, String order_track_id) {
        // No PayData here, so sdk_product_id and sdk_order_id can only come from the Purchase. For
        // example, a subscription purchase whose first product is found in subsProductMap gets
        // that mapped id as sdk_product_id, and its decoded account profile id as sdk_order_id.
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(isSub, null);
        appendPurchaseParam(paramsBuilder, purchase, isSub);
        paramsBuilder.append("sdk_order_track_id", order_track_id)
                .append("sdk_order_status", order_status)
                .append("sdk_c_scene", String.valueOf(sd_c_scene))
                .append("sdk_succ_price", succ_price)
                .append("sdk_succ_price_amount", succ_price_amount)
                .append("sdk_succ_currency", succ_currency)
                .append("sdk_user_id_path", user_id_path)
                .append("sdk_user_id", user_id)
                .append("sdk_event_type", "normal");
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_charge_callback_start", paramsBuilder);
    }

    public static void reportChargeCallbackFail(int sd_c_scene, String succ_price, String succ_currency, String succ_price_amount,
                                                String user_id, String user_id_path, String order_status, boolean isSub, Purchase purchase,
                                                String order_track_id, String errorCode, String errorMsg) {
        // errorMsg is appended unconditionally, while errorCode is added after the chain only when
        // it is non-empty.
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(isSub, null);
        appendPurchaseParam(paramsBuilder, purchase, isSub);
        paramsBuilder.append("sdk_order_track_id", order_track_id)
                .append("sdk_order_status", order_status)
                .append("sdk_c_scene", String.valueOf(sd_c_scene))
                .append("sdk_succ_price", succ_price)
                .append("sdk_succ_price_amount", succ_price_amount)
                .append("sdk_succ_currency", succ_currency)
                .append("sdk_user_id_path", user_id_path)
                .append("sdk_user_id", user_id)
                .append("sdk_error_msg", errorMsg)
                .append("sdk_event_type", "abnormal");
        appendNotNullValue(paramsBuilder, "sdk_error_code", errorCode);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_charge_callback_fail", paramsBuilder);
    }

    public static void reportChargeCallbackSucc(int sd_c_scene, String succ_price, String succ_currency, String succ_price_amount,
                                                String user_id, String user_id_path, String order_status, boolean isSub, Purchase purchase,
                                                String order_track_id, String errorCode, String orderId) {
        // The charge callback reports carry the same price, currency, user and status fields; for
        // subscriptions, appendPriceInfo inside appendPurchaseParam has already appended price and
        // currency from the inventory before the caller's values are added.
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(isSub, null);
        appendPurchaseParam(paramsBuilder, purchase, isSub);
        paramsBuilder.append("sdk_order_track_id", order_track_id)
                .append("sdk_order_status", order_status)
                .append("sdk_c_scene", String.valueOf(sd_c_scene))
                .append("sdk_succ_price", succ_price)
                .append("sdk_succ_price_amount", succ_price_amount)
                .append("sdk_succ_currency", succ_currency)
                .append("sdk_user_id_path", user_id_path)
                .append("sdk_user_id", user_id)
                .append("sdk_error_code", errorCode)
                .append("sdk_event_type", "normal");
        // If appendPurchaseParam already put a sdk_order_id from the account profile id, this
        // appends the key a second time, and how ParamsBuilder handles a repeated key decides
        // which value is sent.
        appendNotNullValue(paramsBuilder, "sdk_order_id", orderId);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_charge_callback_succ", paramsBuilder);
    }

    public static void reportLocalDeliverStart(int sd_c_scene, String succ_price, String succ_currency, String succ_price_amount,
                                               String user_id, String user_id_path, String order_status, boolean isSub, Purchase purchase, String order_track_id) {
        // Delivery start and success send the same field set as reportChargeCallbackStart; only
        // the event name differs.
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(isSub, null);
        appendPurchaseParam(paramsBuilder, purchase, isSub);
        paramsBuilder.append("sdk_order_track_id", order_track_id)
                .append("sdk_order_status", order_status)
                .append("sdk_c_scene", String.valueOf(sd_c_scene))
                .append("sdk_succ_price", succ_price)
                .append("sdk_succ_price_amount", succ_price_amount)
                .append("sdk_succ_currency", succ_currency)
                .append("sdk_user_id_path", user_id_path)
                .append("sdk_user_id", user_id)
                .append("sdk_event_type", "normal");
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_notice_delivery_start", paramsBuilder);
    }

    public static void reportLocalDeliverSucc(int sd_c_scene, String succ_price, String succ_currency, String succ_price_amount,
                                              String user_id, String user_id_path, String order_status, boolean isSub, Purchase purchase, String order_track_id) {
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(isSub, null);
        appendPurchaseParam(paramsBuilder, purchase, isSub);
        paramsBuilder.append("sdk_order_track_id", order_track_id)
                .append("sdk_order_status", order_status)
                .append("sdk_c_scene", String.valueOf(sd_c_scene))
                .append("sdk_succ_price", succ_price)
                .append("sdk_succ_price_amount", succ_price_amount)
                .append("sdk_succ_currency", succ_currency)
                .append("sdk_user_id_path", user_id_path)
                .append("sdk_user_id", user_id)
                .append("sdk_event_type", "normal");
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_notice_delivery_succ", paramsBuilder);
    }

    public static void reportCheckPurchaseIllegality(int sd_c_scene, String succ_price, String succ_currency, String succ_price_amount,
                                                     String user_id, String user_id_path, String order_status, boolean isSub,
                                                     Purchase purchase, String order_track_id, String channel_error_msg) {
        // The caller must pass a non-null Purchase: appendPurchaseParam tolerates null, but the
        // signature read below dereferences it directly.
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(isSub, null);
        appendPurchaseParam(paramsBuilder, purchase, isSub);
        paramsBuilder.append("sdk_order_track_id", order_track_id)
                .append("sdk_order_status", order_status)
                .append("sdk_c_scene", String.valueOf(sd_c_scene))
                .append("sdk_succ_price", succ_price)
                .append("sdk_succ_price_amount", succ_price_amount)
                .append("sdk_succ_currency", succ_currency)
                .append("sdk_user_id_path", user_id_path)
                .append("sdk_user_id", user_id)
                .append("sdk_event_tips", purchase.getSignature())
                .append("sdk_channel_error_code", "defualt_params")
                .append("sdk_channel_error_msg", channel_error_msg)
                .append("sdk_event_type", "abnormal");
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_check_pay_status_by_channel_fail", paramsBuilder);
    }

    public static void reportCheckPurchasedListStart(int sd_c_scene) {
        // Only the scene and event type are added on top of the common fields.
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(false, null);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_check_purchased_list_start", paramsBuilder.append("sdk_c_scene", String.valueOf(sd_c_scene)).append("sdk_event_type", "normal"));
    }

    public static void reportCheckPurchasedListSucc(int sd_c_scene, Purchase purchase) {
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(false, null);
        // Every purchased-list entry is reported with isSub false, so its product id is looked up
        // in productMap, and the auto-renew and subscription price fields are never added.
        appendPurchaseParam(paramsBuilder, purchase, false);
        paramsBuilder.append("sdk_c_scene", String.valueOf(sd_c_scene)).append("sdk_event_type", "normal");
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_check_purchased_list_succ", paramsBuilder);

    }

    public static void reportCheckPurchasedListFail(int sd_c_scene, String channelErrorMsg, String channelErrorCode, String eventTips) {
        // The error fields are appended without emptiness checks, and the event type here is the
        // same one the start and success reports use.
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(false, null);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_check_purchased_list_fail", paramsBuilder.append("sdk_c_scene", String.valueOf(sd_c_scene)).append("sdk_channel_error_msg", channelErrorMsg).append("sdk_channel_error_code", channelErrorCode).append("sdk_event_tips", eventTips).append("sdk_event_type", "normal"));
    }


    public static void reportConsumeBillStart(Purchase purchase, String order_id, String order_status) {
        // Consume reports always use the non-subscription pay type and product mapping, whatever
        // the purchase type.
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(false, null);
        appendPurchaseParam(paramsBuilder, purchase, false);
        paramsBuilder.append("sdk_order_id", order_id).append("sdk_order_status", order_status)
                .append("sdk_event_type", "normal");
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_consume_bill_start", paramsBuilder);
    }

    public static void reportConsumeBillSucc(Purchase purchase, String order_id, String order_status) {
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(false, null);
        appendPurchaseParam(paramsBuilder, purchase, false);
        // The caller's order_id is appended after appendPurchaseParam has run, so it is added even
        // when the profile-id fallback already set sdk_order_id.
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_consume_bill_succ",
                paramsBuilder.append("sdk_order_id", order_id).append("sdk_order_status", order_status)
                        .append("sdk_event_type", "normal"));
    }

    public static void reportConsumeBillFail(Purchase purchase, String order_id, String order_status, String channelErrorMsg, String channelErrorCode) {
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(false, null);
        appendPurchaseParam(paramsBuilder, purchase, false);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_consume_bill_fail",
                paramsBuilder
                        .append("sdk_order_id", order_id)
                        .append("sdk_order_status", String.valueOf(order_status))
                        .append("sdk_event_type", "abnormal")
                        .append("sdk_channel_error_code", channelErrorCode)
                        .append("sdk_channel_error_msg", channelErrorMsg)

        );
    }


    public static void reportRequestChannelPayStart(boolean isSub, PayEventData.PayData payData, String billing_point, String sku_details, String eventTips) {
        // eventTips is appended directly, so the caller decides what context this start event
        // carries.
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(isSub, payData);
        paramsBuilder
                .append("sdk_channel_product_info", sku_details)
                .append("sdk_billing_point", billing_point)
                .append("sdk_event_type", "normal")
                .append("sdk_event_tips", eventTips);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_start", paramsBuilder);
    }


    public static void reportGooglePayConnectStart(int sd_c_scene) {
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(false, null);
        // The connection events carry only the scene, the event type and, on failure, the channel
        // error code and message on top of the common fields.
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_google_pay_connect_start", paramsBuilder.append("sdk_c_scene", String.valueOf(sd_c_scene))
                .append("sdk_event_type", "normal"));
    }

    public static void reportGooglePayConnectSucc(int sd_c_scene) {
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(false, null);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_google_pay_connect_succ", paramsBuilder.append("sdk_c_scene", String.valueOf(sd_c_scene)).append("sdk_event_type", "normal"));
    }

    public static void reportGooglePayConnectFail(int sd_c_scene, String channelErrorMsg, String channelErrorCode) {
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(false, null);
        // Error fields are appended as given, without appendNotNullValue.
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_google_pay_connect_fail", paramsBuilder.append("sdk_c_scene", String.valueOf(sd_c_scene)).append("sdk_event_type", "abnormal").append("sdk_channel_error_code", channelErrorCode).append("sdk_channel_error_msg", channelErrorMsg));

    }

    public static void reportSaveSP1(int sd_c_scene, boolean isSub, String sp1_data) {
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(isSub, null);
        // isSub only affects the pay type here; no sdk_event_type is added to the saved-data
        // events.
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_save_sp1", paramsBuilder.append("sdk_sp1_data", sp1_data).append("sdk_c_scene", String.valueOf(sd_c_scene)));
    }

    public static void reportSaveSP2(int sd_c_scene, boolean isSub, String sp2_data) {
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(isSub, null);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_save_sp2", paramsBuilder.append("sdk_sp2_data", sp2_data).append("sdk_c_scene", String.valueOf(sd_c_scene)));
    }

    public static void reportRequestSKUStart(boolean isSub) {
        // The only variable field is the pay type derived from isSub; no scene or event type is
        // sent.
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(isSub, null);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_product_start", paramsBuilder);
    }

    public static void reportRequestSKUSucc(int sd_c_scene, int successCount) {
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(false, null);
        // Only the success count is reported, converted to a decimal string.
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_product_succ", paramsBuilder.append("proj_resp_count", String.valueOf(successCount)));
    }

    public static void reportRequestSKUFail(int error_code, String error_msg) {
        ParamsBuilder paramsBuilder = getCommonParamsBuilder(false, null);
        // The numeric error code is converted with String.valueOf, so a code of 0 is sent as "0".
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_product_fail", paramsBuilder.append("sdk_error_code", String.valueOf(error_code)).append("sdk_error_msg", error_msg));
    }


    /**
     * Translates a channel product id to the GA product id through subsProductMap for
     * subscriptions or productMap otherwise. It returns "" when the chosen map is null, and
     * otherwise whatever the lookup returns, which appendNotNullValue later drops if it is null or
     * empty.
     */
    public static String getGAProductID(boolean isSub, String prodId) {
        if (isSub) {
            return HwGooglePlay.subsProductMap != null ? HwGooglePlay.subsProductMap.get(prodId) : "";
        } else {
            return HwGooglePlay.productMap != null ? HwGooglePlay.productMap.get(prodId) : "";
        }
    }

    private static ParamsBuilder getCommonParamsBuilder(boolean isSub, PayEventData.PayData payData) {
        ParamsBuilder paramsBuilder = SDKParamsBuilder.newInstance();
        // Every event gets the same fixed channel update-time and channel version strings, and a
        // default pay type from getDefaultPayType.
        paramsBuilder.append("sdk_channel_update_time", "2026-07-27")
                .append("sdk_channel_version", "9.0.0")
                .append("sdk_pay_type", getDefaultPayType(isSub));
        // When payData is given, appendReqParam appends sdk_pay_type again with the request's own
        // value, after the default set just above.
        appendReqParam(paramsBuilder, payData);
        return paramsBuilder;
    }

    /**
     * Only the first entry of getProducts() is used as the billing point, the product-map key, the
     * inventory key and the sp1 lookup key. The getProducts() list must be non-empty when purchase
     * is non-null. A null purchase adds nothing.
     */
    private static void appendPurchaseParam(ParamsBuilder paramsBuilder, Purchase purchase, boolean isSub) {
        if (purchase != null) {
            appendNotNullValue(paramsBuilder, "sdk_billing_point", purchase.getProducts().get(0));
            // hasValidValue keeps a product id already set from PayData; only reports built
            // without PayData, or with an empty prodId, fall back to the mapped id.
            if (!hasValidValue(paramsBuilder, "sdk_product_id")) {
                appendNotNullValue(paramsBuilder, "sdk_product_id", getGAProductID(isSub, purchase.getProducts().get(0)));
            }
            appendNotNullValue(paramsBuilder, "sdk_channel_order_info", purchase.getOriginalJson());
            appendNotNullValue(paramsBuilder, "sdk_channel_order_id", purchase.getOrderId());
            appendNotNullValue(paramsBuilder, "sdk_channel_purchase_token", purchase.getPurchaseToken());
            // Purchase time and state are primitives turned into strings, so they are never empty
            // and are always appended.
            appendNotNullValue(paramsBuilder, "sdk_channel_purchase_time", String.valueOf(purchase.getPurchaseTime()));
            appendNotNullValue(paramsBuilder, "sdk_pay_status", String.valueOf(purchase.getPurchaseState()));
            // The auto-renew flag and the inventory price details are added only for
            // subscriptions.
            if (isSub) {
                paramsBuilder.append("sdk_product_auto_renewing", String.valueOf(purchase.isAutoRenewing()));
                appendPriceInfo(paramsBuilder, purchase.getProducts().get(0));
            }
            // sp1 data is read from HwGooglePlay.inventory keyed by the product id, with "" and so
            // no field when that inventory is null; sp2 data is read from inventoryNew keyed by
            // the purchase token.
            appendNotNullValue(paramsBuilder, "sdk_sp1_data", HwGooglePlay.inventory != null ? HwGooglePlay.inventory.getOneOfPurchase(purchase.getProducts().get(0)) : "");
            appendNotNullValue(paramsBuilder, "sdk_sp2_data", HwGooglePlay.inventoryNew.getOneOfPurchase(purchase.getPurchaseToken()));
            // The account profile id is used as a fallback order id only when no non-empty
            // sdk_order_id is present yet, for example from PayData.orderInfo.
            if (!hasValidValue(paramsBuilder, "sdk_order_id")) {
                if (purchase.getAccountIdentifiers() != null) {
                    // The profile id stored on the Purchase is passed through Utils.decode before
                    // it is logged and reported.
                    String obfuscatedProfileId = Utils.decode(purchase.getAccountIdentifiers().getObfuscatedProfileId());
                    SDKLog.i("==profiledId：==" + obfuscatedProfileId);
                    // 订阅或 V4 时作为 order id 上报，否则作为 game order id
                    if (isSub || HwGooglePlaySDK.sEnableV4) {
                        appendNotNullValue(paramsBuilder, "sdk_order_id", obfuscatedProfileId);
                    } else {
                        // No hasValidValue check guards this key, so when appendReqParam already
                        // set sdk_game_order_id from payReq.appInfo, the key is appended again.
                        appendNotNullValue(paramsBuilder, "sdk_game_order_id", obfuscatedProfileId);
                    }
                }
            }
        }
    }

    /**
     * A null payData adds nothing. Otherwise payType, productInfo and payReq are dereferenced
     * directly and must be non-null.
     */
    private static void appendReqParam(ParamsBuilder paramsBuilder, PayEventData.PayData payData) {
        if (payData != null) {
            paramsBuilder.append("sdk_pay_type", payData.payType.paytype);
            paramsBuilder.append("sdk_product_id", payData.productInfo.prodId);
            paramsBuilder.append("sdk_game_order_id", payData.payReq.appInfo);
            // The track id is derived from the whole PayData by Utils.getOrderTrackId.
            paramsBuilder.append("sdk_order_track_id", Utils.getOrderTrackId(payData));
            if (payData.orderInfo != null) {
                // orderInfo may be null; then no sdk_order_id is set here, and appendPurchaseParam
                // may fill it later from the purchase.
                appendNotNullValue(paramsBuilder, "sdk_order_id", payData.orderInfo.platformOrderId);
            }
            // The offer token is sent only when non-empty, as TextUtils.isEmpty treats null and ""
            // alike.
            if (!TextUtils.isEmpty(payData.payReq.offerToken)) {
                paramsBuilder.append("sdk_channel_offerid_token", payData.payReq.offerToken);
            }
            // Subscription price fields are added only when the request is for a SUBS product and
            // subsBillingMap holds a non-empty entry for its prodId. That mapped value, not
            // prodId, is the key passed to appendPriceInfo.
            if (payData.payReq.productType == PayEventData.ProductType.SUBS && HwGooglePlay.subsBillingMap != null && !TextUtils.isEmpty(HwGooglePlay.subsBillingMap.get(payData.payReq.prodId))) {
                appendPriceInfo(paramsBuilder, HwGooglePlay.subsBillingMap.get(payData.payReq.prodId));
            }
        }
    }

    /**
     * Converts the whole builder with toJSONObject on each call and reads the key with optString,
     * so an absent key and an empty value both count as not valid.
     */
    private static boolean hasValidValue(ParamsBuilder paramsBuilder, String key) {
        return !TextUtils.isEmpty(paramsBuilder.toJSONObject().optString(key));
    }

    /**
     * Drops both null and empty strings, so optional fields are omitted from the event instead of
     * being sent blank.
     */
    private static void appendNotNullValue(ParamsBuilder paramsBuilder, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            paramsBuilder.append(key, value);
        }
    }

    /**
     * 获取默认支付类型
     */
    public static String getDefaultPayType(boolean isSub) {
        // isSub is checked first, so a subscription always gets the subscription pay type whatever
        // sEnableV4 is; otherwise sEnableV4 selects between the two one-time pay types.
        if (isSub) {
            return "googleiab.global.app.sub";
        } else if (HwGooglePlaySDK.sEnableV4) {
            return "googleiab.global.app";
        } else {
            return "googleiab.v3";
        }
    }


    /**
     * Looks up the cached purchase for prodId in HwGooglePlay.inventory and appends its price,
     * currency, payment mode, recurrence mode and billing-cycle count. Nothing is added when the
     * inventory or the entry is missing.
     */
    private static ParamsBuilder appendPriceInfo(ParamsBuilder paramsBuilder, String prodId) {
        try {
            // getPurchase is called twice, once to test and once to read, so both calls must find
            // the same entry.
            if (HwGooglePlay.inventory != null && HwGooglePlay.inventory.getPurchase(prodId) != null) {
                CachePurchase cachePurchase = HwGooglePlay.inventory.getPurchase(prodId);
                paramsBuilder.append("sdk_succ_price", cachePurchase.getSkuPrice())
                        .append("sdk_succ_price_amount", cachePurchase.getPriceAmountMicros())
                        .append("sdk_product_price", cachePurchase.getProPrice())
                        .append("sdk_succ_currency", cachePurchase.getSkuPriceCode())
                        .append("sdk_product_payment_mode", cachePurchase.getPaymentMode())
                        .append("sdk_product_recurrence_mode", cachePurchase.getRecurrenceMode())
                        .append("sdk_product_billingcycle_count", cachePurchase.getBillingCycleCount());
            }
        } catch (Exception e) {

        }
        // Returns the same builder it was given; both callers ignore the return value and rely on
        // the appends alone.
        return paramsBuilder;
    }
}
