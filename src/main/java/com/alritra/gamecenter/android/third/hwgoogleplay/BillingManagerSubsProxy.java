/*
 * Loads Google Play subscription product details and starts subscription purchases.
 * queryGoogleProductDetailsList asks the BillingManager about every Google product id in a
 * caller's mapping. On success it refills two static caches: subsProductDetailsMap, keyed by
 * Google product id, and ourSubsSkuDetailsList, converted per caller id and returned to the
 * callback as JSON. startSubsGooglePlay reads subsProductDetailsMap first and queries a single
 * product only on a miss, then adds the result to the map. googlePlay records a CachePurchase in
 * HwGooglePlay's inventory and saves it before the purchase flow is launched.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.gson.Gson;
import com.alritra.gamecenter.android.third.HwGooglePlay;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * sub 订阅相关
 */
public class BillingManagerSubsProxy {

    /**
     * Maps a Google product id to its ProductDetails. It is null until the first successful list
     * or single-product query, is replaced whole by parseProductDetailsListResult, and gains one
     * entry at a time from startSubsGooglePlay.
     */
    public static Map<String, ProductDetails> subsProductDetailsMap;
    /**
     * Result of the last successful list query, with one entry per mapping key whose Google id
     * came back; it is serialized with Gson for the callback.
     */
    public static List<OurSubsSkuDetails> ourSubsSkuDetailsList;

