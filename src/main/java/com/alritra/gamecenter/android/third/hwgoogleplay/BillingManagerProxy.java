/*
 * Queries Google Play product details and starts in-app purchases. queryGoogleProductDetailsList
 * turns a map from our product ids to Google product ids into one deduplicated INAPP query, fills
 * the static productDetailsMap cache, builds ourSkuDetailsList and hands that list to the callback
 * as JSON. startInAppGooglePlay uses cached details when present; otherwise it queries that one
 * product first and caches the result. In both cases googlePlay records and saves a cache purchase
 * before launching the Play purchase flow. Both static fields are shared across calls: a list
 * query replaces the cache, while a single-product query adds to it.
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
 * @Description: 批量处理google的询价和下单
 */
public class BillingManagerProxy {

    // 单次查询产品的sku 详情
    public static Map<String, ProductDetails> productDetailsMap;
    // 多次查询产品的sku详情，该数据对外返回数据
    public static List<OurSkuDetails> ourSkuDetailsList;

    /**
     *
     * @param param 查询所有商品的详情，组装详情后，对外返回
     */
    public static void queryGoogleProductDetailsList(final QueryGoogleProductDetailsListParam param) {
        final BillingManager billingManager = param.billingManager;
        // A null billingMap becomes an empty map, so the query is sent with an empty product list
        // and nothing can be matched afterwards.
        final Map<String, String> billingMap = param.billingMap == null ?
                new HashMap<String, String>(0) : param.billingMap;
        final int what = param.what;
        final SDKCallBack.Extend callback = param.callback;

        // 收集所有不重复的google商品id
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>(billingMap.size());
        // Duplicate Google ids collapse here, e.g. {"a":"g1","b":"g1"} yields a single product g1,
        // yet both "a" and "b" still receive details when the result is parsed.
        Set<String> googleIds = new HashSet<>(billingMap.values());
        for (String s : googleIds) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(s)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            productList.add(product);
        }

