/*
 * Holds one pending Google Play purchase record: the game's product and order fields, the Google
 * product id with its price, and for subscriptions the chosen offer and pricing mode.
 * CachePurchaseGenerator fills it, and BillingManagerSubsProxy adds it to HwGooglePlay's inventory
 * under its sku and writes that inventory out with Gson. Since no field carries a naming
 * annotation, Gson uses the field names as the saved JSON keys, so renaming a field changes the
 * stored format.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

public class CachePurchase {
    /**
     * Most string fields start as "" so an unset value reads as empty, not null; mSignature and
     * the three subscription pricing fields below start as null.
     */
    private String mUserId = "";
    private String mSku = "";
    private String mDeveloperPayload = "";
    private String mProdId = "";
    private String mProdCount = "";
    private String mGameId = "";
    private String mProdPrice = "";
    private String mProdName = "";
    private String mSkuPrice = "";
    private String mSkuPriceCode = "";
    /**
     * Price in micro-units as text, e.g. "990000" for 0.99 in the currency held in mSkuPriceCode.
     */
    private String mPriceAmountMicros = "";
    private String mOrderTrackId = "";
    private String mPurchaseData = "";
    private String mSignature;
    private String mProxyOrderId = "";

    //subs
    private boolean isSubs = false;

    /**
     * Offer token from the request, copied even when no subscription offer matched it.
     */
    private String offToken = "";
    /**
     * Set by CachePurchaseGenerator to "freeTrial", "payUpFront", "payAsYouGo" or "".
     */
    private String paymentMode;
    private String recurrenceMode;
    /**
     * Text form of the first pricing phase's cycle count, or "" when no phase was found.
     */
    private String billingCycleCount;


    //平台订单id
    private String platformOrderId = "";

    /**
     * Copied from the request's payType by CachePurchaseGenerator.
     */
    private String payType = "";

    public String getSkuPrice() {
        return mSkuPrice;
    }

    public void setSkuPrice(String skuPrice) {
        this.mSkuPrice = skuPrice;
    }

    public String getSkuPriceCode() {
        return mSkuPriceCode;
    }

    public void setSkuPriceCode(String skuPriceCode) {
        this.mSkuPriceCode = skuPriceCode;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }


    public void setSku(String sku) {
        this.mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.mDeveloperPayload = developerPayload;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public void setProdId(String prodId) {
        this.mProdId = prodId;
    }

    public String getProdId() {
        return mProdId;
    }

    public void setProdCount(String prodCount) {
        this.mProdCount = prodCount;
    }

    public String getProdCount() {
        return mProdCount;
    }

    public void setGameId(String gameId) {
        this.mGameId = gameId;
    }

    public String getGameId() {
        return mGameId;
    }

    /**
     * The ProPrice accessors read and write mProdPrice.
     */
    public void setProPrice(String proPrice) {
        this.mProdPrice = proPrice;
    }

    public String getProPrice() {
        return mProdPrice;
    }

    public void setProdName(String prodName) {
        this.mProdName = prodName;
    }

    public String getProdName() {
        return mProdName;
    }

    public void setPriceAmountMicros(String priceAmountMicros) {
        this.mPriceAmountMicros = priceAmountMicros;
    }

    public String getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public void setOrderTrackId(String orderTrackId) {
        this.mOrderTrackId = orderTrackId;
    }

    public String getOrderTrackId() {
        return mOrderTrackId;
    }

    public void setPurchaseData(String purchaseData) {
        this.mPurchaseData = purchaseData;
    }

    public String getPurchaseData() {
        return mPurchaseData;
    }

    public void setSignature(String signature) {
        this.mSignature = signature;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getProxyOrderId() {
        return mProxyOrderId;
    }

    public void setProxyOrderId(String proxyOrderId) {
        this.mProxyOrderId = proxyOrderId;
    }

    /**
     * Becomes true only on the subscription path of CachePurchaseGenerator.
     */
    public boolean isSubs() {
        return isSubs;
    }

    public void setSubs(boolean subs) {
        isSubs = subs;
    }

    public void setOffToken(String offToken) {
        this.offToken = offToken;
    }

    public String getOffToken() {
        return offToken;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setRecurrenceMode(String recurrenceMode) {
        this.recurrenceMode = recurrenceMode;
    }

    public String getRecurrenceMode() {
        return recurrenceMode;
    }

    public void setBillingCycleCount(String billingCycleCount) {
        this.billingCycleCount = billingCycleCount;
    }

    public String getBillingCycleCount() {
        return billingCycleCount;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayType() {
        return payType;
    }
}
