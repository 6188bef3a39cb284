/*
 * Wraps a Play Billing BillingClient for one activity. It builds the client with pending one-time
 * purchases enabled, connects on demand, and runs product queries, purchase launches, consumes and
 * purchase queries. Most requests pass through executeServiceRequest, which runs them at once when
 * connected or else queues them and starts a connection; a successful setup drains the queue in
 * FIFO order. Results reach the BillingUpdatesListener or per-call listeners, while GAReporter and
 * TYOfficialPayment receive start, success and failure metrics. The integer command codes tag each
 * request, so connection metrics and setup-failure callbacks name the operation that triggered
 * them.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.util.SDKLog;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * These codes are passed as eventCommand to connection metrics and to onBillingSetupFinished;
     * queryPurchases also forwards whichever code its caller supplies.
     */
    private static final int INITGOOGLESERVICE = 1000;//初始化服务
    public static final int QUERYSKUDETAILS = 1111;//查询单个sku详情（拉起sdk之前）
    public static final int INITQUERYPURCHASE = 1113;//启动应用时查询未支付成功的订单
    public static final int THIRDSDKPAYBEGIN = 1118;//请求服务端3rdSDK算法前
    public static final int PURCHASEFLOW = 1112;//初始化购买
    public static final int PAYQUERYPURCHASE = 1114;
    public static final int PURCHASEFLOWSP2 = 1120;//发起SP2购买
    private static final int CONSUME = 1116;//通知消耗操作
    public static final int QUERYALLSKUDETAILS = 1117;//查询所有sku信息
    public static final int PAYQUERYPURCHASESP2 = 1121;//查询SP2订单

    public static final int INITSP2PURCHASE = 1119;
    public static final int COMMANDQUERYPURCHASE = 1122;//收到指令时查询google订单

    public static final int SERVERURLCHANGEREFRESHPURCHASE = 1123;//服务端链接变化后刷新订单
    public static final int LOGINSUCCREFRESHPURCHASE = 1124;//登陆成功后检查订单信息

    /**
     * True only after an OK setup, and cleared on setup failure or disconnect.
     * executeServiceRequest reads it to decide whether to run a request now or reconnect first.
     */
    private boolean mIsServiceConnected;

    /**
     * FIFO queue of requests waiting for a connection, guarded by synchronizing on the list
     * itself.
     */
    private final LinkedList<Runnable> mTrackEventTasks;

    /**
     * Null when the activity was null at construction or after destroy; the entry points check for
     * null before using it.
     */
    private BillingClient mBillingClient;
    private final Activity mActivity;

    private final BillingUpdatesListener mBillingUpdatesListener;

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        /**
         * Receives the purchase updates the billing library delivers to this manager.
         */
        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
        /**
         * Carries back the ids that consumeAsync was given, with the action string arriving as
         * version.
         */
        void onConsumeFinished(String token, BillingResult result, String platformOrderId,String transactionId, Purchase p, String version);
        /**
         * Called only on setup failure or disconnect; the result is null for a disconnect.
         */
        void onBillingSetupFinished(BillingResult billingResult, int eventCommand);
        /**
         * The command echoes the value passed to queryPurchases.
         */
        void onQueryPurchasesFinished(BillingResult result, List<Purchase> listInApp, int eventCommand);

    }

    /**
     * Handles all the interactions with Play Store (via Billing library), maintains connection to
     * it through BillingClient and caches temporary states/data if needed
     */
    public BillingManager(Activity activity, final BillingUpdatesListener listener) {
        SDKLog.i("Creating Billing client.");
        mActivity = activity;
        mBillingUpdatesListener = listener;
        mTrackEventTasks = new LinkedList<>();

        // mBillingClient is always null in a new object, so only the activity decides; no
        // connection is started here.
        if (activity!=null&&mBillingClient==null) {

            mBillingClient = BillingClient.newBuilder(activity)
                    .enablePendingPurchases(
                            PendingPurchasesParams.newBuilder()
                                    .enableOneTimeProducts()
                                    .build())
                    .setListener(this)
                    .build();
        }

        SDKLog.i("Starting setup.");
    }

    /**
     * Bypasses executeServiceRequest, so it always starts a connection even when one is already
     * up. The queued task only logs, and the connection is tagged INITGOOGLESERVICE.
     */
    public void startServiceConnection() {
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                SDKLog.i("======startServiceConnection=======");
            }
        }, INITGOOGLESERVICE);
    }

    /**
     * Forward purchase updates to the listener
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Invoked by the billing library after launchBillingFlow. A null listener drops the
        // update.
        if (mBillingUpdatesListener != null) {
            mBillingUpdatesListener.onPurchasesUpdated(billingResult,purchases);
        }

    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void initiatePurchaseFlow(final ProductDetails productDetails, final PayEventData.PayData req, final String googleProdId) {

        // Built now but run only once connected, so req is read at run time.
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                boolean isSubscription=false;
                // Subscriptions need the offer token from req.payReq.offerToken; in-app products
                // use the product details alone.
                if(req.payReq.productType == PayEventData.ProductType.SUBS){
                    isSubscription = true;
                }
                String accountId = SDKWrapper.getInstance().getUid();
                String profiledId = Utils.getGoogleProfiledId(req);

                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList=null;
                if(isSubscription){
                    //订阅的选择 offerToken
                    SDKLog.e("set offerToken:"+req.payReq.offerToken);
                    productDetailsParamsList = Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .setOfferToken(req.payReq.offerToken)
                                    .build()
                    );
                }else{
                    SDKLog.e("not set offerToken");
                    productDetailsParamsList =
                            Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                }
                // The account and profile ids pass through Utils.encode and are trimmed before
                // being set; the log below prints the raw values.
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(Utils.encode(accountId).trim())
                        .setObfuscatedProfileId(Utils.encode(profiledId).trim())
                        .build();
                GAReporter.reportRequestChannelPayStart(isSubscription, req, googleProdId, productDetails.toString(), "start google v5 pay");
                SDKLog.d("start launchBillingFlow, accountId:"+accountId + ", profiledId:" + profiledId);
                // The returned BillingResult is ignored; the outcome arrives through
                // onPurchasesUpdated.
                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);


            }
        };

        executeServiceRequest(purchaseFlowRequest,PURCHASEFLOW);

    }

    /**
     * Clean up the BillingClient, clear all the cached data and listeners
     */
    public void destroy() {
        SDKLog.i("Destroying the manager.");

        // Only a ready client is ended and cleared. A client that is not ready keeps its reference
        // and can still serve later requests.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    public void queryProductDetailsAsync(final List<QueryProductDetailsParams.Product> productList,
                                          final ProductDetailsResponseListener listener) {
        // An empty list does nothing, and the listener is never called.
        if(productList.size()>0){
            Runnable queryProductDetailsAsyncRunnable = new Runnable() {
                @Override
                public void run() {

                    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                                    .setProductList(productList).build();
                    // Logs the result, then forwards the same objects unchanged to the caller's
                    // listener.
                    mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {

                            SDKLog.i("====billingResult:====" + billingResult.getDebugMessage() + "==" + billingResult.getResponseCode());
                            listener.onProductDetailsResponse(billingResult,queryProductDetailsResult);
                        }
                    });

                }
            };

            executeServiceRequest(queryProductDetailsAsyncRunnable, QUERYSKUDETAILS);
        }

    }

    public void queryAllProductDetailsAsync(final List<QueryProductDetailsParams.Product> productList,
                                             final ProductDetailsResponseListener listener) {
        // Same behavior as queryProductDetailsAsync, except the connection is tagged
        // QUERYALLSKUDETAILS.
        if(productList.size()>0){
            final Runnable querySkuDetailsRequest = new Runnable() {
                @Override
                public void run() {

                    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                            .setProductList(productList).build();
                    mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {

                            SDKLog.i("====billingResult:====" + billingResult.getDebugMessage() + "==" + billingResult.getResponseCode());
                            listener.onProductDetailsResponse(billingResult,queryProductDetailsResult);
                        }
                    });
                }
            };

            executeServiceRequest(querySkuDetailsRequest, QUERYALLSKUDETAILS);
        }

    }

    /**
     * Consume the purchase with the given token. This will result in this item being removed
     * from all subsequent responses to getPurchases() and allow re-purchasing of this item.
     */
    public void consumeAsync(final String purchaseToken, final String platformOrderId, final String googleOrderId, final Purchase purchase,final String action) {
        // Captures the order ids and purchase so onConsumeFinished can tie the consumed token back
        // to its order.
        final ConsumeResponseListener mConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {

                SDKLog.i("====billingResult:====" + billingResult.getDebugMessage() + "==" + billingResult.getResponseCode());
                mBillingUpdatesListener.onConsumeFinished(token, billingResult, platformOrderId, googleOrderId,purchase,action);
            }
        };

        // Params are built now, but the consume itself waits for a connection.
        final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                GAReporter.reportConsumeBillStart(purchase, platformOrderId, action);

                mBillingClient.consumeAsync(consumeParams, mConsumeListener);
            }
        }, CONSUME);
    }

    /**
     * False when there is no client; otherwise true only if PRODUCT_DETAILS reports OK.
     */
    public Boolean isSupportProductDetails(){
        if(mBillingClient==null) return false;

        BillingResult billingResult =
                mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        if(billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.OK){
                return true;
        }

        return false;

    }

    /**
     * Calls the listener without a null check, unlike onPurchasesUpdated.
     */
    private void onQueryPurchasesFinished(BillingResult result, List<Purchase> listInApp, int command) {

        SDKLog.i("Query inventory was successful.");
        mBillingUpdatesListener.onQueryPurchasesFinished(result, listInApp,command);
    }

    /**
     * Queries only INAPP purchases; command tags both the connection metric and the listener
     * callback.
     */
    public void queryPurchases(final int command) {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                GAReporter.reportCheckPurchasedListStart(command);
                mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                onQueryPurchasesFinished(billingResult,list, command);
                                SDKLog.d("queryPurchasesAsync, listInApp:" + list);
                            }
                        }
                );

            }
        };


        executeServiceRequest(queryToExecute, command);
    }

    /**
     * Errors are printed and swallowed, so the task is simply lost if adding fails.
     */
    private void addTrackEventTask(Runnable task){
        try {
            synchronized (mTrackEventTasks){
                mTrackEventTasks.addLast(task);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the queue is empty, which ends the drain loop in setup.
     */
    private Runnable getAndRemoveTrackEventTask(){
        Runnable task = null;
        try{
            synchronized (mTrackEventTasks){
                if(mTrackEventTasks.size()> 0){
                    task = mTrackEventTasks.removeFirst();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return task;
    }

    /**
     * Start a connection to Play Billing service; queued tasks run once setup succeeds.
     */
    private void startServiceConnection(Runnable executeOnSuccess, final int eventCommand) {

        // Nothing is queued without a client, so the task is dropped.
        if(mBillingClient==null){
            SDKLog.e("Cannot start billing service: BillingClient is null");
            return;
        }

        // 添加内购连接事件上报
        GAReporter.reportGooglePayConnectStart(eventCommand);

        // The task is queued before connecting. Each call made while disconnected queues another
        // task and calls startConnection again, and any successful setup runs every queued task.
        addTrackEventTask(executeOnSuccess);

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                SDKLog.i("Setup finished. Response code: " + responseCode + ",msg:" + billingResult.getDebugMessage());
                // Drains on the listener's thread, running tasks in order until the queue is
                // empty; tasks added during the drain run too. The success metric uses this call's
                // command even when it ran tasks queued by other calls.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;

                    Runnable task = getAndRemoveTrackEventTask();
                    while (task!=null){
                        task.run();
                        task = getAndRemoveTrackEventTask();
                    }

                    // 添加支付服务连接成功事件上报
                    GAReporter.reportGooglePayConnectSucc(eventCommand);

                } else {
                    // On failure the queued tasks stay in the queue and run only after a later
                    // successful setup.
                    mIsServiceConnected = false;
                    if(mBillingUpdatesListener!=null) {
                        mBillingUpdatesListener.onBillingSetupFinished(billingResult,eventCommand);
                    }

                    // 添加支付服务连接失败事件上报
                    GAReporter.reportGooglePayConnectFail(eventCommand, billingResult.getDebugMessage(), String.valueOf(billingResult.getResponseCode()));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next request reconnect; the listener receives a null
                // result.
                mIsServiceConnected = false;
                if(mBillingUpdatesListener!=null) {
                    mBillingUpdatesListener.onBillingSetupFinished(null, eventCommand);
                }

                // 添加支付服务连接失败事件上报
                GAReporter.reportGooglePayConnectFail(eventCommand, "Billing Service Disconnected", "defualt_params");
            }
        });

    }

    private void executeServiceRequest(Runnable runnable, final int eventCommand) {

        if (mBillingClient == null) {
            SDKLog.e("Ignore billing request: BillingClient is null");
            return;
        }

        // When connected, the request runs right away on the caller's thread.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect
            startServiceConnection(runnable, eventCommand);
        }
    }

    /**
     * Calls getBillingConfigAsync directly, without the connection flag or the queue. Replies 0
     * with the country code, or 1 with an error text.
     */
    public void getCountryCodeFromGoogle(final SDKCallBack.Base1 callback){
        TYOfficialPayment.reportGetCountryCodeStart();
        if (mBillingClient==null){
            TYOfficialPayment.reportGetCountryCodeFail("", "BillingClient is null");
            if (null!=callback){
                callback.callback(1, "BillingClient is null");
            }
            return;
        }

        GetBillingConfigParams getBillingConfigParams = GetBillingConfigParams.newBuilder().build();
        mBillingClient.getBillingConfigAsync(getBillingConfigParams, new BillingConfigResponseListener() {
            @Override
            public void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig) {
                int code = billingResult.getResponseCode();
                // Success needs an OK code, a non-null config and a non-empty country code;
                // anything else replies with the BillingResult's text.
                if(code == BillingClient.BillingResponseCode.OK && billingConfig != null && !TextUtils.isEmpty(billingConfig.getCountryCode())){
                    String countryCode = billingConfig.getCountryCode();
                    SDKLog.d("current user countryCode: " + countryCode);
                    TYOfficialPayment.reportGetCountryCodeSucc(countryCode);
                    if (null!=callback){
                        callback.callback(0, countryCode);
                    }
                }else{
                    String countryCodeFail = billingResult.toString();
                    TYOfficialPayment.reportGetCountryCodeFail(String.valueOf(billingResult.getResponseCode()), countryCodeFail);
                    if (null!=callback){
                        callback.callback(1, countryCodeFail);
                    }
                }
            }
        });
    }

}