        // The callback receives code 0 with a JSON list on success and code 1 with a message text
        // on any failure.
        billingManager.queryAllProductDetailsAsync(productList, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult ) {
                // Process the result.
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    List<ProductDetails> productDetailsList =
                            queryProductDetailsResult .getProductDetailsList();
                    // An OK response with no products is still treated as a failure and reported
                    // to the callback with code 1.
                    if (!productDetailsList.isEmpty()) {
                        // 上报查询sku详情结果回调之前，query的所有订单数和实际返回数
                        GAReporter.reportQuerySkuDetailsSucc(false,what,String.valueOf(productDetailsList.size()),String.valueOf(productList.size()));
                        //回应结果处理
                        parseProductDetailsListResult(productDetailsList, billingMap);
                        if (callback != null){
                            // ourSkuDetailsList was just replaced by
                            // parseProductDetailsListResult, so the JSON reflects this query only.
                            callback.callback(0, new Gson().toJson(ourSkuDetailsList));
                        }
                    }else{
                        // 上报查询sku详情失败：返回列表为空
                        GAReporter.reportQuerySkuDetailsFail(false, what,billingResult.getDebugMessage(),responseCode+"",null,null,"productDetailsList is null or isEmpty");
                        if (callback != null){
                            callback.callback(1, "code: "+responseCode+",msg:"+billingResult.getDebugMessage()+",productDetailsList is null or isEmpty");
                        }
                    }
                } else {
                    // 上报查询sku详情失败
                    SDKLog.i("Unsuccessful query for type: . Error code: "+responseCode+",msg:"+billingResult.getDebugMessage());
                    GAReporter.reportQuerySkuDetailsFail(false, what,billingResult.getDebugMessage(),responseCode+"",null,null,null);
                    if (callback != null){
                        callback.callback(1, "unsuccessful query:code: "+responseCode+",msg:"+billingResult.getDebugMessage());
                    }
                }
            }
        });
    }

    /**
     * 处理查询sku详情的返回数据
     * 将查询到的产品详情，放到map里
     * 然后组装对外返回的数据
     */
    private static void parseProductDetailsListResult(List<ProductDetails> productDetailsList, Map<String, String> billingMap) {

        // Details are keyed by product id; entries with an empty id are skipped and a repeated id
        // keeps the last entry.
        Map<String, ProductDetails> map = new HashMap<>();
        List<OurSkuDetails> list = new ArrayList<>();
        //遍历支持的产品，能查询到的放在map
        for (ProductDetails productDetails : productDetailsList) {
            if (!TextUtils.isEmpty(productDetails.getProductId())) {
                map.put(productDetails.getProductId(), productDetails);
            }
        }
        // The whole cache is replaced, so details added earlier by single-product queries in
        // startInAppGooglePlay are dropped.
        productDetailsMap = map;


        // Walks our ids rather than Google's results; ids whose Google product was not returned
        // are left out, e.g. {"a":"g1","b":"g2"} with only g1 returned gives a one-element list
        // for "a".
        for (Map.Entry<String, String> entry : billingMap.entrySet()) {
            ProductDetails googleProductDetails = productDetailsMap.get(entry.getValue());
            if (googleProductDetails != null) {
                OurSkuDetails ourSkuDetails = new OurSkuDetails().getSkuDetails(googleProductDetails, entry.getKey());
                list.add(ourSkuDetails);
            }
        }
        ourSkuDetailsList = list;
    }


    /**
     * 拉起google支付
     */
    public static void startInAppGooglePlay(final StartInAppGooglePlayParam param) {
        final String googleProdId = param.googleProdId;
        final PayEventData.PayData req = param.req;
        final BillingManager billingManager = param.billingManager;
        final StartInAppGooglePlayParam.SampleCallback callback = param.callback;
        // On a cache hit the purchase starts synchronously and the callback is never invoked; it
        // fires only on the query path.
        if (productDetailsMap != null && productDetailsMap.get(googleProdId) != null) {
            googlePlay(billingManager, req, googleProdId, productDetailsMap.get(googleProdId));
        } else {
            // 缓存中没有该产品详情时，先向google查询该产品的详情
            GAReporter.reportGetBillingPointByChannelStart(false,req,googleProdId);
            //查询该商品sku详情
            String googleId = googleProdId != null ? googleProdId : "";
            // A null Google id is sent as "" so the builder still receives a string.
            QueryProductDetailsParams.Product prod = QueryProductDetailsParams.Product.newBuilder().setProductId(googleId).setProductType(BillingClient.ProductType.INAPP).build();
            billingManager.queryProductDetailsAsync(Collections.singletonList(prod),
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                            // Process the result.
                            int responseCode = billingResult.getResponseCode();
                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                List<ProductDetails> productDetailsList =
                                        queryProductDetailsResult .getProductDetailsList();
                                if (!productDetailsList.isEmpty()) {
                                    // Only one product is requested, so only the first returned
                                    // entry is used.
                                    ProductDetails details = productDetailsList.get(0);
                                    // 上报查询google后台商品基础信息成功后的路线；
                                    GAReporter.reportGetBillingPointByChannelSucc(false,req,googleProdId,details.toString());
                                    // 开启google支付
                                    googlePlay(billingManager, req, googleProdId, details);

                                    if (callback != null) {
                                        callback.onQueryProductDetailsSucc();
                                    }
                                    // The cache is still null if no list query has run yet, so it
                                    // is created here before the put.
                                    if (productDetailsMap == null) {
                                        productDetailsMap = new HashMap<>();
                                    }
                                    productDetailsMap.put(details.getProductId(), details);
                                } else {
                                    // 上报请求查询google后台商品基础信息失败；
                                    GAReporter.reportGetBillingPointByChannelFail(false,req,googleProdId,billingResult.getDebugMessage()+",productDetailsList is null or isEmpty",responseCode+"");
                                    //回应结果处理
                                    if (callback != null) {
                                        callback.onQueryProductDetailsFail("errorCode:" + responseCode + ",msg:" + billingResult.getDebugMessage());
                                    }
                                }
                            } else {
                                // A non-OK response reaches the callback with the same message
                                // format as the empty-list case.
                                SDKLog.i("Unsuccessful query for type: . Error code: "+responseCode+",msg:"+billingResult.getDebugMessage());
                                // 上报请求查询google后台商品基础信息失败；
                                GAReporter.reportGetBillingPointByChannelFail(false,req,googleProdId,"unsuccessful query: "+",msg:"+billingResult.getDebugMessage(),responseCode+"");
                                //回应结果处理
                                if (callback != null) {
                                    callback.onQueryProductDetailsFail("errorCode:" + responseCode + ",msg:" + billingResult.getDebugMessage());
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Order matters: the inventory is refreshed, the new cache purchase is added under its sku,
     * and the whole purchase map is saved before initiatePurchaseFlow, so the pending order is
     * stored before the Play UI opens.
     */
    private static void googlePlay(BillingManager billingManager, PayEventData.PayData req, String googleProdId, ProductDetails details) {
        //////google支付逻辑
        SDKLog.d("start google play pay");
        HwGooglePlay.refreshInventory();
        // 生成缓存订单
        CachePurchase newPurchase = CachePurchaseGenerator.generateCachePurchase(req,googleProdId,details);
        HwGooglePlay.inventory.addPurchase(newPurchase.getSku(), newPurchase);
        HwGooglePlay.savePurchaseCache("", new Gson().toJson(HwGooglePlay.inventory.getmPurchaseMap()),
                1111, Utils.isSubsRequest(req));
        billingManager.initiatePurchaseFlow(details, req, googleProdId);
    }


    /**
     * Inputs for queryGoogleProductDetailsList; billingMap maps our product id to a Google product
     * id, and what is passed unchanged to every report.
     */
    public static class QueryGoogleProductDetailsListParam {
        public BillingManager billingManager;
        public Map<String, String> billingMap;
        public int what;
        public String payType;
        public SDKCallBack.Extend callback;
    }

    /**
     * Inputs for startInAppGooglePlay; callback may be null and is used only when details must be
     * queried.
     */
    public static class StartInAppGooglePlayParam {
        public String googleProdId;
        public PayEventData.PayData req;
        public BillingManager billingManager;
        public SampleCallback callback;

        /**
         * Exactly one of these two methods is called per query, after the purchase flow has
         * started on success.
         */
        public interface SampleCallback {
            void onQueryProductDetailsSucc();
            void onQueryProductDetailsFail(String errorMsg);
        }
    }
}
