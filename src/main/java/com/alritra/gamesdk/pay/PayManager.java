/*
 * Drives an in-game purchase from a pay request to the game's pay callback. A published
 * "PAY_BEGIN" request, or a direct call to pay, asks the server to either charge or consume
 * diamonds. A usable charge reply becomes the shared payData, and a payment type is then chosen
 * automatically by its isDefault weight and the tablet rule, or picked by the player in a dialog.
 * The type is started by publishing the order on the EventBus. Results come back through
 * payWrapper, which may retry with another type before it reports to the game. Analytics events
 * are tracked at each step.
 */
package com.alritra.gamesdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.alritra.gamecenter.android.thirdSDK.SDKPayImpl;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.dialog.view.AlriTraPayTypeDialog;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.event.data.PayEventData.PayData;
import com.alritra.gamesdk.event.data.PayEventData.PayReq;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.model.response.ResultBase;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.pay.model.response.ConsumeInfoResult;
import com.alritra.gamesdk.pay.model.response.ProductInfoResult;
import com.alritra.gamesdk.pay.network.PayNetMsgCenter;
import com.alritra.gamesdk.pay.ui.PayUIManager;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.Util;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Subscriber;

public class PayManager {
    /**
     * Created and initialised on the first getIns call. Later calls return the same instance
     * without running init again.
     */
    private static PayManager _ins;
    /**
     * Built once by addPayListenerWrapper and then reused. It reads the payData field when a
     * result arrives, not when it was built, so results always apply to the latest charge.
     */
    private SDKCallBack.Pay payWrapper = null;
    /**
     * Replaced by each chargeBack call. The wrapper, needAutoPayAgain, payCancel and
     * payNoDefaultAgain all act on this current value.
     */
    private PayData payData = null;
    /**
     * Holds the last dialog built by showPayTypesDialog. It is used to refresh the dialog on
     * resume and to dismiss it on success.
     */
    private AlriTraPayTypeDialog payTypesDialog = null;
    private boolean oneTypeFlag = false;
    /**
     * Assigned only in the multi-type branch of chargeBack. needAutoPayAgain and autoPayAgain read
     * it so they follow the same phone-or-tablet filtering.
     */
    private boolean tablet;

    public static PayManager getIns() {
        if (_ins == null) {
            _ins = new PayManager();
            // init must run only once, because it subscribes to "PAY_BEGIN"; it is guarded by the
            // null check above.
            _ins.init();
        }
        return _ins;
    }

    private void init() {
        // The network centre is initialised before the subscription, so a "PAY_BEGIN" event that
        // arrives can already issue requests.
        PayNetMsgCenter.getIns().init();
        EventBus.subscribe("PAY_BEGIN", new EventHandler<PayReq>() {
            @Override
            public void call(PayReq payReq) {
                pay(payReq);
            }
        });
    }

