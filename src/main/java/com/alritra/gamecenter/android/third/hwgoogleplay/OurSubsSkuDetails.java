/*
 * Converts a Google Play subscription ProductDetails into plain objects tagged with the game's own
 * product id. convertFromGoogle copies the product text fields, then builds one BasePlan per
 * subscription offer and, inside each, one PricePhase per pricing phase, storing every numeric
 * value as a string. The lists keep the order Play returns them in, so index 0 of getPlans is the
 * first offer and index 0 of getPricePhases is that offer's first phase.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import com.android.billingclient.api.ProductDetails;

import java.util.LinkedList;
import java.util.List;

public class OurSubsSkuDetails {

     /**
      * These fields are package-private so that convertFromGoogle can fill them; name is filled
      * but no getter returns it.
      */
     String ourProductId;
     String productId;
     String type;
     String title;
     String name;
     String description;
    /**
     * Final and created in the constructor, so getPlans never returns null; plans are added to
     * this list, and the list itself is never replaced.
     */
    final List<BasePlan> subscriptionOfferDetails;

    public OurSubsSkuDetails() {
        this.subscriptionOfferDetails = new LinkedList<>();
    }

    public String getOurProductId() {
        return ourProductId;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }


    public List<BasePlan> getPlans() {
        return subscriptionOfferDetails;
    }


    /**
     * When Play returns no offer list, the result has an empty plan list rather than a null one.
     */
    public static OurSubsSkuDetails convertFromGoogle(String ourProductId,ProductDetails skuDetails){
        OurSubsSkuDetails subsSkuDetails = new OurSubsSkuDetails();
        subsSkuDetails.ourProductId = ourProductId;
        subsSkuDetails.productId = skuDetails.getProductId();
        subsSkuDetails.type = skuDetails.getProductType();
        subsSkuDetails.title = skuDetails.getTitle();
        subsSkuDetails.name = skuDetails.getName();
        subsSkuDetails.description = skuDetails.getDescription();

        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = skuDetails.getSubscriptionOfferDetails();
        if (subscriptionOfferDetails != null) {
            BasePlan basePlan;
            PricePhase pricePhase;
            for (ProductDetails.SubscriptionOfferDetails original : subscriptionOfferDetails) {
                basePlan = new BasePlan();
                // The offer token is what Play's purchase flow needs to buy this specific offer,
                // so it is kept for each plan.
                basePlan.offerIdToken = original.getOfferToken();
                basePlan.offerTags = original.getOfferTags();
                List<ProductDetails.PricingPhase> pricingPhases =
                        original.getPricingPhases().getPricingPhaseList();
                for (ProductDetails.PricingPhase phase : pricingPhases) {
                    pricePhase = new PricePhase();
                    // String.valueOf turns the long micros into digits, so a price of 4.99 becomes
                    // "4990000".
                    pricePhase.priceAmountMicros = String.valueOf(phase.getPriceAmountMicros());
                    pricePhase.priceCurrencyCode = phase.getPriceCurrencyCode();
                    pricePhase.formattedPrice = phase.getFormattedPrice();
                    // billingPeriod keeps Play's ISO 8601 duration form, such as "P1M" for one
                    // month.
                    pricePhase.billingPeriod = phase.getBillingPeriod();
                    // billingCycleCount and recurrenceMode are ints turned into text, so 0 becomes
                    // "0".
                    pricePhase.billingCycleCount = String.valueOf(phase.getBillingCycleCount());
                    pricePhase.recurrenceMode = String.valueOf(phase.getRecurrenceMode());
                    basePlan.getPricePhases().add(pricePhase);
                }
                subsSkuDetails.getPlans().add(basePlan);
            }  
        }
        return subsSkuDetails;
    }

    /**
     * Represents one subscription offer: its token, its tags and its pricing phases in order.
     */
    public static class BasePlan{
        public String offerIdToken;
        public List<String> offerTags;
        public final List<PricePhase> pricingPhases;

        public BasePlan() {
            pricingPhases = new LinkedList<>();
        }
        public List<PricePhase> getPricePhases(){
            return pricingPhases;
        }
    }

    /**
     * Represents one pricing phase of an offer, with every value held as a string.
     */
    public static class PricePhase{
        public String priceAmountMicros;
        public String priceCurrencyCode;
        public String formattedPrice;
        public String billingPeriod;
        public String billingCycleCount;
        public String recurrenceMode;


        public String getBillingCycleCount() {
            return billingCycleCount;
        }

        public String getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }

        public String getRecurrenceMode() {
            return recurrenceMode;
        }

    }


}
