/*
 * Runs Google Play Billing purchases for the SDK. init connects a BillingManager, loads two
 * encoded purchase caches from SharedPreferences, fetches the server's mapping of product IDs to
 * Google product IDs, and then has BillingManagerProxy and BillingManagerSubsProxy query Google
 * product details. thirdSDKPay takes one pay request at a time under a lock, resolves the Google
 * product ID and hands off to a proxy; the billing library then answers through
 * onPurchasesUpdated. Each bought item is copied into a cache keyed by purchase token, reported to
 * the server with backoff retries, and then consumed or given to a local deliver listener before
 * its cache entry is removed. Login and each purchase update call queryPurchases, whose callback
 * re-reports purchased items and any cached entries that remain.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alritra.gamecenter.android.third.hwgoogleplay.BillingManager;
import com.alritra.gamecenter.android.third.hwgoogleplay.BillingManagerProxy;
import com.alritra.gamecenter.android.third.hwgoogleplay.BillingManagerSubsProxy;
import com.alritra.gamecenter.android.third.hwgoogleplay.CachePurchase;
import com.alritra.gamecenter.android.third.hwgoogleplay.GAReporter;
import com.alritra.gamecenter.android.third.hwgoogleplay.GoogleLocalDeliverParameter;
import com.alritra.gamecenter.android.third.hwgoogleplay.HwGooglePlayApiManager;
import com.alritra.gamecenter.android.third.hwgoogleplay.Inventory;
import com.alritra.gamecenter.android.third.hwgoogleplay.InventoryNew;
import com.alritra.gamecenter.android.third.hwgoogleplay.OurSkuDetails;
import com.alritra.gamecenter.android.third.hwgoogleplay.PurchaseVerifier;
import com.alritra.gamecenter.android.third.hwgoogleplay.TYOfficialPayment;
import com.alritra.gamecenter.android.third.hwgoogleplay.TestUtil;
import com.alritra.gamecenter.android.third.hwgoogleplay.Utils;
import com.alritra.gamecenter.android.thirdSDK.HwGooglePlaySDK;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiResult;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.pay.LocalDeliverListener;
import com.alritra.gamesdk.pay.LocalDeliverManager;
import com.alritra.gamesdk.util.ActionRecord;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * BillingManager calls back into this class through the BillingUpdatesListener methods: setup
 * failure, purchase updates, consume results and purchase queries. Most state those callbacks
 * share is in static fields, so every instance reads and writes the same maps, caches and pending
 * request.
 */
public class HwGooglePlay implements BillingManager.BillingUpdatesListener {
    /**
     * Reverse of billingMap, from Google product ID to server product ID. It is rebuilt from
     * scratch on each successful getGoogleSkus and stays null until the first one.
     */
    public static Map<String, String> productMap;
    /**
     * Reverse of subsBillingMap, rebuilt in the same pass as productMap.
     */
    public static Map<String, String> subsProductMap;
    /**
     * Passed to BillingManagerProxy as param.payType. initPayType resets it on each init, so
     * changing HwGooglePlaySDK.sEnableV4 only takes effect on the next init.
     */
    public static String payType = "googleiab.v3";
    /**
     * Passed to BillingManagerSubsProxy as param.subsPayType. initPayType never changes it from
     * its default.
     */
    public static String subsPayType = "googleiab.global.app.sub";
    // for SP1. without suffix
    public static Inventory inventory;
    // sharedPrefer name suffix = pay_after_sp
    public static InventoryNew inventoryNew;
    /**
     * Maps server product IDs to Google subscription product IDs, parsed from
     * "subs_billing_point". It is static because checkPurchaseTypeIsSubs and notifyServer read it
     * through the class.
     */
    public static Map<String, String> subsBillingMap;
    /**
     * Suffix of the second SharedPreferences file. Its entries are keyed by purchase token, while
     * the file without a suffix is keyed by Google product ID.
     */
    private static final String PAY_AFTER_SP = "pay_after_sp";
    /**
     * Values of the "action" field that command() dispatches on. Any other action produces no
     * callback.
     */
    private static final String ACTION_GET_APP_STORE_COUNTRY = "ACTION_GET_APP_STORE_COUNTRY";
    private static final String ACTION_GET_SKU_DETAILS_LIST = "ACTION_GET_SKU_DETAILS_LIST";
    private static final String ACTION_GET_SUBS_SKU_DETAILS_LIST = "ACTION_GET_SUBS_SKU_DETAILS_LIST";
    private static final String ACTION_IS_SUPPORT_OFFICIAL_PAYMENT = "ACTION_IS_SUPPORT_OFFICIAL_PAYMENT";
    /**
     * The single pay request in flight. onPaySuc and onPayFailed clear it, so later callbacks for
     * the same flow see null and neither query nor cancel the order again.
     */
    private static PayEventData.PayData mPayRequest;
    /**
     * Guards against overlapping payments. It is set by lockPay and cleared by unlockPay or by the
     * 60 second timeout, and always read through the synchronized accessors.
     */
    private volatile boolean mPaying = false;
    private BillingManager billingManager;
    /**
     * Server product ID to Google in-app product ID. It stays null until getGoogleSkus succeeds
     * and is then replaced as a whole, never merged.
     */
    private Map<String, String> billingMap;
    /**
     * Used as a set of purchase tokens already sent to the server (the values are unused). An
     * entry is removed only when reporting fails, consuming fails or a subscription is "consumed",
     * so a token that is reported and consumed stays blocked for the life of this object.
     */
    private HashMap<String, String> mPurchaseTokenMap;
    private Activity mActivity;
    /**
     * Server API used for fetching billing points and for notifying delivery.
     */
    private HwGooglePlayApiManager mManager;
    private TYOfficialPayment tyOfficialPayment;
    /**
     * Latest SKU-list callback from command(). onBillingSetupFinished answers it with code 1 when
     * the setup callback carries what 1117.
     */
    private SDKCallBack.Extend commandCallback;