    public void pay(PayReq payReq) {
        // Registered first so that the charge error path and chargeBack's early failure reach this
        // request's callback through SDKCallBacks. chargeBack may later replace it with
        // payWrapper.
        SDKCallBacks.getIns().setPayCallback(payReq.pay);
        switch (payReq.productType) {
            case CHARGE_DIRECT://普通充值
                GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_charge_by_sdkserver_start", getParamsBuilder(payReq).append("sdk_event_type", "normal"));
                // The second argument is true here and false in charge(). Every reply goes to
                // chargeBack whatever its code, because chargeBack does its own validation and
                // reporting.
                PayNetMsgCenter.getIns().charge(payReq, true).subscribe(new Subscriber<JSONObject>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_charge_by_sdkserver_fail", getParamsBuilder(payReq).append("sdk_event_type", "abnormal").append("sdk_error_code", "defualt_params").append("sdk_error_msg", e.getMessage()));
                        SDKLog.e(e.getMessage(), e);
                        if (!SDKWrapper.getInstance().handledNetworkError(e)) {
                            SDKToast.Toast(e.getMessage());
                        }
                        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_pay_fail", getParamsBuilder(payReq).append("sdk_event_type", "abnormal").append("sdk_error_code", "defualt_params").append("sdk_error_msg", e.getMessage())
                                .append("sdk_event_tips", "lost_callback"));
                        // Reports code 1 with the exception message through the callback
                        // registered at the start of pay.
                        SDKCallBacks.getIns().getPayCallBack().callback(1, e.getMessage());
                    }

                    @Override
                    public void onNext(JSONObject result) {
                        ProductInfoResult productInfoResult = new ProductInfoResult().parse(result);
                        if (productInfoResult.getCode() == 0) {
                            GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_charge_by_sdkserver_succ", getParamsBuilder(payReq).append("sdk_event_type", "normal"));
                        } else {
                            GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_charge_by_sdkserver_fail", getParamsBuilder(payReq).append("sdk_event_type", "abnormal").append("sdk_error_msg",
                                    productInfoResult.getInfo()).append("sdk_error_code", String.valueOf(productInfoResult.getCode())));
                        }
                        chargeBack(result, payReq);
                    }
                });
                break;
            case CONSUME_DIAMOND://消耗钻石

                GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_diamond_consume_start", getParamsBuilder(payReq).append("sdk_event_type", "normal"));
                // A consume reply may instead tell the client to charge. The cmd field of the
                // reply decides which handler runs.
                PayNetMsgCenter.getIns().consume(payReq).subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_diamond_consume_fail", getParamsBuilder(payReq).append("sdk_event_type", "abnormal").append("sdk_error_code", "defualt_params").append("sdk_error_msg", e.getMessage()));
                        SDKLog.e(e.getMessage(), e);
                        // Unlike the charge branch, this shows no toast on a network error.
                        SDKWrapper.getInstance().handledNetworkError(e);
                        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_diamond_consume_fail", getParamsBuilder(payReq).append("sdk_error_code", "defualt_params").append("sdk_error_msg", e.getMessage()).append("sdk_event_type",
                                "abnormal").append("sdk_event_tips", "lost_callback"));
                        // Calls the request's own callback directly instead of the one registered
                        // with SDKCallBacks.
                        payReq.pay.callback(1, e.getMessage());
                    }

                    @Override
                    public void onNext(JSONObject object) {
                        // optString returns an empty string when cmd is missing, so the equals
                        // checks below cannot throw. That case falls to the last branch.
                        String cmd = object.optString("cmd");
                        ProductInfoResult productInfoResult = new ProductInfoResult().parse(object);
                        if (productInfoResult.getCode() == 0) {
                            GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_diamond_consume_succ", getParamsBuilder(payReq).append("sdk_event_type", "normal"));
                        } else {
                            GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_diamond_consume_fail", getParamsBuilder(payReq).append("sdk_event_type", "abnormal").append("sdk_error_msg",
                                    productInfoResult.getInfo()).append("sdk_error_code", String.valueOf(productInfoResult.getCode())));
                        }
                        if (cmd.equals("consume")) {

                            consumeBack(object, payReq);

                        } else if (cmd.equals("charge")) {
                            // A diamond request can turn into a charge. chargeBack then logs its
                            // failure as a diamond-consume failure because the product type is
                            // still CONSUME_DIAMOND.
                            chargeBack(object, payReq);
                        } else {
                            // On any other cmd, the info field is parsed with an empty ResultBase
                            // only so it can be shown. The caller then gets code 1.
                            try {
                                ResultBase r = new ResultBase() {
                                    @Override
                                    protected void parseResult(JSONObject json) {
                                    }
                                };
                                r.parse(object.toString());
                                if (!TextUtils.isEmpty(r.getInfo())) {
                                    showErrorMsgDialog(r.getInfo());
                                }
                            } catch (Exception e) {
                                SDKToast.Toast(e.getLocalizedMessage());
                            }
                            GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_diamond_consume_fail", getParamsBuilder(payReq).append("sdk_error_code", "defualt_params").append("sdk_error_msg", cmd).append("sdk_event_type", "abnormal").append("sdk_event_tips", "lost_but_toast"));
                            // The raw reply text is passed as the message, not the parsed info.
                            payReq.pay.callback(1, object.toString());
                        }

                    }
                });
                break;
            // Product types other than these two send no request and invoke no callback.
            default:
                break;
        }
    }

    /**
     * Turns a charge reply into a payment attempt. It rejects replies with a nonzero code or no
     * pay types, and hands off to the new UI when that is supported. Otherwise it starts the
     * default type automatically, or offers a dialog when several types exist.
     */
    private void chargeBack(JSONObject result, PayReq payReq) {
        ProductInfoResult parse = new ProductInfoResult().parse(result);
        ProductInfo productInfo = parse.productInfo;
        // payData is replaced before validation, so even a rejected reply becomes the current
        // attempt seen by the wrapper and payNoDefaultAgain.
        payData = new PayData();
        payData.payReq = payReq;
        payData.productInfo = productInfo;
        if (parse.getCode() != 0 || productInfo == null || productInfo.types == null || productInfo.types.size() <= 0) {
            showErrorMsgDialog(parse.getInfo());
            GASDKMnanger.getGASDK().track(EventType.PAY, payReq.productType.equals(PayEventData.ProductType.CONSUME_DIAMOND) ? "sdk_c_diamond_consume_fail" : "sdk_c_pay_fail", getParamsBuilder(payData).append("sdk_event_type", "abnormal").append("sdk_error_msg",
                    parse.getInfo()).append("sdk_error_code", "defualt_params").append("sdk_event_tips", "lost_but_toast"));

            // At this point the registered callback is still the request's own one from pay, so
            // the game gets code 1 with the server info.
            SDKCallBacks.getIns().getPayCallBack().callback(1, parse.getInfo());
            return;
        }
        if (PayUIManager.getInstance().supportNewPayUI()) {
            PayUIManager.getInstance().onChargeBack(parse, payReq);
        } else {
            GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_check_pay_type_start", getParamsBuilder(payData).append("sdk_event_type", "normal"));
            // The wrapper is installed before any type is started, so every later result from the
            // third-party SDKs passes through its retry logic.
            addPayListenerWrapper();
            PayType payType;
            String msg;
            if (productInfo.types.size() > 1) {
                setPayWithOneType(false);//多于一个充值方式
                // The dialog is shown even when a default type is also started automatically
                // below. It stays open until a success closes it or the player dismisses it.
                showPayTypesDialog(payData);
                int maxDefault = 0;
                int maxIndex = -1;

                tablet = Util.isTablet(AlriTra.getAct());
                SDKLog.i("payManager pay is tablet " + tablet);

                // Picks the type with the largest positive isDefault. On a phone it considers only
                // paytypes without "code", and on a tablet only those with "code". Because the
                // test is strict, the first type wins a tie. For example, with a:2, b_code:3 and
                // c:2, a phone picks a at index 0 and a tablet picks b_code.
                for (int i = 0; i < productInfo.types.size(); i++) {
                    PayType type = productInfo.types.get(i);
                    if (type.isDefault > maxDefault && !type.paytype.contains("code") && !tablet) {
                        maxDefault = type.isDefault;
                        maxIndex = i;
                    } else if (tablet && type.isDefault > maxDefault && type.paytype.contains("code")) {
                        maxDefault = type.isDefault;
                        maxIndex = i;
                    }
                }
                // When no type qualifies, for example because every isDefault is 0, nothing starts
                // automatically and the player must choose in the dialog.
                if (maxIndex > -1) {
                    payType = productInfo.types.get(maxIndex);
                    if (thirdSDKPayAuto(payData, payType)) {
                        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_check_pay_type_succ", getParamsBuilder(payData).append("sdk_event_type", "normal").append("sdk_pay_type", payType.paytype));

                    } else {
                        msg = "try auto pay, but failed, cause no pay type named : " + payType.paytype;
                        SDKLog.e(msg);
                        // On this multi-type path no callback is made on failure, since the dialog
                        // is still available to the player.
                        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_check_pay_type_fail", getParamsBuilder(payData).append("sdk_event_type", "abnormal").append("sdk_error_msg",
                                msg).append("sdk_error_code", "defualt_params").append("sdk_event_tips", "lost_callback"));
                    }
                }
            } else {
                // With exactly one type, the flag is set and that type is started with no dialog.
                setPayWithOneType(true);
                payType = productInfo.types.get(0);
                // 只有一种充值方式时自动调起该充值
                if (thirdSDKPayAuto(payData, payType)) {
                    GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_check_pay_type_succ", getParamsBuilder(payData).append("sdk_event_type", "normal").append("sdk_pay_type", payType.paytype));
                } else {
                    msg = "try auto pay, but failed, cause no pay type named : " + payType.paytype;
                    SDKLog.e(msg);
                    GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_check_pay_type_fail", getParamsBuilder(payData).append("sdk_event_type", "abnormal").append("sdk_error_msg",
                            msg).append("sdk_error_code", "defualt_params").append("sdk_event_tips", "lost_callback"));
                    // This goes through the callback that addPayListenerWrapper last registered
                    // with SDKCallBacks, so code 1 enters the wrapper's retry-or-report handling.
                    SDKCallBacks.getIns().getPayCallBack().callback(1, msg);
                }
            }
        }
    }

    /**
     * oneTypeFlag is only stored here and exposed by getOneTypeFlag. This class does not branch on
     * it.
     */
    public void setPayWithOneType(boolean flag) {
        oneTypeFlag = flag;
    }

    public boolean getOneTypeFlag() {
        return oneTypeFlag;
    }

    private void addPayListenerWrapper() {
        if (payWrapper == null) {
            // Translates raw results from the payment SDKs into what the game sees. Success-like
            // codes pass through unchanged. Failure and cancel codes either trigger an automatic
            // switch to another type, or are reported as -1 or through payCancel.
            payWrapper = new SDKCallBack.Pay() {
                @Override
                public void callback(int code, String msg) {
                    String orderId = "null";
                    String payType = "null";
                    String prodId = "null";
                    // Codes in the closed range 30300 to 30310 are forwarded unchanged before any
                    // other handling. For example, 30305 reaches the game as 30305 and the dialog
                    // stays open.
                    if (30300 <= code && code <= 30310) {
                        SDKLog.i("====" + code);
                        payData.payReq.pay.callback(code, msg);
                        return;
                    }
                    switch (code) {
                        case 0://充值成功
                            // Only a plain success closes the type dialog. Code 2 and the other
                            // codes leave it open.
                            closePayTypesDialog();
                            break;
                        case 1://充值失败
                            break;
                        case 2://充值成功消耗未完成
                            break;
                        case -1://取消
                            break;
                        case -2:
                            break;
                    }
                    if (payData != null) {
                        if (payData.orderInfo != null) {
                            orderId = payData.orderInfo.platformOrderId;
                            payType = payData.orderInfo.chargeType;
                        }
                        if (payData.payReq != null) {
                            prodId = payData.payReq.prodId;
                        }
                    }
                    switch (code) {
                        case 0:  //success
                        case 2:  //success with consume fail
                        // Any code not listed here, and outside the range handled above, reaches
                        // no callback.
                        case -2:

                            payData.payReq.pay.callback(code, msg);
                            break;
                        case 1:  //fail
                            if (needAutoPayAgain(payData)) {
                                autoPayAgain(payData, msg);
                            } else {
                                // A failure that is not retried is reported to the game as -1, not
                                // 1.
                                payData.payReq.pay.callback(-1, msg);
                            }
                            break;
                        case -1:  //cancel
                            if (needAutoPayAgain(payData)) {
                                SDKLog.i("自动拉起的支付方式：" + payData.payType.paytype);
                                autoPayAgain(payData, msg);
                            } else {
                                // payCancel reports only when the current product has at most one
                                // type. With several types the player is left to choose another
                                // one in the dialog.
                                payCancel(msg);
                            }
                            break;
                    }
                }
            };
        }
        SDKCallBacks.getIns().setPayCallback(payWrapper);
    }

    // 用于切回程序时自动重新拉起对话框
    private void refreshPayTypesDialog() {
        if (null != payTypesDialog && payTypesDialog.isShowing()) {
            payTypesDialog.refreshLayout();
        }
    }

    // 支付完成时关闭对话框
    private void closePayTypesDialog() {
        if (null != payTypesDialog && payTypesDialog.isShowing()) {
            payTypesDialog.dismiss();
        }
    }

    /**
     * Returns the switchPay flag of the type used by the order, which is found by matching
     * orderInfo.chargeType against each paytype. It needs orderInfo, productInfo and more than one
     * type. The match must also obey the tablet rule, so a "code" type on a phone never counts and
     * the result is false.
     */
    private boolean needAutoPayAgain(PayData payData) {
        if (payData == null || payData.orderInfo == null || payData.productInfo == null) {
            return false;
        }
        ProductInfo productInfo = payData.productInfo;
        OrderInfo orderInfo = payData.orderInfo;
        ArrayList<PayType> payTypes = productInfo.types;
        if (payTypes != null && payTypes.size() > 1) {
            int size = payTypes.size();
            for (int i = 0; i < size; i++) {
                PayType payType = payTypes.get(i);
                if (orderInfo.chargeType.equals(payType.paytype) && !orderInfo.chargeType.contains("code") && !tablet) {
                    return payType.switchPay;
                } else if (orderInfo.chargeType.equals(payType.paytype) && orderInfo.chargeType.contains("code") && tablet) {
                    return payType.switchPay;
                }
            }
        }
        return false;
    }

    private boolean thirdSDKPayAuto(PayData payData, PayType type) {
        // Only a registered SDK for this paytype counts. The order itself is started by a listener
        // of "THIRD_SDK_ORDER", and its outcome arrives later through the pay callback.
        SDKPayImpl sdk = (SDKPayImpl) PaySDKs.get().getSDK(type.paytype);
        if (null != sdk) {
            SDKLog.i("third SDK Pay Auto : " + type.paytype);
            // The chosen type is stored on payData before publishing, so listeners and a later
            // autoPayAgain know which type was tried.
            payData.payType = type;
            EventBus.publish("THIRD_SDK_ORDER", payData);
            return true;
        } else {
            SDKLog.i("try third SDK Pay Auto failed, cause pay type [" + type.paytype + "] not exist");
            return false;
        }
    }

    /**
     * Succeeds only when the reply code is 0, consumeInfo is present, and its prodId equals the
     * requested prodId. Every other case shows the server info when the activity is on top, tracks
     * a failure, and reports code 1 with the raw reply.
     */
    private void consumeBack(JSONObject result, PayReq payReq) {
        ConsumeInfoResult r = new ConsumeInfoResult().parse(result.toString());
        if (r.getCode() != 0 || r.consumeInfo == null) {
            showErrorMsgDialog(r.getInfo());
        } else {
            if (r.consumeInfo.prodId.equals(payReq.prodId)) {
                //成功
                GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_diamond_consume_succ", getParamsBuilder(payReq).append("sdk_event_type", "normal"));
                // Returns early so that the failure tracking and callback below run only on the
                // failure branches.
                payReq.pay.callback(0, result.toString());
                return;
            } else {
                showErrorMsgDialog(r.getInfo());
            }
        }
        //失败
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_diamond_consume_fail", getParamsBuilder(payReq).append("sdk_error_msg", result.toString()).append("sdk_error_code", String.valueOf(1)).append("sdk_event_type",
                "abnormal"));
        payReq.pay.callback(1, result.toString());
    }

    private void showPayTypesDialog(final PayData payData) {
        // When the host activity is not in front, no dialog is built and payTypesDialog keeps its
        // previous value.
        if (!Util.isActivityTop(SDKWrapper.getInstance().getAct())) {
            SDKLog.e("====>  activity is not top");
            return;
        }
        payTypesDialog = DialogFactory.createPayTypesDialog(payData, new SDKDialog.More() {

            @Override
            public void onButtonClick(Dialog dialog, PayData data) {
                PayType payType = data.payType;
                SDKPayImpl sdk = (SDKPayImpl) PaySDKs.get().getSDK(payType.paytype);
                if (null != sdk) {
                    GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_check_pay_type_succ", getParamsBuilder(payData).append("sdk_pay_type", payType.paytype).append("sdk_event_type", "normal"));
                } else {
                    GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_check_pay_type_fail", getParamsBuilder(payData).append("sdk_pay_type", payType.paytype).append("sdk_event_type", "abnormal").append("sdk_error_code", "defualt_params").append(
                            "sdk_error_msg", "pay type [" + payType.paytype + "] not exist"));
                }
                EventBus.publish("THIRD_SDK_ORDER", data);
            }

            @Override
            public void onClose() {
                GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_check_pay_type_fail", getParamsBuilder(payData).append("sdk_event_type", "abnormal").append("sdk_error_code", "defualt_params").append("sdk_error_msg", "cancel"));

                if (!payData.payReq.productType.equals(PayEventData.ProductType.CONSUME_DIAMOND)) {
                    GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_pay_fail", getParamsBuilder(payData).append("sdk_event_type", "abnormal").append("sdk_error_msg", "cancel").append("sdk_error_code", String.valueOf(-1)).append("sdk_event_tips",
                            "lost_callback"));
                } else {
                    GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_diamond_consume_fail", getParamsBuilder(payData).append("sdk_event_type", "abnormal").append("sdk_error_msg", "cancel").append("sdk_error_code", String.valueOf(-1)).append(
                            "sdk_event_tips", "lost_callback"));
                }

                // Closing the dialog reports -1 straight to the request's callback, which bypasses
                // payWrapper and its retry logic.
                payData.payReq.pay.callback(-1, "cancel");
            }
        });
    }

    /**
     * Public entry that reports a failure as code 1 under the same conditions as a cancel.
     */
    public void payFailed(PayData data, String msg) {
        payNoDefaultAgain(data, msg, 1);
    }

    private void payCancel(String msg) {
        payNoDefaultAgain(payData, msg, -1);
    }

    /**
     * Reports only when data equals the current payData and its product has at most one type. A
     * null data makes equals throw, which is logged and ends the call with no report.
     */
    private void payNoDefaultAgain(PayData data, String msg, int code) {
        boolean same;
        try {
            same = data.equals(payData);
        } catch (NullPointerException e) {
            SDKLog.e(e.getMessage(), e);
            return;
        }
        if (same && payData.productInfo.types.size() <= 1) {
            GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_pay_fail", getParamsBuilder(data).append("sdk_error_msg", msg).append("sdk_error_code", String.valueOf(code)).append("sdk_event_type", "abnormal"));
            payData.payReq.pay.callback(code, msg);
        }
    }

    /**
     * After a failed or cancelled type, picks another one. The new type must differ from the one
     * tried and have a positive isDefault no higher than it, and it follows the same tablet rule;
     * the highest such weight wins. For example, after a:3 fails among a:3, b:2, c:3, d:1 on a
     * phone, b is taken first and then replaced by c.
     */
    public void autoPayAgain(PayData data, String msg) {

        SDKLog.i("auto pay again with msg:" + msg);

        PayType payType = data.payType;
        ProductInfo productInfo = data.productInfo;
        // Without a tried type or any product types there is nothing to switch to, so only the
        // message is shown.
        if (payType == null || productInfo == null || productInfo.types == null || productInfo.types.size() <= 0) {
            showErrorMsgDialog(msg);
            return;
        }

        if (productInfo.types.size() > 1) {
            int maxDefault = 0;
            int maxIndex = -1;
            for (int i = 0; i < productInfo.types.size(); i++) {
                PayType type = productInfo.types.get(i);
                if (!payType.paytype.equals(type.paytype) && type.isDefault > maxDefault && payType.isDefault >= type.isDefault && !type.paytype.contains("code") && !tablet) {
                    maxDefault = type.isDefault;
                    maxIndex = i;
                } else if (!payType.paytype.equals(type.paytype) && type.isDefault > maxDefault && payType.isDefault >= type.isDefault && tablet && type.paytype.contains("code")) {
                    maxDefault = type.isDefault;
                    maxIndex = i;
                }
            }
            if (maxIndex > -1) {
                // When a type is found it is started with thirdSDKPayAuto, which overwrites
                // data.payType. Otherwise the method only logs msg and makes no callback.
                if (!thirdSDKPayAuto(data, productInfo.types.get(maxIndex))) {
                    SDKLog.i(msg);
                }
            } else {
                SDKLog.i(msg);
            }
        } else {
            SDKLog.i(msg);
        }
    }

    /**
     * Shows a failure dialog whose button reports -1 through the registered pay callback. Closing
     * it does nothing.
     */
    private void showPayFailedDialog(final PayData data, String msg) {
        SDKLog.i("show pay failed dialog for pay type:" + data.payType.paytype + "\tmsg:" + msg);
        DialogFactory.createPayFailDialog(data, msg, new SDKDialog.Fail() {
            @Override
            public void onButtonClick(Dialog dialog) {
                dialog.dismiss();
                SDKCallBacks.getIns().getPayCallBack().callback(-1, "pay failed");
            }

            @Override
            public void onClose() {

            }
        });
    }

    private void showErrorMsgDialog(String info) {
        if (!Util.isActivityTop(SDKWrapper.getInstance().getAct())) {
            SDKLog.e("====>  activity is not top");
            return;
        }
        // Passes a null listener, so the single button only closes the dialog.
        DialogFactory.createOneButtonDialog(info, null);
    }

    /**
     * Re-lays out the type dialog when the game returns to the foreground. The activity argument
     * is not read.
     */
    public void onResume(Activity act) {
        refreshPayTypesDialog();
    }

    /**
     * Do Charge
     */
    public void charge(PayReq req, final SDKCallBack.Base1 callback) {
        // Works apart from pay: it neither touches payData nor installs payWrapper. It only
        // reports whether the server charge call returned code 0.
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_charge_by_sdkserver_start", getParamsBuilder(req).append("sdk_event_type", "normal"));
        PayNetMsgCenter.getIns().charge(req, false).subscribe(new Subscriber<JSONObject>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_charge_by_sdkserver_fail", getParamsBuilder(req).append("sdk_event_type", "abnormal").append("sdk_error_code", "defualt_params").append("sdk_error_msg", e.getMessage()));
                if (null != callback) {
                    // The callback may be null. When set, it receives code 1 and the exception
                    // message before the error is logged.
                    callback.callback(1, e.getMessage());
                }
                SDKLog.e(e.getMessage(), e);
                SDKWrapper.getInstance().handledNetworkError(e);
            }

            @Override
            public void onNext(JSONObject result) {
                ProductInfoResult parse = new ProductInfoResult().parse(result);
                if (parse.getCode() == 0) {
                    GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_charge_by_sdkserver_succ", getParamsBuilder(req).append("sdk_event_type", "normal"));
                    if (null != callback) {
                        // On success the full JSON reply, not the parsed info, is passed to the
                        // caller so it can read the product data itself.
                        callback.callback(0, result.toString());
                    }
                } else {
                    GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_charge_by_sdkserver_fail", getParamsBuilder(req).append("sdk_event_type", "abnormal").append("sdk_error_msg", parse.getInfo()).append("sdk_error_code", String.valueOf(parse.getCode())));
                    if (null != callback) {
                        callback.callback(1, result.toString());
                    }
                }
            }
        });
    }

    /**
     * Does the same as thirdSDKPayAuto but publishes "THIRD_SDK_ORDER_NEW". When no SDK is
     * registered it also tracks the failure and reports -1 to the request's callback, if there is
     * one.
     */
    public boolean thirdSDKPay(PayData data, PayType payType) {
        SDKPayImpl sdk = (SDKPayImpl) PaySDKs.get().getSDK(payType.paytype);
        if (null != sdk) {
            SDKLog.i("third SDK Pay Auto : " + payType.paytype);
            data.payType = payType;
            EventBus.publish("THIRD_SDK_ORDER_NEW", data);
            return true;
        } else {
            SDKLog.i("try third SDK Pay Auto failed, cause pay type [" + payType.paytype + "] not exist");
            GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_pay_fail", getParamsBuilder(data).append("sdk_pay_type", payType.paytype).append("sdk_error_code", String.valueOf(-1)).append("sdk_error_msg",
                    "try third SDK Pay Auto failed, cause pay type [" + payType.paytype + "] not exist").append("sdk_event_type", "abnormal"));
            if (data.payReq.pay != null) {
                data.payReq.pay.callback(-1, "try third SDK Pay Auto failed, cause pay type [" + payType.paytype + "] not exist");
            }
            return false;
        }
    }

    private ParamsBuilder getParamsBuilder(PayReq payReq) {
        // Builds tracking fields from the request. Each one falls back to an empty string when the
        // request or its extra map is missing, so a null payReq still yields all five keys with
        // empty values.
        String interfaceType = payReq != null && payReq.extra != null && payReq.extra.containsKey("sdk_interface_type") ? payReq.extra.get("sdk_interface_type") : "";
        String orderTrackId = payReq != null && payReq.extra != null && payReq.extra.containsKey("sdk_order_track_id") ? payReq.extra.get("sdk_order_track_id") : "";
        ParamsBuilder builder = SDKParamsBuilder.newInstance()
                .append("sdk_product_id", payReq != null ? payReq.prodId : "")
                .append("sdk_product_count", String.valueOf(payReq != null ? payReq.prodCount : ""))
                .append("sdk_game_order_id", payReq != null ? payReq.appInfo : "")
                .append("sdk_order_track_id", orderTrackId)
                .append("sdk_interface_type", interfaceType);
        return builder;
    }

    /**
     * Takes product id, count, price and game order info from the server's productInfo rather than
     * from the request. payData itself must be non-null, because payReq is read from it without a
     * check.
     */
    private ParamsBuilder getParamsBuilder(PayData payData) {
        PayReq payReq = payData.payReq;
        ProductInfo productInfo = payData.productInfo;
        String interfaceType = payReq != null && payReq.extra != null && payReq.extra.containsKey("sdk_interface_type") ? payReq.extra.get("sdk_interface_type") : "";
        String orderTrackId = payReq != null && payReq.extra != null && payReq.extra.containsKey("sdk_order_track_id") ? payReq.extra.get("sdk_order_track_id") : "";
        ParamsBuilder builder = SDKParamsBuilder.newInstance()
                .append("sdk_product_id", productInfo != null ? productInfo.prodId : "")
                .append("sdk_product_count", String.valueOf(productInfo != null ? productInfo.prodCount : ""))
                .append("sdk_product_price", productInfo != null ? productInfo.prodPrice : "")
                .append("sdk_game_order_id", productInfo != null ? productInfo.appInfo : "")
                .append("sdk_order_track_id", orderTrackId)
                .append("sdk_interface_type", interfaceType);
        return builder;
    }

}
