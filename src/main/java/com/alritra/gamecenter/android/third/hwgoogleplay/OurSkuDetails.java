/*
 * Wraps the price and text details of one Google Play one-time product together with the game's
 * own product id. getSkuDetails copies these from a ProductDetails, and the getters expose the
 * copied values.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import com.android.billingclient.api.ProductDetails;

public class OurSkuDetails {
    private String ourProductId;
    private String productId;
    private String type;
    private String price;
    private long price_amount_micros;
    private String price_currency_code;
    private String title;
    private String description;


    /**
     * Creates and returns a new object and leaves the instance it is called on untouched, so any
     * instance can serve as the factory. It expects a one-time product:
     * getOneTimePurchaseOfferDetails returns null for products without such an offer, such as
     * subscriptions, and this method then throws.
     */
    public OurSkuDetails getSkuDetails(ProductDetails productDetails, String ourProductId) {
        OurSkuDetails ourSkuDetails = new OurSkuDetails();
        ourSkuDetails.ourProductId = ourProductId;
        ourSkuDetails.productId = productDetails.getProductId();
        ourSkuDetails.type = productDetails.getProductType();
        ourSkuDetails.price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        // Micros are the price times one million, so a price of 0.99 is stored as 990000.
        ourSkuDetails.price_amount_micros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
        ourSkuDetails.price_currency_code = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        ourSkuDetails.title = productDetails.getTitle();
        ourSkuDetails.description = productDetails.getDescription();
        return ourSkuDetails;
    }

    /**
     * Returns the Play product id, not ourProductId.
     */
    public String getSku() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return price_amount_micros;
    }

    public String getPriceCurrencyCode() {
        return price_currency_code;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setOurProductId(String ourProductId) {
        this.ourProductId = ourProductId;
    }

    public String getOurProductId() {
        return ourProductId;
    }

    /**
     * Falls back to Object's form of class name plus hash code, so no field values appear in logs.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