    /**
     * Only destroys the billing client; caches, the pay lock and the pending request are left as
     * they are.
     */
    public void onActivityDestroy() {
        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    @Override
    public void onBillingSetupFinished(final BillingResult billingResult, final int what) {
        // 初始化billing失败
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String prompt = "";
                    // For example, a result with response code 3 and message "x" gives
                    // "errorCode:3,msg:x". A null result is treated as a lost connection.
                    if (billingResult != null) {
                        prompt = "errorCode:" + billingResult.getResponseCode() + ",msg:" + billingResult.getDebugMessage();
                    } else {
                        prompt = "Billing Service Disconnected";
                    }
                    // The pay flow is failed only when a request is pending, so a setup failure at
                    // startup with no payment reports nothing for the pay flow.
                    if (mPayRequest != null) {
                        if (what == 1111) {
                            onPayFailed("[Billing Service Fail]" + prompt);
                        } else if (what == 1112) {
                            onPayFailed("[Billing Service Fail]" + prompt);
                        }
                    }
                    if (commandCallback != null && what == 1117) {
                        commandCallback.callback(1, prompt);
                    }
                }
            });
    }


    /**
     * Order matters here. mManager must exist before the billing-point fetch uses it,
     * billingManager before the detail queries (otherwise they report "billingManager is null"),
     * and the caches must be loaded before any purchase callback reads them. command and
     * openOfficialPage depend on tyOfficialPayment, which is only set at the end.
     */
    public void init(Activity activity) {
        SDKLog.d("init");
        initPayType();
        mActivity = activity;
        mManager = new HwGooglePlayApiManager(activity);
        billingManager = new BillingManager(activity, this);
        billingManager.startServiceConnection();
        mPurchaseTokenMap = new HashMap<>();
        // Loads both purchase caches from disk before any purchase or query callback can look
        // entries up.
        refreshInventory();
        // 查询google后台配置的商品，以及google商品配置列表
        initGoogleSkusAndAllSkusDetails(1113);
        // Each login re-queries owned purchases and reloads the product mappings and details with
        // request code 1124.
        EventBus.subscribe("LOGIN_SUCCESS_DATA", new EventHandler<LoginInfo>() {
            @Override
            public void call(LoginInfo loginInfo) {
                SDKLog.i("---LOGIN_SUCCESS_DATA:---GOOGLE_PLAY " );
                //sdk登录成功
                sdkLoginSuc();
            }
        });
        tyOfficialPayment = new TYOfficialPayment(this);
    }

    /**
     * Resets both types to their defaults first, so the in-app type depends only on the current
     * sEnableV4 value and not on an earlier init.
     */
    private static void initPayType() {
        payType = "googleiab.v3";
        subsPayType = "googleiab.global.app.sub";
        if (HwGooglePlaySDK.sEnableV4) {
            payType = "googleiab.global.app";
        }
    }

    /**
     * 刷新inventory，两个内存，两个文件
     */
    public static void refreshInventory() {
        // Reloads both inventories' maps from their SharedPreferences files, so lookups made
        // afterwards match what was last saved. notifyServer and onPurchasesUpdated call it before
        // reading cached purchases.
        SDKLog.d("refreshInventory");
        inventory = Inventory.getInventory();
        // The cache without a suffix is looked up by Google product ID; the PAY_AFTER_SP one is
        // looked up by purchase token.
        inventory.setmPurchaseMap(jsonToPurchaseMap(""));
        inventoryNew = InventoryNew.getInventory();
        inventoryNew.setmPurchaseMap(jsonToPurchaseMap(PAY_AFTER_SP));
    }

    /**
     * Returns an empty HashMap when the decoded cache is empty, so callers can iterate without a
     * null check. Malformed JSON makes Gson throw to the caller.
     */
    private static Map<String, CachePurchase> jsonToPurchaseMap(String path) {
        String purchaseCache;
        purchaseCache = getPurchaseCache(path);
        if (!TextUtils.isEmpty(purchaseCache)) {
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, CachePurchase>>() {
            }.getType();
            return gson.fromJson(purchaseCache, type);
        } else {
            return new HashMap<>();
        }

    }

    /**
     * 读取指定后缀的购买缓存并解密
     */
    private static String getPurchaseCache(String path) {
        String prefixKey = getPurchaseCachePrefixKey();
        // The file name joins the package name, the prefix key and the suffix with no separator.
        // savePurchaseCache builds the same name, so reads and writes reach the same file.
        SharedPreferences sp = SDKWrapper.getInstance().getContext().getSharedPreferences(SDKWrapper.getInstance().getContext().getPackageName() + prefixKey + path, Context.MODE_PRIVATE);
        String purchaseCache;
        // A missing key gives the default value, which is still passed through the decoder.
        purchaseCache = sp.getString("googleplay_purchase", "");
        String desDecodeString = AlriTraUtil.desDecodeString(purchaseCache);
        SDKLog.i("====getPurchaseCache:===" + desDecodeString + ", before decode:" + purchaseCache);
        return desDecodeString;
    }

    /**
     * Shared by getPurchaseCache and savePurchaseCache so that both name the preference files the
     * same way.
     */
    private static String getPurchaseCachePrefixKey() {
        String prefix = "";
        return prefix;
    }

    /**
     * 查询google后台配置的商品，以及google商品配置列表，缓存至BillingManagerProxy.productDetailsMap和ourSkuDetailsList中
     */
    private void initGoogleSkusAndAllSkusDetails(final int what) {

        // The in-app and subscription detail queries start only if the billing-point fetch returns
        // code 0. A failed fetch is reported by getGoogleSkus and is not retried here. The null
        // callbacks mean the results only land in the proxies' caches.
        SDKLog.d("initGoogleSkusAndAllSkusDetails, billingMap:" + billingMap + ", subsBillingMap:" + subsBillingMap);
        getGoogleSkus(new SDKCallBack<String>() {
            @Override
            public void call(int code, String s, String msg) {
                SDKLog.d("code:" + code + ",s:" + s + ",msg:" + msg);
                // query google sku success
                if (code == 0) {
                    // get google all sku details
                    getGoogleAllInAppSkuDetails(what, null);
                    getGoogleAllSubsSkuDetails(what, null);
                }
            }
        }, what);
    }

    /**
     * Code 1113 makes onQueryPurchasesFinished re-send cached second-file entries with what 1119.
     * Code 1124 only tags the mapping and detail refresh that follows.
     */
    public void sdkLoginSuc() {
        // 登录成功后，刷已购列表
        queryPurchase(1113);
        initGoogleSkusAndAllSkusDetails(1124);
    }

    /**
     * 获取商品ID列表
     *
     * @param callback
     * @param what
     */
    private void getGoogleSkus(final SDKCallBack<String> callback, final int what) {

        // The type passed to getGoogleBillings depends only on whether a callback was supplied: 0
        // with one, 3 without.
        GAReporter.reportGetBillingPointStart(what);
        int type = 0;
        if (callback == null) {
            type = 3;
        }
        // On success both mappings and both reverse maps are replaced. The callback runs before
        // productMap and subsProductMap are rebuilt, so code inside it still sees the previous
        // reverse maps.
        mManager.getGoogleBillings(type).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Network or stream errors reach the caller as code 1 with the throwable's message
                // and are reported with the same what.
                SDKLog.e("====e:====" + e.getMessage());
                if (callback != null) {
                    callback.call(1, null, e.getMessage());
                }
                GAReporter.reportGetBillingPointFail(what, e.getMessage(), null, null);
            }

            @Override
            public void onNext(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONObject result = jsonObject.optJSONObject("result");
                    //配置获取成功
                    if (result != null && "0".equals(result.optString("code"))) {
                        billingMap = parseBillingMapJson(result, "billing_point");
                        subsBillingMap = parseBillingMapJson(result, "subs_billing_point");
                        GAReporter.reportGetBillingPointSucc(what);
                        if (callback != null) {
                            callback.call(0, result.toString(), "");
                        }
                        // For billing_point {"p1":"sku_a"}, billingMap becomes p1→sku_a and
                        // productMap becomes sku_a→p1. If two server IDs share one Google ID, the
                        // one that comes later in iteration order wins.
                        productMap = new HashMap<>(billingMap.size());
                        for (Map.Entry<String, String> entry : billingMap.entrySet()) {
                            productMap.put(entry.getValue(), entry.getKey());
                        }
                        subsProductMap = new HashMap<>(subsBillingMap.size());
                        for (Map.Entry<String, String> entry : subsBillingMap.entrySet()) {
                            subsProductMap.put(entry.getValue(), entry.getKey());
                        }
                    } else {
                        if (callback != null) {
                            callback.call(1, null, jsonString);
                        }
                        GAReporter.reportGetBillingPointFail(what, jsonString, result != null ? result.optString("code") : "defualt_params", null);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.call(1, null, jsonString);
                    }
                    GAReporter.reportGetBillingPointFail(what, "queryGoogleBillings error :" + e.getMessage(), "defualt_params", jsonString);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A missing key, a parse failure or a null Gson result all become an empty map. billingMap and
     * subsBillingMap are therefore never null after a successful fetch.
     */
    private Map<String, String> parseBillingMapJson(JSONObject json, String key) {
        Map<String, String> map = null;
        try {
            String jsonString = json.optString(key);
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            map = gson.fromJson(jsonString, type);
        } catch (Exception e) {
            SDKLog.e("parseBillingMapJson," + key + ", e:" + e.getMessage());
        }
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * Packs the current billingMap and payType into a parameter object for BillingManagerProxy.
     * billingMap may still be null if no fetch has succeeded.
     * refreshGoogleSkusAndAllInAppSkusDetails reads the proxy's productDetailsMap and
     * ourSkuDetailsList afterwards.
     */
    private void getGoogleAllInAppSkuDetails(final int what, final SDKCallBack.Extend cb) {
        SDKLog.d("what:" + what + ", cb:" + cb + ", billingManager:" + billingManager);
        GAReporter.reportQuerySkuDetailsStart(false, what);
        // billingManager is null only before init. That case is reported and returns code 1
        // without querying Google.
        if (billingManager == null) {
            GAReporter.reportQuerySkuDetailsFail(false, what, null, null, "billingManager is null", null, null);
            if (cb != null) {
                cb.callback(1, "billingManager is null");
            }
        } else {
            BillingManagerProxy.QueryGoogleProductDetailsListParam param = new BillingManagerProxy.QueryGoogleProductDetailsListParam();
            param.billingManager = billingManager;
            param.billingMap = billingMap;
            param.what = what;
            param.payType = payType;
            param.callback = cb;
            BillingManagerProxy.queryGoogleProductDetailsList(param);
        }
    }

    /**
     * Subscription twin of getGoogleAllInAppSkuDetails. It sends subsBillingMap and subsPayType to
     * BillingManagerSubsProxy, whose subsProductDetailsMap and ourSubsSkuDetailsList are read back
     * later.
     */
    private void getGoogleAllSubsSkuDetails(final int what, final SDKCallBack.Extend cb) {
        SDKLog.d("what:" + what + ", cb:" + cb + ", billingManager:" + billingManager);
        GAReporter.reportQuerySkuDetailsStart(true, what);
        if (billingManager == null) {
            GAReporter.reportQuerySkuDetailsFail(true, what, null, null, "billingManager is null", null, null);
            if (cb != null) {
                cb.callback(1, "billingManager is null");
            }
        } else {
            BillingManagerSubsProxy.QueryGoogleProductDetailsListParam param = new BillingManagerSubsProxy.QueryGoogleProductDetailsListParam();
            param.billingManager = billingManager;
            param.subsBillingMap = subsBillingMap;
            param.what = what;
            param.subsPayType = subsPayType;
            param.callback = cb;
            BillingManagerSubsProxy.queryGoogleProductDetailsList(param);
        }
    }

    /**
     * The Google product ID is resolved from the order's chargeData "orderGoogleIABCode" first,
     * then from billingMap, and last from a fresh billing-point fetch. Only a non-empty ID reaches
     * the purchase flow; every other exit fails the pay.
     */
    public void thirdSDKPay(final PayEventData.PayData req) {
        SDKLog.d("thirdSDKPay, req:" + req + ", billingManager is null:" + (billingManager == null));
        // A null request returns without unlocking or calling back, so any payment already in
        // flight is left untouched.
        if (req == null) {
            SDKLog.e("req == null");
            return;
        }

        // A second request made while one is in flight is dropped without any callback, and
        // mPayRequest still holds the first request.
        if (isLockedPay()) {
            SDKLog.e("lockedPay");
            return;
        }
        // From here on, every failure path must go through onPayFailed so the lock is released
        // before the 60 second timeout.
        lockPay();
        // Stored before validation so onPayFailed can cancel this order through ActionRecord even
        // when the parameters are invalid.
        mPayRequest = req;
        //参数检查为空
        if (checkPayParamError(req)) {
            onPayFailed("[Illegal parameters] Please check req parameter");
            return;
        }
        if (billingManager == null) {
            onPayFailed("[Billing Server Error] Please try again later");
            return;
        }
        // Returns null when there is no order info or charge data, and an empty string when the
        // key is missing; TextUtils.isEmpty covers both.
        String googleProductId = getGoogleProductId(req);
        SDKLog.d("googleProductId:" + googleProductId);
        if (TextUtils.isEmpty(googleProductId)) {
            // The mapping is re-fetched when billingMap was never loaded or has no entry for this
            // product.
            if (billingMap == null || TextUtils.isEmpty(billingMap.get(req.productInfo.prodId))) {
                SDKLog.d("billingMap not contains prodId:" + req.productInfo.prodId);
                // The fetch replaces billingMap. If the product is still absent, googleProductId
                // ends up null and getSkuDetailBeforeGooglePlay fails the pay with "does not
                // exist".
                getGoogleSkus(new SDKCallBack<String>() {
                    @Override
                    public void call(int code, String s, String msg) {
                        if (code == 0) {
                            // google商品ID有可能在上面接口新返回的配置中
                            String googleProductId = "";
                            if (billingMap != null) {
                                googleProductId = billingMap.get(req.productInfo.prodId);
                            }
                            getSkuDetailBeforeGooglePlay(req, googleProductId);
                        } else {
                            onPayFailed("[Get BillingPoint Fail] code:" + code + ",msg:" + msg);
                        }
                    }
                }, 1112);
            } else {
                googleProductId = billingMap.get(req.productInfo.prodId);
                getSkuDetailBeforeGooglePlay(req, googleProductId);
            }
        } else {
            getSkuDetailBeforeGooglePlay(req, googleProductId);
        }
    }

    /**
     * Reads the flag under the same monitor that lockPay and unlockPay use.
     */
    private synchronized boolean isLockedPay() {
        return mPaying;
    }

    /**
     * Posts the timeout for 60 * 1000 = 60000 ms. When it fires, only the lock is released;
     * mPayRequest is not cleared, and a billing flow still running can finish later.
     */
    private synchronized void lockPay() {
        SDKLog.d("lockPay");
        mPaying = true;
        //同时开启60s的定时器的任务
        mMainHandler.postDelayed(mPayTimeoutResetRunnable, 60 * 1000);
    }

    /**
     * Removing the pending timeout stops a runnable left over from this lock from releasing a
     * later one.
     */
    private synchronized void unlockPay() {
        SDKLog.d("unlockPay");
        mPaying = false;
        //取消定时器回调
        mMainHandler.removeCallbacks(mPayTimeoutResetRunnable);
    }

    /**
     * Bound to the main looper, so the timeout runs on the main thread whichever thread took the
     * lock.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * A single shared instance, so removeCallbacks in unlockPay can find and cancel exactly the
     * posted timeout.
     */
    private final Runnable mPayTimeoutResetRunnable = new Runnable() {
        @Override
        public void run() {
            unlockPay();
        }
    };

    /**
     * Returns true when the request is unusable. A product ID and payReq are always required, and
     * a subscription also needs a non-empty offerToken; in-app purchases do not.
     */
    private boolean checkPayParamError(PayEventData.PayData req) {
        //有效性检查
        if ((req.productInfo == null) || (req.productInfo.prodId == null)) {
            return true;
        }
        if (req.payReq == null) {
            return true;
        } else if (req.payReq.productType == PayEventData.ProductType.SUBS) {
            if (TextUtils.isEmpty(req.payReq.offerToken)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取google商品id
     */
    private String getGoogleProductId(PayEventData.PayData req) {
        String googleProductId = null;
        if (req.orderInfo != null && req.orderInfo.chargeData != null) {
            googleProductId = req.orderInfo.chargeData.optString("orderGoogleIABCode");
        }
        return googleProductId;
    }

    /**
     * payReq is non-null here because checkPayParamError has already passed. Any product type
     * other than SUBS takes the in-app path.
     */
    private void getSkuDetailBeforeGooglePlay(PayEventData.PayData req, String googleProductId) {
        if (TextUtils.isEmpty(googleProductId)) {
            SDKLog.e("getSkuDetailBeforeGooglePlay, googleProductId is empty");
            onPayFailed("[Get BillingPoint Fail] google billing point does not exist");
        } else {
            if (req.payReq.productType == PayEventData.ProductType.SUBS) {
                startSubsGooglePlay(req, googleProductId);
            } else {
                startInAppGooglePlay(req, googleProductId);
            }
        }
    }

    /**
     * The proxy runs the Google purchase flow, and its result comes back through
     * onPurchasesUpdated. A successful detail lookup triggers a refresh with refreshSkus false, so
     * the caches are only refetched when they are empty.
     */
    private void startInAppGooglePlay(PayEventData.PayData req, String googleProductId) {
        BillingManagerProxy.StartInAppGooglePlayParam param = new BillingManagerProxy.StartInAppGooglePlayParam();
        param.req = req;
        param.googleProdId = googleProductId;
        param.billingManager = billingManager;
        param.callback = new BillingManagerProxy.StartInAppGooglePlayParam.SampleCallback() {
            @Override
            public void onQueryProductDetailsSucc() {
                // refresh google sku details if not cached
                refreshGoogleSkusAndAllInAppSkusDetails(1112, false, null);
            }

            @Override
            public void onQueryProductDetailsFail(String msg) {
                onPayFailed("[Get Google SKU Fail]" + msg);
            }
        };

        BillingManagerProxy.startInAppGooglePlay(param);
    }

    /**
     * Same as startInAppGooglePlay but routed through BillingManagerSubsProxy; it reuses the
     * in-app SampleCallback type.
     */
    private void startSubsGooglePlay(PayEventData.PayData req, String googleProductId) {
        BillingManagerSubsProxy.StartSubsGooglePlayParam param = new BillingManagerSubsProxy.StartSubsGooglePlayParam();
        param.req = req;
        param.googleProdId = googleProductId;
        param.billingManager = billingManager;
        param.callback = new BillingManagerProxy.StartInAppGooglePlayParam.SampleCallback() {
            @Override
            public void onQueryProductDetailsSucc() {
                // refresh google sku details if not cached
                refreshGoogleSkusAndAllSubsSkusDetails(1112, false, null);
            }

            @Override
            public void onQueryProductDetailsFail(String msg) {
                onPayFailed("[Get Google SKU Fail]" + msg);
            }
        };

        BillingManagerSubsProxy.startSubsGooglePlay(param);
    }

    /**
     * Codes follow the billing library: 0 is OK, 1 is user-canceled, 7 is item-already-owned. The
     * finally block always queries owned purchases with 1114, so anything not yet reported or
     * consumed gets another pass through onQueryPurchasesFinished.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        try {
            int responseCode = billingResult.getResponseCode();
            int onPurchasesUpdatedSubResponseCode = billingResult.getOnPurchasesUpdatedSubResponseCode();
            String debugMsg = billingResult.getDebugMessage();
            String desc = "code:" + responseCode + ",subResponseCode:" + onPurchasesUpdatedSubResponseCode + ",msg:" + debugMsg;
            if (responseCode == 0) {
                SDKLog.d("onPurchasesUpdated,billing response OK");
                if (purchases != null && !purchases.isEmpty()) {
                    // 先刷新缓存
                    refreshInventory();
                    // 购买成功后该函数会被调用。
                    for (Purchase purchase : purchases) {
                        boolean isSubs = checkPurchaseTypeIsSubs(purchase);
                        SDKLog.i("----purchases----" + purchase.getDeveloperPayload() + purchase.getProducts() + "isSubs:" + isSubs);
                        // Only the first product of each purchase is looked up. If there is no
                        // cached entry for it, nothing is copied to the second file, and
                        // notifyServer later has to fall back to the current SDK user.
                        CachePurchase cachePurchase = inventory.getPurchase(purchase.getProducts().get(0));
                        if (cachePurchase != null) {
                            // The signature is stored through Utils.encode;
                            // onQueryPurchasesFinished reverses it with Utils.decode before
                            // rebuilding the Purchase.
                            cachePurchase.setPurchaseData(purchase.getOriginalJson());
                            cachePurchase.setSignature(Utils.encode(purchase.getSignature()));
                            // save sp2
                            inventoryNew.addPurchase(purchase.getPurchaseToken(), cachePurchase);
                            // The whole map is serialized and rewritten each time, not just the
                            // new entry.
                            savePurchaseCache(PAY_AFTER_SP, new Gson().toJson(inventoryNew.getmPurchaseMap()), 1114, isSubs);
                        }
                        SDKLog.d("purchaseState:" + purchase.getPurchaseState());
                        // State 1 is PURCHASED. A pending purchase fails the pay flow here,
                        // although it stays in the second file for later queries.
                        if (purchase.getPurchaseState() == 1) {
                            // 通知后台发货
                            GAReporter.reportRequestChannelPaySucc(mPayRequest, isSubs, purchase);
                            // Runs before notifyServer, so the lock is released and the order
                            // query starts without waiting for the server report. With several
                            // purchases, only the first still finds mPayRequest set.
                            onPaySuc();
                            notifyServer(purchase, 1112, isSubs);
                        } else {
                            // 支付行为异常
                            GAReporter.reportRequestChannelPayFail(mPayRequest, isSubs, purchase, desc, String.valueOf(responseCode), null);
                            onPayFailed("[Purchase Update Fail]" + desc);
                        }
                    }
                } else {
                    SDKLog.e("onPurchasesUpdated, billing response fail");
                    // An OK code with no purchases is treated as a failure, and the purchase type
                    // is taken from the pending request.
                    boolean isSubs = Utils.isSubsRequest(mPayRequest);
                    GAReporter.reportRequestChannelPayFail(mPayRequest, isSubs, null, desc, String.valueOf(responseCode), "purchases is null or isEmpty");
                    onPayFailed("[Purchase Update Fail]" + desc + ",purchases is null or isEmpty");
                    SDKLog.i("=============" + desc);
                }
            } else {
                SDKLog.e("onPurchasesUpdated, billingResult:" + desc);
                boolean isSubs = Utils.isSubsRequest(mPayRequest);
                GAReporter.reportRequestChannelPayFail(mPayRequest, isSubs, null, desc, String.valueOf(responseCode), null);
                // user canceled
                if (responseCode == 1) {
                    // Only a user cancel passes error code 1 to ActionRecord.cancelOrder; every
                    // other failure uses 0.
                    onPayFailed(1, desc);
                } else if (responseCode == 7) {
                    onPayFailed("[Purchase Update Fail]item already owned," + desc);
                } else {
                    onPayFailed("[Purchase Update Fail]pay fail," + desc);
                }
                SDKLog.i("=============" + desc);
            }
        } catch (Exception e) {
            SDKLog.e("e:" + e.getMessage());
            boolean isSubs = Utils.isSubsRequest(mPayRequest);
            GAReporter.reportRequestChannelPayFail(mPayRequest, isSubs, null, "onPurchasesUpdated exception：" + e.getMessage(), "defualt_params", null);
            onPayFailed("[Purchase Update Fail]pay error:" + e.getMessage());
            e.printStackTrace();
        } finally {
            queryPurchase(1114);
        }
    }

    /**
     * Checks in order: the subscription details cache, the in-app details cache, the values of
     * subsBillingMap, and finally the pending request. For example, "sku_m" found only in
     * subsBillingMap's values gives true.
     */
    private boolean checkPurchaseTypeIsSubs(Purchase purchase) {
        boolean isSubs = false;
        String productId = purchase.getProducts().get(0);
        if (BillingManagerSubsProxy.subsProductDetailsMap != null && BillingManagerSubsProxy.subsProductDetailsMap.containsKey(productId)) {
            isSubs = true;
        } else if (BillingManagerProxy.productDetailsMap != null && BillingManagerProxy.productDetailsMap.containsKey(productId)) {
            isSubs = false;
        } else if (HwGooglePlay.subsBillingMap != null && HwGooglePlay.subsBillingMap.containsValue(productId)) {
            isSubs = true;
        } else {
            isSubs = Utils.isSubsRequest(HwGooglePlay.mPayRequest);
        }
        return isSubs;
    }

    /**
     * Encodes the JSON and writes it under "googleplay_purchase" with apply(). That call updates
     * the in-memory preferences at once and writes the file in the background. Only the two known
     * file names produce a report.
     */
    public static void savePurchaseCache(String path, String cachePurchase, int what, boolean isSubs) {
        SDKLog.i("==savePurchaseCache:===name = " + path + " googleplay_purchase = " + cachePurchase);
        String prefixKey = getPurchaseCachePrefixKey();
        SharedPreferences sp = SDKWrapper.getInstance().getContext().getSharedPreferences(SDKWrapper.getInstance().getContext().getPackageName() + prefixKey + path, Context.MODE_PRIVATE);
        String encodePurchaseCache = AlriTraUtil.desEncodeString(cachePurchase);
        SDKLog.i("==savePurchaseCache:===name = " + path + " googleplay_purchase = " + cachePurchase + ", encode:" + encodePurchaseCache);
        sp.edit().putString("googleplay_purchase", encodePurchaseCache).apply();
        if (path.equals("")) {
            GAReporter.reportSaveSP1(what, isSubs, cachePurchase);
        } else if (path.equals(PAY_AFTER_SP)) {
            GAReporter.reportSaveSP2(what, isSubs, cachePurchase);
        }
    }

    /**
     * QueryOrder checks the order status for the pending request before it is cleared. The lock is
     * always released, even when no request is pending.
     */
    private void onPaySuc() {
        if (HwGooglePlay.mPayRequest != null) {
            QueryOrder mQueryOrder = new QueryOrder();
            mQueryOrder.queryOrderStatus(HwGooglePlay.mPayRequest);
            HwGooglePlay.mPayRequest = null;
        }
        unlockPay();
    }

    private void onPayFailed(String errorMsg) {
        onPayFailed(0, errorMsg);
    }

    /**
     * Cancels the pending order with its platform order ID, or an empty ID when there is no
     * orderInfo, then clears the request and releases the lock. With no pending request it only
     * unlocks.
     */
    private void onPayFailed(int errorCode, String errorMsg) {
        if (HwGooglePlay.mPayRequest != null) {
            ActionRecord.cancelOrder(
                    HwGooglePlay.mPayRequest.orderInfo != null ? HwGooglePlay.mPayRequest.orderInfo.platformOrderId : "",
                    HwGooglePlay.mPayRequest.payType.paytype, errorMsg,
                    errorCode, HwGooglePlay.mPayRequest);
            HwGooglePlay.mPayRequest = null;
        }
        unlockPay();
    }


    /**
     * Rebuilds a Purchase from stored JSON and a decoded signature; the Purchase constructor
     * throws on malformed JSON, which is logged here. Entries that are not in PURCHASED state are
     * skipped and stay cached.
     */
    private void notifyServer(String orderInfo, String signature, int what, boolean isSubs) {
        try {
            if (!TextUtils.isEmpty(orderInfo)) {
                Purchase purchase = new Purchase(orderInfo, signature);
                if (purchase.getPurchaseState() == 1) {
                    notifyServer(purchase, what, isSubs);
                }
            }
        } catch (Exception e) {
            SDKLog.e("new Purchase error" + e.getMessage());
            e.printStackTrace();
        }
    }

    // method to notify third server and then consume purchase
    private void notifyServer(final Purchase purchase, final int what, final boolean isSubs) {
        // Collects order data from the caches and sends it to the server with retries. On a reply
        // it either delivers locally or consumes the purchase and removes it from the second file.
        // The what value picks the action and tags every report.
        SDKLog.d("notifyServer, purchase:" + purchase + ",what:" + what + ",isSubs:" + isSubs);
        // The token is recorded before the request is sent, so a second call while a report is in
        // flight, or after a successful consume, returns here without sending.
        if (mPurchaseTokenMap != null && mPurchaseTokenMap.containsKey(purchase.getPurchaseToken())) {
            SDKLog.i("===> 重复下单返回： " + purchase.getPurchaseToken());
            return;
        } else {
            if (mPurchaseTokenMap == null) {
                mPurchaseTokenMap = new HashMap<>();
            }
            mPurchaseTokenMap.put(purchase.getPurchaseToken(), "");
        }
        // 通知后端；从哪个缓存文件读数据很重要；先刷新缓存
        refreshInventory();
        final HashMap<String, String> params = new HashMap<>();
        final GoogleLocalDeliverParameter localDeliverParameter = new GoogleLocalDeliverParameter();
        String skuPrice = "";
        String skuPriceCode = "";
        String priceAmountMicros = "";
        String accountId = "";
        final String userPath;
        String orderTrackId = "";
        // Lookup order: the second file by token, then the file without a suffix by first product
        // ID, then the current SDK user. userIdPath records which one applied as "sp2", "sp1" or
        // "current".
        if (inventoryNew != null && inventoryNew.getPurchase(purchase.getPurchaseToken()) != null) {
            // for SP2
            CachePurchase cachePurchase = inventoryNew.getPurchase(purchase.getPurchaseToken());
            skuPrice = cachePurchase.getSkuPrice();
            skuPriceCode = cachePurchase.getSkuPriceCode();
            priceAmountMicros = cachePurchase.getPriceAmountMicros();
            orderTrackId = cachePurchase.getOrderTrackId();
            // Each assignment expression stores the value both in the request params and in the
            // local deliver parameter.
            params.put("userId", localDeliverParameter.userId = cachePurchase.getUserId());
            params.put("prodId", localDeliverParameter.prodId = cachePurchase.getProdId());
            params.put("prodCount", localDeliverParameter.prodCount = cachePurchase.getProdCount());
            if (!TextUtils.isEmpty(cachePurchase.getDeveloperPayload())) {
                params.put("prodOrderId", localDeliverParameter.prodOrderId = cachePurchase.getDeveloperPayload());
            }

            if (!TextUtils.isEmpty(cachePurchase.getPlatformOrderId())) {
                params.put("platformOrderId", localDeliverParameter.platformOrderId = cachePurchase.getPlatformOrderId());
            }
            params.put("prodName", localDeliverParameter.prodName = cachePurchase.getProdName());
            if (!TextUtils.isEmpty(cachePurchase.getProPrice())) {
                params.put("prodPrice", localDeliverParameter.prodPrice = cachePurchase.getProPrice());
            }
            params.put("gameId", localDeliverParameter.gameId = cachePurchase.getGameId());
            params.put("skuPrice", skuPrice);
            params.put("skuPriceCode", skuPriceCode);
            params.put("priceAmountMicros", priceAmountMicros);
            params.put("sdk_order_track_id", orderTrackId);
            userPath = "sp2";
            params.put("userIdPath", userPath);
            SDKLog.i("SP2 ===> " + inventoryNew.getmPurchaseMap().toString());
        } else if (inventory != null && inventory.getPurchase(purchase.getProducts().get(0)) != null) {
            // for SP1
            CachePurchase cachePurchase = inventory.getPurchase(purchase.getProducts().get(0));
            skuPrice = cachePurchase.getSkuPrice();
            skuPriceCode = cachePurchase.getSkuPriceCode();
            priceAmountMicros = cachePurchase.getPriceAmountMicros();
            orderTrackId = cachePurchase.getOrderTrackId();
            params.put("userId", localDeliverParameter.userId = cachePurchase.getUserId());
            params.put("prodId", localDeliverParameter.prodId = cachePurchase.getProdId());
            params.put("prodCount", localDeliverParameter.prodCount = cachePurchase.getProdCount());
            if (!TextUtils.isEmpty(cachePurchase.getDeveloperPayload())) {
                params.put("prodOrderId", localDeliverParameter.prodOrderId = cachePurchase.getDeveloperPayload());
            }

            if (!TextUtils.isEmpty(cachePurchase.getPlatformOrderId())) {
                params.put("platformOrderId", localDeliverParameter.platformOrderId = cachePurchase.getPlatformOrderId());
            }
            params.put("prodName", localDeliverParameter.prodName = cachePurchase.getProdName());
            if (!TextUtils.isEmpty(cachePurchase.getProPrice())) {
                params.put("prodPrice", localDeliverParameter.prodPrice = cachePurchase.getProPrice());
            }
            params.put("gameId", localDeliverParameter.gameId = cachePurchase.getGameId());
            params.put("skuPrice", skuPrice);
            params.put("skuPriceCode", skuPriceCode);
            params.put("priceAmountMicros", priceAmountMicros);
            params.put("sdk_order_track_id", orderTrackId);
            userPath = "sp1";
            params.put("userIdPath", userPath);
            SDKLog.i("SP1 ===> " + inventory.getmPurchaseMap().toString());
        } else {
            // Without a cached entry there is no price or product data. prodId is filled in later
            // for local delivery only, from the billing map, and never enters params.
            params.put("userId", localDeliverParameter.userId = SDKWrapper.getInstance().getUid());
            userPath = "current";
            params.put("userIdPath", userPath);
            params.put("sdk_order_track_id", Utils.getOrderTrackId(null));
            params.put("gameId", localDeliverParameter.gameId = SDKWrapper.getInstance().getGameId());
            SDKLog.i("other ===> " + SDKWrapper.getInstance().getUid());
        }

        // Both identifiers are decoded with Utils.decode. Only accountId is carried on; the
        // decoded profile ID is just logged.
        if (purchase.getAccountIdentifiers() != null) {
            String obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            String profiledId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            accountId = Utils.decode(obfuscatedAccountId);
            profiledId = Utils.decode(profiledId);
            SDKLog.i("==accountId：==" + accountId);
            SDKLog.i("==profiledId：==" + profiledId);
        } else {
            accountId = "";
        }

        // The raw purchase JSON is sent only when TestUtil allows it, while the signature is sent
        // whenever it is non-empty.
        if (TestUtil.enableOriginalJson()) {
            SDKLog.d("put purchaseData.originalJson");
            params.put("purchaseData", purchase.getOriginalJson());
        } else {
            SDKLog.d("do not put purchaseData.originalJson");
        }

        if (!TextUtils.isEmpty(purchase.getSignature())) {
            params.put("dataSignature", purchase.getSignature());
        }
        // Only what 1112 sends "verify"; every other code sends "redelivery". For example,
        // onQueryPurchasesFinished passes 1119 for cached entries, which gives "redelivery".
        String action = "verify";
        if (what == 1112) {
            action = "verify";
        } else {
            action = "redelivery";
        }
        params.put("action", action);

        GAReporter.reportChargeCallbackStart(what, skuPrice, skuPriceCode, priceAmountMicros, accountId, userPath, action, isSubs, purchase, orderTrackId);

        final String finalSkuPrice = skuPrice;
        final String finalSkuPriceCode = skuPriceCode;
        final String finalPriceAmountMicros = priceAmountMicros;
        final String finalAccountId = accountId;
        final String finalUserPath = userPath;
        final String finalOrderTrackId = orderTrackId;
        final String finalAction = action;
        // With server notify switched off, the purchase goes straight to consume with an empty
        // platform order ID. The second file's entry is not removed on this path.
        if (!TestUtil.enableNotifyServer()) {
            // 跳过通知后端
            SDKLog.d("for test, disable notify server");
            consumeGooglePurchase(purchase, "", action, isSubs);
            return;
        }
        localDeliverParameter.action = action;
        localDeliverParameter.skuPrice = finalSkuPrice;
        localDeliverParameter.skuPriceCode = finalSkuPriceCode;
        localDeliverParameter.priceAmountMicros = finalPriceAmountMicros;
        localDeliverParameter.accountId = finalAccountId;
        localDeliverParameter.userPath = finalUserPath;
        localDeliverParameter.purchaseToken = purchase.getPurchaseToken();
        localDeliverParameter.channelOrderId = purchase.getOrderId();
        localDeliverParameter.orderTrackId = finalOrderTrackId;
        // If prodId is still empty, it is looked up by value in the map that fits the purchase
        // type. For example, billingMap {"p1":"sku_a"} and skuId "sku_a" give prodId "p1"; the
        // first match wins.
        if (purchase.getProducts().size() > 0) {
            localDeliverParameter.skuId = purchase.getProducts().get(0);
            Map<String, String> billingMap = HwGooglePlay.this.billingMap;
            if (isSubs) {
                billingMap = HwGooglePlay.subsBillingMap;
            }
            if (TextUtils.isEmpty(localDeliverParameter.prodId) && billingMap != null) {
                Iterator<Map.Entry<String, String>> iterator = billingMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> next = iterator.next();
                    if (next.getValue().equals(localDeliverParameter.skuId)) {
                        localDeliverParameter.prodId = next.getKey();
                        break;
                    }
                }
            }
        }

        SDKLog.d("notifyServer, params:" + params);
        // One counter per notifyServer call, shared by every retry of this request.
        final AtomicInteger retryCount = new AtomicInteger(0);
        mManager.notifyServer(params, isSubs)
                // 指数退避策略，1s,2s,4s
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> throwableObservable) {
                        return throwableObservable.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(Throwable throwable) {
                                // Attempt 1 waits 1000 ms, attempt 2 waits 2000 ms and attempt 3
                                // waits 4000 ms. A fourth failure passes the error on to onError,
                                // so at most four requests are made in all.
                                int currentRetry = retryCount.incrementAndGet();
                                if (currentRetry > 3) {
                                    return Observable.error(throwable);
                                }
                                long delayMillis = (long) (1000 * Math.pow(2, currentRetry - 1));
                                SDKLog.i("重试第 " + currentRetry + " 次，延迟 " + delayMillis + "ms");
                                // Each timer emission makes retryWhen resubscribe to the
                                // notifyServer observable.
                                return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                            }
                        });
                    }
                })
                .subscribe(new Subscriber<JSONObject>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.i("====e:====" + e.getMessage());
                        GAReporter.reportChargeCallbackFail(what, finalSkuPrice, finalSkuPriceCode, finalPriceAmountMicros, finalAccountId, finalUserPath, finalAction, isSubs, purchase, finalOrderTrackId, null, e.getMessage());
                        if (mPurchaseTokenMap != null && mPurchaseTokenMap.containsKey(purchase.getPurchaseToken())) {
                            SDKLog.i("===> 删除重复下单token： " + purchase.getPurchaseToken());
                            mPurchaseTokenMap.remove(purchase.getPurchaseToken());
                        }
                    }

                    @Override
                    public void onNext(JSONObject orderInfoResult) {
                        SDKLog.d("notifyServer, onNext, orderInfoResult:" + orderInfoResult);
                        // Reaching onNext is what moves the flow on; the parsed code is only
                        // passed to the report.
                        ApiResult apiResult = new ApiResult().parse(orderInfoResult);
                        try {
                            String platformOrderId = "";
                            // Only set when the cached entry held a platform order ID; otherwise
                            // consume and the reports get an empty string.
                            if (!TextUtils.isEmpty(params.get("platformOrderId"))) {
                                platformOrderId = params.get("platformOrderId");
                            }
                            GAReporter.reportChargeCallbackSucc(what, finalSkuPrice, finalSkuPriceCode, finalPriceAmountMicros, finalAccountId, finalUserPath, finalAction, isSubs, purchase, finalOrderTrackId, String.valueOf(apiResult.getCode()), platformOrderId);
                            // 需要通知本地发货时，在通知后端发货成功后，通知本地发货
                            if (needDeliverInOffline()) {
                                // 回填平台订单号
                                localDeliverParameter.platformOrderId = platformOrderId;
                                deliverInOffline(localDeliverParameter, purchase, isSubs, what);
                            } else {
                                // 后端已收到，消耗google商品
                                consumeGooglePurchase(purchase, platformOrderId, finalAction, isSubs);
                                // remove purchase from sp2
                                dealWithSP2(purchase, what, isSubs);
                            }
                        } catch (Exception e) {
                            // Even if reporting throws, the purchase still takes the same delivery
                            // or consume path, with an empty platform order ID.
                            e.printStackTrace();
                            GAReporter.reportChargeCallbackFail(what, finalSkuPrice, finalSkuPriceCode, finalPriceAmountMicros, finalAccountId, finalUserPath, finalAction, isSubs, purchase, finalOrderTrackId, String.valueOf(apiResult.getCode()), e.getMessage());
                            if (needDeliverInOffline()) {
                                deliverInOffline(localDeliverParameter, purchase, isSubs, what);
                            } else {
                                consumeGooglePurchase(purchase, "", finalAction, isSubs);
                                // remove purchase from sp2
                                dealWithSP2(purchase, what, isSubs);
                            }
                        }
                    }
                });
    }

    /**
     * Checks the purchase signature and that the purchase's package matches this app before
     * delivering. For example, with both checks failing, desc becomes "sign verify fail,package
     * fail(<other package>)". Either failure drops the second file's entry without consuming.
     */
    private void deliverInOffline(final GoogleLocalDeliverParameter localDeliverParameter, final Purchase purchase, final boolean isSubs, final int what) {
        PurchaseVerifier purchaseVerifier = new PurchaseVerifier(purchase.getOriginalJson(), purchase.getSignature());
        boolean doVerify = purchaseVerifier.doVerify();
        boolean checkPackage = SDKWrapper.getInstance().getContext().getPackageName().equals(purchase.getPackageName());
        if (!doVerify || !checkPackage) {
            String desc = "";
            if (!doVerify) {
                desc = "sign verify fail,";
            }
            if (!checkPackage) {
                desc += "package fail(" + purchase.getPackageName() + ")";
            }
            GAReporter.reportCheckPurchaseIllegality(what, localDeliverParameter.skuPrice, localDeliverParameter.skuPriceCode, localDeliverParameter.priceAmountMicros, localDeliverParameter.accountId, localDeliverParameter.userPath, localDeliverParameter.action, isSubs, purchase, localDeliverParameter.orderTrackId, desc);
            // 校验未通过，不进行本地发货，从sp2中移除该购买
            dealWithSP2(purchase, what, isSubs);
            return;
        }
        GAReporter.reportLocalDeliverStart(what, localDeliverParameter.skuPrice, localDeliverParameter.skuPriceCode, localDeliverParameter.priceAmountMicros, localDeliverParameter.accountId, localDeliverParameter.userPath, localDeliverParameter.action, isSubs, purchase, localDeliverParameter.orderTrackId);
        // The purchase is consumed only when the listener calls onConfirm. The second file's entry
        // is removed right after hand-off, so without a confirmation only the owned-purchase query
        // can bring it back.
        LocalDeliverManager.getIns().getListener().notifyDeliver(localDeliverParameter.getJsonString(), new LocalDeliverListener.VerifyCallback() {
            @Override
            public void onConfirm() {
                GAReporter.reportLocalDeliverSucc(what, localDeliverParameter.skuPrice, localDeliverParameter.skuPriceCode, localDeliverParameter.priceAmountMicros, localDeliverParameter.accountId, localDeliverParameter.userPath, localDeliverParameter.action, isSubs, purchase, localDeliverParameter.orderTrackId);
                consumeGooglePurchase(purchase, localDeliverParameter.platformOrderId, localDeliverParameter.action, isSubs);
            }
        });
        // 本地发货时，从sp2中移除该购买
        dealWithSP2(purchase, what, isSubs);
    }

    /**
     * Local delivery is chosen only by whether a listener is registered.
     */
    private boolean needDeliverInOffline() {
        return LocalDeliverManager.getIns().getListener() != null;
    }

    /**
     * Subscriptions are never consumed; their token is only released so they can be reported
     * again. In-app purchases are consumed asynchronously, and the order data is passed along so
     * onConsumeFinished can report it.
     */
    private void consumeGooglePurchase(Purchase purchase, String platformOrderId, String action, boolean isSubs) {
        if (!TestUtil.enableConsume()) {
            SDKLog.e("for test disable consume");
            return;
        }
        if (isSubs) {
            if (mPurchaseTokenMap != null) {
                // 包月业务不会消耗，此时只需要删除token
                mPurchaseTokenMap.remove(purchase.getPurchaseToken());
            }
        } else {
            billingManager.consumeAsync(purchase.getPurchaseToken(), platformOrderId, purchase.getOrderId(), purchase, action);
        }
    }

    @Override
    public void onConsumeFinished(final String token, BillingResult billingResult, final String platformOrderId, String channelOrderId, Purchase purchase, String reportAction) {
        SDKLog.i("==token:===" + token);
        try {
            SDKLog.i("----onConsumeFinished----");
            if (billingResult.getResponseCode() == 0) {
                SDKLog.i("----consume success----");
                // 通知google消耗已完成
                GAReporter.reportConsumeBillSucc(purchase, platformOrderId, reportAction);
            } else {
                SDKLog.i("----consume failed----code:" + billingResult.getResponseCode() + ",msg:" + billingResult.getDebugMessage());
                // consume fail 删除token,让用户重新下单
                if (mPurchaseTokenMap != null && mPurchaseTokenMap.containsKey(token)) {
                    SDKLog.i("===> 删除重复下单token： " + token);
                    mPurchaseTokenMap.remove(token);
                }
                GAReporter.reportConsumeBillFail(purchase, platformOrderId, reportAction, billingResult.getDebugMessage(), String.valueOf(billingResult.getResponseCode()));
            }
        } catch (Exception e) {
            //删除token
            if (mPurchaseTokenMap != null && mPurchaseTokenMap.containsKey(token)) {
                SDKLog.i("===> 删除重复下单token： " + token);
                mPurchaseTokenMap.remove(token);
            }
            GAReporter.reportConsumeBillFail(purchase, platformOrderId, reportAction, "onConsumeFinished exception:" + e.getMessage(), "defualt_params");
            e.printStackTrace();
        }
    }

    /**
     * 用于SP2文件在消耗后的删除
     */
    private void dealWithSP2(Purchase purchase, int what, boolean isSubs) {
        // Loads the second file lazily if it was never read. The updated map is written back at
        // once, so a removal survives a restart.
        if (inventoryNew == null) {
            inventoryNew = InventoryNew.getInventory();
            inventoryNew.setmPurchaseMap(jsonToPurchaseMap(PAY_AFTER_SP));
        }
        if (purchase != null) {
            inventoryNew.removePurchase(purchase.getPurchaseToken());
            // save new sp
            savePurchaseCache(PAY_AFTER_SP, new Gson().toJson(inventoryNew.getmPurchaseMap()), what, isSubs);
        }
    }

    // 记得主动刷新BillingManagerProxy.productDetailsMap和ourSkuDetailsList
    private void refreshGoogleSkusAndAllInAppSkusDetails(final int what, boolean refreshSkus, final SDKCallBack.Extend callback) {
        // Three cases: no mapping or a forced refresh fetches billing points and then details;
        // empty detail caches or a forced refresh query details only; otherwise the callback gets
        // the cached list as JSON.
        SDKLog.d("what:" + what + ", refresh:" + refreshSkus + ", callback:" + callback + ", billingMap:" + billingMap + ", subsBillingMap:" + subsBillingMap);//billingMap是服务端接口返回的商品信息；谷歌的billing对象返回的是，在谷歌后台真实配置的商品信息；
        if (billingMap == null || refreshSkus) {
            getGoogleSkus(new SDKCallBack<String>() {
                @Override
                public void call(int code, String s, String msg) {
                    SDKLog.d("code:" + code + ",s:" + s + ",msg:" + msg);
                    if (code == 0) {
                        getGoogleAllInAppSkuDetails(what, callback);
                    } else {
                        if (callback != null) {
                            callback.callback(1, msg);
                        }
                    }
                }
            }, what);
        } else {
            SDKLog.d("skuDetailsMap:" + BillingManagerProxy.productDetailsMap + ", outSkuDetailsList:" + BillingManagerProxy.ourSkuDetailsList);
            // A cache counts as missing when it is null or empty (size < 1).
            if (BillingManagerProxy.productDetailsMap == null || BillingManagerProxy.productDetailsMap.size() < 1 || BillingManagerProxy.ourSkuDetailsList == null || BillingManagerProxy.ourSkuDetailsList.size() < 1 || refreshSkus) {
                getGoogleAllInAppSkuDetails(what, callback);
            } else {
                if (callback != null) {
                    if (BillingManagerProxy.ourSkuDetailsList != null) {
                        SDKLog.d("ft,refreshGoogleSkusAndAllInAppSkusDetails skuDetails: size:" + BillingManagerProxy.ourSkuDetailsList.size());
                        for (OurSkuDetails skuDetails : BillingManagerProxy.ourSkuDetailsList) {
                            SDKLog.d("ft,refreshGoogleSkusAndAllInAppSkusDetails skuDetails: our:" + skuDetails.getOurProductId() + ",google:" + skuDetails.getSku());
                        }
                        SDKLog.d("ft,refreshGoogleSkusAndAllInAppSkusDetails :" + new Gson().toJson(BillingManagerProxy.ourSkuDetailsList));
                    }
                    // The reply is the Gson JSON array of the cached ourSkuDetailsList; command()
                    // counts its length for reporting.
                    callback.callback(0, new Gson().toJson(BillingManagerProxy.ourSkuDetailsList));
                }
            }
        }
    }

    // 记得主动刷新BillingManagerSubsProxy.subsProductDetailsMap和ourSubsSkuDetailsList
    private void refreshGoogleSkusAndAllSubsSkusDetails(final int what, boolean refreshSkus, final SDKCallBack.Extend callback) {
        // Subscription twin of refreshGoogleSkusAndAllInAppSkusDetails: it checks subsBillingMap
        // and the subscription caches, and on a cache hit replies without the per-item logging.
        SDKLog.d("what:" + what + ", refresh:" + refreshSkus + ", callback:" + callback + ", billingMap:" + billingMap + ", subsBillingMap:" + subsBillingMap);
        if (subsBillingMap == null || refreshSkus) {
            getGoogleSkus(new SDKCallBack<String>() {
                @Override
                public void call(int code, String s, String msg) {
                    SDKLog.d("code:" + code + ",s:" + s + ",msg:" + msg);
                    if (code == 0) {
                        getGoogleAllSubsSkuDetails(what, callback);
                    } else {
                        if (callback != null) {
                            callback.callback(1, msg);
                        }
                    }
                }
            }, what);
        } else {
            SDKLog.d("subsProductDetailsMap:" + BillingManagerSubsProxy.subsProductDetailsMap + ",ourSubsSkuDetailsList:" + BillingManagerSubsProxy.ourSubsSkuDetailsList);
            if (BillingManagerSubsProxy.subsProductDetailsMap == null || BillingManagerSubsProxy.subsProductDetailsMap.size() < 1 || BillingManagerSubsProxy.ourSubsSkuDetailsList == null || BillingManagerSubsProxy.ourSubsSkuDetailsList.size() < 1 || refreshSkus) {
                getGoogleAllSubsSkuDetails(what, callback);
            } else {
                if (callback != null) {
                    callback.callback(0, new Gson().toJson(BillingManagerSubsProxy.ourSubsSkuDetailsList));
                }
            }
        }
    }

    /**
     * Does nothing before init has created billingManager; the result arrives in
     * onQueryPurchasesFinished.
     */
    private void queryPurchase(int what) {
        SDKLog.i("==queryPurchase===");
        if (billingManager != null) {
            billingManager.queryPurchases(what);
        }
    }

    /**
     * google检索已购列表的回调；已购商品通知后端发货，并依据sp2缓存补发
     */
    @Override
    public void onQueryPurchasesFinished(BillingResult billingResult, List<Purchase> purchaseList, int what) {
        // Purchases in PURCHASED state are sent on with the same what, and de-duplication by token
        // in notifyServer skips those already in flight. Each listed purchase is reported,
        // whatever its state.
        try {
            if (billingResult != null && billingResult.getResponseCode() == 0) {
                if (purchaseList == null || purchaseList.isEmpty()) {
                    SDKLog.d("========= purchaseList is Empty");
                    GAReporter.reportCheckPurchasedListFail(what, billingResult.getDebugMessage(), String.valueOf(billingResult.getResponseCode()), "purchaseList is null or empty");

                } else {
                    SDKLog.i("=========" + purchaseList.size());
                    for (Purchase purchase : purchaseList) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            notifyServer(purchase, what, false);
                        }
                        GAReporter.reportCheckPurchasedListSucc(what, purchase);
                        SDKLog.i("=========" + purchase.getOriginalJson());
                    }
                }
            } else {
                if (billingResult == null) {
                    SDKLog.d("billingResult is Null");
                } else {
                    SDKLog.d("responseCode:" + billingResult.getResponseCode() + ", debugMsg:" + billingResult.getDebugMessage());
                }
                GAReporter.reportCheckPurchasedListFail(what, billingResult != null ? billingResult.getDebugMessage() : "", String.valueOf(billingResult != null ? (Object) billingResult.getResponseCode() : "defualt_params"), "");
            }
        } catch (Exception e) {
            SDKLog.e("error:" + e.getMessage());
            GAReporter.reportCheckPurchasedListFail(what, "onQueryPurchasesFinished exception:" + e.getMessage(), "defualt_params", "");
            e.printStackTrace();
        } finally {
            // Runs on success, failure and exception alike, so cached second-file entries are
            // always re-sent.
            Map<String, CachePurchase> dealPurchaseMap = null;
            if (inventoryNew == null) {
                inventoryNew = InventoryNew.getInventory();
                dealPurchaseMap = jsonToPurchaseMap(PAY_AFTER_SP);
                inventoryNew.setmPurchaseMap(dealPurchaseMap);
            } else {
                dealPurchaseMap = inventoryNew.getmPurchaseMap();
            }
            // 依据sp2处理
            for (Map.Entry<String, CachePurchase> entry : dealPurchaseMap.entrySet()) {
                // Subscription entries are left for other paths and are never re-sent from this
                // loop.
                if (entry.getValue().isSubs()) {
                    continue;
                }
                String key = entry.getKey();
                CachePurchase purchase = entry.getValue();
                SDKLog.i("-----sp2 purchase : " + key + "----");
                if (purchase == null || TextUtils.isEmpty(purchase.getPurchaseData())) {
                    continue;
                }
                // Reverses the Utils.encode applied when the entry was saved in
                // onPurchasesUpdated.
                String signature = Utils.decode(purchase.getSignature());
                if (!TextUtils.isEmpty(purchase.getPurchaseData())) {
                    // The query code maps to a new what: 1113 to 1119, 1112 to 1120, anything else
                    // to 1121. None of them is 1112, so notifyServer always sends "redelivery".
                    if (what == 1113) {
                        notifyServer(purchase.getPurchaseData(), signature, 1119, false);
                    } else if (what == 1112) {
                        notifyServer(purchase.getPurchaseData(), signature, 1120, false);
                    } else {
                        notifyServer(purchase.getPurchaseData(), signature, 1121, false);
                    }
                } else {
                    // sp2 purchaseJson is empty, delete it
                    SDKLog.e("old info need to delete");
                    inventoryNew.removePurchase(key);
                    savePurchaseCache(PAY_AFTER_SP, new Gson().toJson(inventoryNew.getmPurchaseMap()), what, false);
                }
            }
        }
    }

    /**
     * Needs init to have created billingManager.
     */
    public void getCountryCode(SDKCallBack.Extend callback) {
        billingManager.getCountryCodeFromGoogle(callback);
    }

    public void openOfficialPage(HashMap<String, String> extra, SDKCallBack.Base1 extendCallback, Activity activity) {
        tyOfficialPayment.openOfficialPage(extra, extendCallback, activity);
    }

    /**
     * Replies only for the four known actions. Any other action, or JSON that cannot be parsed,
     * returns without calling the callback.
     */
    public void command(String jsonString, final SDKCallBack.Extend callback) {
        try {
            JSONObject json = new JSONObject(jsonString);
            String action = json.optString("action");
            if (action.equals(ACTION_GET_APP_STORE_COUNTRY)) {
                getCountryCode(callback);
            } else if (action.equals(ACTION_IS_SUPPORT_OFFICIAL_PAYMENT)) {
                tyOfficialPayment.requestServerCountyConfig(callback);
            } else {
                //  商品列表请求结果埋点后再回调
                SDKCallBack.Extend extend = new SDKCallBack.Extend() {
                    @Override
                    public void callback(int i, String s) {
                        //  埋点
                        if (i == 0) {
                            int skuCount = 0;
                            try {
                                //成功，单个or多个商品详情列表
                                JSONArray jsonArray = new JSONArray(s);
                                skuCount = jsonArray.length();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            GAReporter.reportRequestSKUSucc(i, skuCount);
                        } else {
                            //失败
                            GAReporter.reportRequestSKUFail(i, s);
                        }

                        if (callback != null) {
                            callback.callback(i, s);
                        }
                    }
                };
                if (action.equals(ACTION_GET_SKU_DETAILS_LIST)) {
                    GAReporter.reportRequestSKUStart(false);
                    // Kept so that a billing setup failure with what 1117 can still answer this
                    // request with code 1.
                    commandCallback = extend;
                    // refreshSkus is false, so cached details are returned when both the mapping
                    // and the detail caches are already filled.
                    refreshGoogleSkusAndAllInAppSkusDetails(1122, false, extend);
                } else if (action.equals(ACTION_GET_SUBS_SKU_DETAILS_LIST)) {
                    GAReporter.reportRequestSKUStart(true);
                    commandCallback = extend;
                    refreshGoogleSkusAndAllSubsSkusDetails(1122, false, extend);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