    public static void queryGoogleProductDetailsList(QueryGoogleProductDetailsListParam param) {

        BillingManager billingManager = param.billingManager;
        // Keys are the caller's subscription ids and values are Google product ids; several keys
        // may share one value.
        Map<String, String> subsBillingMap = param.subsBillingMap;
        int what = param.what;
        String subsPayType = param.subsPayType;
        SDKCallBack.Extend extend = param.callback;

        // A null mapping becomes an empty one, so an empty product list is sent to the query.
        if (subsBillingMap == null) {
            subsBillingMap = new HashMap<>(0);
        }
        final Map<String, String> finalSubsBillingMap = subsBillingMap;
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>(subsBillingMap.size());
        // Values go through a set so each Google id is queried once: {"a"→"g1","b"→"g1"} yields
        // the single product g1, while parsing later still makes entries for both a and b.
        HashSet<String> subsIdSet = new HashSet<>(subsBillingMap.values());
        for (String subsId : subsIdSet) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(subsId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }

        billingManager.queryAllProductDetailsAsync(productList, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(final BillingResult billingResult, final QueryProductDetailsResult productDetailsResult) {
                // The listener runs when the billing client answers, after this method has
                // returned, so the static caches change asynchronously.
                final int resCode = billingResult.getResponseCode();
                switch (resCode) {
                    case BillingClient.BillingResponseCode.OK:

                        List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();

                        if (!productDetailsList.isEmpty()) {

                            GAReporter.reportQuerySkuDetailsSucc(true, what,
                                    String.valueOf(productDetailsList.size()),
                                    String.valueOf(productList.size()));

                            // Caches must be refilled before the callback, because the JSON below
                            // is built from ourSubsSkuDetailsList.
                            parseProductDetailsListResult(productDetailsList, finalSubsBillingMap);

                            if (extend != null) {
                                String skuDetailsListStr = new Gson().toJson(ourSubsSkuDetailsList);
                                // Code 0 carries the JSON list; both failure paths report code 1
                                // with a text message.
                                extend.callback(0, skuDetailsListStr);
                            }
                        } else {
                            // An OK response with no products is treated as a failure, not as an
                            // empty success.
                            onQueriedEmptyList(billingResult, resCode, what, subsPayType, extend);
                        }
                        break;

                    default:
                        onQueryFail(billingResult, resCode, what, subsPayType, extend);
                }

            }
        });
    }


    private static void onQueriedEmptyList(BillingResult billingResult, int resCode, int what, String subsPayType, SDKCallBack.Extend extend) {
        String msg = "subsSkuDetailsList is null or isEmpty";
        GAReporter.reportQuerySkuDetailsFail(true, what, billingResult.getDebugMessage(), String.valueOf(resCode), null, null, msg);
        if (extend != null) {
            extend.callback(1, "code: " + resCode + ",msg:" + billingResult.getDebugMessage() + "," + msg);
        }
    }

    private static void onQueryFail(BillingResult billingResult, int resCode, int what, String subsPayType, SDKCallBack.Extend extend) {
        SDKLog.i("Unsuccessful query for type: . Error code: " + resCode + ",msg:" + billingResult.getDebugMessage());
        GAReporter.reportQuerySkuDetailsFail(true, what, billingResult.getDebugMessage(), String.valueOf(resCode), null, null, null);
        if (extend != null) {
            extend.callback(1, "unsuccessful query:code: " + resCode + ",msg:" + billingResult.getDebugMessage());
        }
    }


    private static void parseProductDetailsListResult(List<ProductDetails> productDetailsList, Map<String, String> subsBillingMap) {
        // Results are built in local collections and published by single assignments, so a reader
        // of either static field sees the old or the new whole value, never a half-filled one.
        Map<String, ProductDetails> tmpProductDetailsMap = new HashMap<>();
        List<OurSubsSkuDetails> tmpOurSubsSkuDetailsList = new ArrayList<OurSubsSkuDetails>();
        for (ProductDetails productDetails : productDetailsList) {
            String sku = productDetails.getProductId();
            // Products with an empty id are skipped, since they could not be looked up by id.
            if (!TextUtils.isEmpty(sku)) {
                tmpProductDetailsMap.put(productDetails.getProductId(), productDetails);
            }
        }
        subsProductDetailsMap = tmpProductDetailsMap;

        Set<Map.Entry<String, String>> entries = subsBillingMap.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String subsId = entry.getKey();
            String googleSkuId = entry.getValue();
            ProductDetails productDetails = subsProductDetailsMap.get(googleSkuId);
            // Mapping entries whose Google id is absent from the response get no entry in the
            // list.
            if (productDetails != null) {
                OurSubsSkuDetails subsSkuDetails = OurSubsSkuDetails.convertFromGoogle(subsId, productDetails);
                tmpOurSubsSkuDetailsList.add(subsSkuDetails);
            }
        }
        ourSubsSkuDetailsList = tmpOurSubsSkuDetailsList;
    }


    public static void startSubsGooglePlay(StartSubsGooglePlayParam param) {
        String googleProdId = param.googleProdId;
        final PayEventData.PayData req = param.req;
        BillingManager billingManager = param.billingManager;
        BillingManagerProxy.StartInAppGooglePlayParam.SampleCallback callback = param.callback;


        // On a cache hit the purchase starts at once and the callback is not called; its methods
        // fire only after a query.
        if (subsProductDetailsMap != null && subsProductDetailsMap.get(googleProdId) != null) {
            googlePlay(req, googleProdId, subsProductDetailsMap.get(googleProdId), billingManager);
        } else {
            GAReporter.reportGetBillingPointByChannelStart(true, req, googleProdId);
            List<QueryProductDetailsParams.Product> queryProductList = Collections.singletonList(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(googleProdId == null ? "" : googleProdId)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());

            billingManager.queryProductDetailsAsync(queryProductList, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                    int resCode = billingResult.getResponseCode();

                    switch (resCode) {
                        case BillingClient.BillingResponseCode.OK:
                            List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();

                            if (!productDetailsList.isEmpty()) {
                                // Only the first product is used, since one id was queried.
                                ProductDetails productDetails = productDetailsList.get(0);
                                GAReporter.reportGetBillingPointByChannelSucc(true, req, googleProdId,
                                        productDetails.toString());
                                // The purchase flow starts before the callback and before caching;
                                // the product is stored under the id it reports, which the cache
                                // check above then finds on the next call with that id.
                                googlePlay(req, googleProdId, productDetails, billingManager);
                                if (callback != null) {
                                    callback.onQueryProductDetailsSucc();
                                }
                                // The map is created here when no list query has succeeded yet.
                                if (subsProductDetailsMap == null) {
                                    subsProductDetailsMap = new HashMap<>();
                                }
                                subsProductDetailsMap.put(productDetails.getProductId(), productDetails);

                            } else {
                                String msg = "subsSkuDetailsList is null or isEmpty";

                                GAReporter.reportGetBillingPointByChannelFail(true, req, googleProdId,
                                        billingResult.getDebugMessage() + "," + msg,
                                        String.valueOf(resCode)
                                );
                                if (callback != null) {
                                    callback.onQueryProductDetailsFail("errorCode:" + resCode + ",msg:" + billingResult.getDebugMessage());
                                }
                            }
                            break;
                        default:
                            SDKLog.i("Unsuccessful query for type: " + "" + ". Error code: " + resCode + ",msg:" + billingResult.getDebugMessage());
                            GAReporter.reportGetBillingPointByChannelFail(true, req, googleProdId,
                                    "unsuccessful query: " + "" + ",msg:" + billingResult.getDebugMessage(),
                                    String.valueOf(resCode)
                            );
                            if (callback != null) {
                                callback.onQueryProductDetailsFail("errorCode:" + resCode + ",msg:" + billingResult.getDebugMessage());
                            }
                    }
                }
            });
        }
    }


    private static void googlePlay(PayEventData.PayData req, String googleProdId, ProductDetails productDetails,
                                   BillingManager billingManager) {
        SDKLog.d("start google play pay");
        // Steps run in this order: refresh the inventory, build the pending record from the
        // request and product, add it under its sku (the Google id), persist the whole purchase
        // map as JSON, and only then open the billing flow, so the saved record already exists
        // when the flow begins.
        HwGooglePlay.refreshInventory();
        CachePurchase cachePurchase = CachePurchaseGenerator.generateCachePurchase(req, googleProdId, productDetails);

        HwGooglePlay.inventory.addPurchase(cachePurchase.getSku(), cachePurchase);
        HwGooglePlay.savePurchaseCache("",new Gson().toJson(HwGooglePlay.inventory.getmPurchaseMap()), 1111,
                Utils.isSubsRequest(req));
        billingManager.initiatePurchaseFlow(productDetails, req, googleProdId);
    }


    /**
     * Inputs for startSubsGooglePlay; its callback field has the SampleCallback type from
     * BillingManagerProxy.StartInAppGooglePlayParam.
     */
    public static class StartSubsGooglePlayParam {
        public String googleProdId;
        public BillingManager billingManager;
        public PayEventData.PayData req;


        public BillingManagerProxy.StartInAppGooglePlayParam.SampleCallback callback;

        public interface SampleCallback {
            void onQueryProductDetailsSucc();

            void onQueryProductDetailsFail(String msg);
        }
    }

    /**
     * Inputs for queryGoogleProductDetailsList; what is passed to GAReporter with each result, and
     * callback may be null.
     */
    public static class QueryGoogleProductDetailsListParam {
        public BillingManager billingManager;
        public Map<String, String> subsBillingMap;
        public int what;
        public String subsPayType;
        public SDKCallBack.Extend callback;
    }
}
