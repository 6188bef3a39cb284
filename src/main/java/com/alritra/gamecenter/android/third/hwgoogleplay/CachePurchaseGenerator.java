/*
 * Builds a CachePurchase from a pay request and the Google ProductDetails it targets. Common
 * fields come from the request. Prices come from the one-time offer, or, for subscription
 * requests, from the first pricing phase of the offer whose token the request names.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import android.text.TextUtils;

import com.android.billingclient.api.ProductDetails;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;

import java.util.List;

public class CachePurchaseGenerator {
    public static CachePurchase generateCachePurchase(PayEventData.PayData req, String googleProdId, ProductDetails productDetails) {
        CachePurchase cachePurchase = new CachePurchase();
        cachePurchase.setSku(googleProdId);
        // The sku is the Google product id, which later becomes the inventory key for this record.
        cachePurchase.setOrderTrackId(Utils.getOrderTrackId(req));

        cachePurchase.setProdId(req.payReq.prodId);
        cachePurchase.setProdCount(req.payReq.prodCount);

        // Price and name from extra are set first and then overwritten whenever productInfo is
        // present, even by null values, so productInfo wins.
        if (req.payReq.extra != null) {
            cachePurchase.setGameId(req.payReq.extra.get("gameId"));
            cachePurchase.setProPrice(req.payReq.extra.get("prodPrice"));
            cachePurchase.setProdName(req.payReq.extra.get("prodName"));
        }
        if (req.productInfo != null) {
            cachePurchase.setProPrice(req.productInfo.prodPrice);
            cachePurchase.setProdName(req.productInfo.prodName);
        }

        if (Utils.isSubsRequest(req)) {
            setSubsCachePurchase(req, productDetails, cachePurchase);
        } else {
            // One-time products without offer details keep empty price fields.
            if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                cachePurchase.setPriceAmountMicros(String.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()));
                cachePurchase.setSkuPrice(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                cachePurchase.setSkuPriceCode(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            }
        }

        // An empty platform order id leaves the default "".
        if (req.orderInfo != null && !TextUtils.isEmpty(req.orderInfo.platformOrderId)) {
            cachePurchase.setPlatformOrderId(req.orderInfo.platformOrderId);
        }
        cachePurchase.setDeveloperPayload(req.payReq.appInfo);
        cachePurchase.setUserId(SDKWrapper.getInstance().getUid());
        cachePurchase.setPayType(req.payType.paytype);

        return cachePurchase;
    }

    // subs
    private static void setSubsCachePurchase(PayEventData.PayData payData, ProductDetails productDetails, CachePurchase cachePurchase) {

        List<ProductDetails.PricingPhase> pricingPhaseList = null;
        if (productDetails.getSubscriptionOfferDetails() != null) {
            for (ProductDetails.SubscriptionOfferDetails offerDetails : productDetails.getSubscriptionOfferDetails()) {
                // The offer is matched by exact token; with no match or a null request token,
                // pricingPhaseList stays null and every pricing field is left as "".
                if (offerDetails.getOfferToken().equals(payData.payReq.offerToken)) {
                    pricingPhaseList = offerDetails.getPricingPhases().getPricingPhaseList();
                    break;
                }
            }
        }

        String paymentMode = "";
        String recurrenceMode = "";
        String billingCycleCount = "";
        // Prices come from the first phase, so an offer with a trial or introductory phase records
        // that price rather than the later recurring one.
        if (pricingPhaseList != null && pricingPhaseList.size() > 0) {
            recurrenceMode = String.valueOf(pricingPhaseList.get(0).getRecurrenceMode());
            billingCycleCount = String.valueOf(pricingPhaseList.get(0).getBillingCycleCount());
            // A payment mode needs at least two phases, so a single phase leaves it "". For
            // example, a first phase of 0 micros gives "freeTrial", 990000 micros for 1 cycle
            // gives "payUpFront", and 990000 micros for 3 cycles gives "payAsYouGo".
            if (pricingPhaseList.size() > 1) {
                if (pricingPhaseList.get(0).getPriceAmountMicros() == 0) {
                    paymentMode = "freeTrial";
                } else if (pricingPhaseList.get(0).getBillingCycleCount() == 1) {
                    paymentMode = "payUpFront";
                } else {
                    paymentMode = "payAsYouGo";
                }
            }
            //设置默认值
            cachePurchase.setPriceAmountMicros(String.valueOf(pricingPhaseList.get(0).getPriceAmountMicros()));
            cachePurchase.setSkuPrice(pricingPhaseList.get(0).getFormattedPrice());
            cachePurchase.setSkuPriceCode(pricingPhaseList.get(0).getPriceCurrencyCode());
        }
        cachePurchase.setPaymentMode(paymentMode);
        cachePurchase.setRecurrenceMode(recurrenceMode);
        cachePurchase.setBillingCycleCount(billingCycleCount);

        // The request's token is stored whether or not an offer matched it.
        cachePurchase.setOffToken(payData.payReq.offerToken);
        cachePurchase.setSubs(true);
    }
}
