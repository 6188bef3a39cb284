/*
 * Holds one shared instance whose purchase and diamond methods each send a single "sdk_c_verify"
 * tracking event and do nothing else. Every event carries the class name, the method name as
 * sdk_interface_type and a fixed sdk_code_line value. None of these methods calls the callback or
 * listener it is given. The canShowPayView flag is stored separately, and only the setter and
 * getter read or change it.
 */
package com.alritra.gamesdk.api;

import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

/**
 * 以下接口只上报调用埋点，不做其他处理
 */
public class AlriTraDiamond {

    /**
     * Starts as false and changes only through setCanShowPayView. Nothing else in this class reads
     * it.
     */
    private boolean canShowPayView = false;

    public void setCanShowPayView(boolean canShowPayView) {
        this.canShowPayView = canShowPayView;
    }

    public boolean canShowPayView() {
        return this.canShowPayView;
    }

    private static AlriTraDiamond ins;

    /**
     * Builds the instance on the first call and returns the same one afterwards. The private
     * constructor keeps other code from creating more.
     */
    public static AlriTraDiamond getIns() {
        if (ins == null) {
            ins = new AlriTraDiamond();
        }
        return ins;
    }

    private AlriTraDiamond() {
    }

    public void requestDiamondList(DiamondCallback callback) {
        // The callback argument is never used, so a caller waiting on it gets no result.
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTraDiamond").append("sdk_interface_type", "requestDiamondList").append("sdk_code_line", String.valueOf(63)));
    }

    public void pay(String userId, String appId, String productId, SDKCallBack.Pay pay) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTraDiamond").append("sdk_interface_type", "pay").append("sdk_code_line", String.valueOf(73)));
    }

    public void buyDanJiProds(String userId, String value, String appId, DanjiPurchaseListener listener) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTraDiamond").append("sdk_interface_type", "buyDanJiProds").append("sdk_code_line", String.valueOf(81)));
    }

    /**
     * The three buyCoinDirect overloads report the same sdk_interface_type. Only the sdk_code_line
     * value tells their events apart.
     */
    public void buyCoinDirect(String userId, String appId, String productId, String gameId, String extra, SDKCallBack.Pay pay) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTraDiamond").append("sdk_interface_type", "buyCoinDirect").append("sdk_code_line", String.valueOf(98)));
    }

    public void buyCoinDirect(String userId, String appId, String productId, String gameId, String extra, String channel, SDKCallBack.Pay pay) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTraDiamond").append("sdk_interface_type", "buyCoinDirect").append("sdk_code_line", String.valueOf(116)));
    }

    /**
     * 钻石消耗
     *
     * @param userId  用户id
     * @param value   消耗的钻石value
     * @param appId   应用Id
     * @param orderId 订单id
     * @param extra   透传参数
     * @param pay     支付回调
     */
    public void consumeDiamond(final String userId, final String value,
                               final String appId, final String orderId, String extra, SDKCallBack.Pay pay) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTraDiamond").append("sdk_interface_type", "consumeDiamond").append("sdk_code_line", String.valueOf(133)));
    }

    /**
     * 支付钻石
     *
     * @param userId  用户id
     * @param value   消耗的钻石value
     * @param appId   应用Id
     * @param orderId 订单id
     * @param extra   透传参数
     * @param pay     支付回调
     */
    public void payDiamond(final String userId, final String value,
                           final String appId, final String orderId, String extra, SDKCallBack.Pay pay) {
        // Both payDiamond overloads report "payDiamond" and differ only in sdk_code_line. The
        // isSandbox flag of the other overload is not included in the event.
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTraDiamond").append("sdk_interface_type", "payDiamond").append("sdk_code_line", String.valueOf(151)));
    }

    /**
     * 支付钻石
     *
     * @param userId    用户id
     * @param value     消耗的钻石value
     * @param appId     应用Id
     * @param orderId   订单id
     * @param extra     透传参数
     * @param isSandbox 是否是Sandbox
     * @param pay       支付回调
     */
    public void payDiamond(final String userId, final String value,
                           final String appId, final String orderId, String extra, boolean isSandbox, SDKCallBack.Pay pay) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTraDiamond").append("sdk_interface_type", "payDiamond").append("sdk_code_line", String.valueOf(159)));
    }

    public void buyCoinDirect(String userId, String appId, String productId, String gameId, SDKCallBack.Pay pay) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTraDiamond").append("sdk_interface_type", "buyCoinDirect").append("sdk_code_line", String.valueOf(167)));
    }

    /**
     * This class never invokes either interface. Callers implement them only to match the method
     * signatures.
     */
    public interface DanjiPurchaseListener {
        void onSuccess(final String value);

        void onCancel(final String value);

        void onFail(final String value);
    }

    public interface DiamondCallback {
        void onSuccess(final int statusCode, final String content);

        void onFailure(final int statusCode, final String message);
    }
}
