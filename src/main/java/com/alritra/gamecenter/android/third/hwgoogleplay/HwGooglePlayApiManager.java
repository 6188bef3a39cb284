/*
 * Sends Google Play purchase results to the game server and asks the server for billing records,
 * with each call wrapped as an RxJava Observable. Both methods build a Bundle of request
 * parameters, mostly from the SDKWrapper singleton, run a blocking ApiHelper GET on an io thread,
 * and deliver the JSON reply on the Android main thread. Because the work sits inside
 * Observable.create, the request runs again on every subscription. The private helpers only
 * forward to SDKWrapper, so host, ids and auth code are read at request time rather than at
 * construction.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import android.content.Context;
import android.os.Bundle;

import com.alritra.gamecenter.android.thirdSDK.HwGooglePlaySDK;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.pay.LocalDeliverManager;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HwGooglePlayApiManager {

    /**
     * The context argument is neither stored nor used; every value comes from SDKWrapper instead.
     */
    public HwGooglePlayApiManager(Context context) {
    }


    /**
     * Sends purchase data to a server callback and emits the server's JSON reply. isSubs chooses
     * both the endpoint and the charge type. msg may be null, in which case only the SDK-supplied
     * fields are sent.
     */
    public Observable<JSONObject> notifyServer(final HashMap<String, String> msg, final boolean isSubs) {

        // subscribeOn(Schedulers.io()) moves the network work off the caller's thread.
        // observeOn(mainThread) means subscribers get onNext and onError on the UI thread.
        return Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(Subscriber<? super JSONObject> subscriber) {
                try {
                    String url = "";
                    // Subscriptions always use the subscription callback. For one-time purchases,
                    // the static flag HwGooglePlaySDK.sEnableV4 picks one of the other two paths,
                    // and it is read at the moment of each request.
                    if (isSubs) {
                        url = getUseHost() + "open/ve/pay/googleiabsub/callback";
                    } else {
                        //兼容V4和自建回调接口
                        if (HwGooglePlaySDK.sEnableV4) {
                            url = getUseHost() + "open/ve/pay/googleiab/app/callback";
                        } else {
                            url = getUseHost() + "open/v4/pay/order";
                        }
                    }
                    Bundle params = new Bundle();

                    // Caller entries go in first. Any of them that shares a key with the fixed
                    // fields put below, such as gameId or appId, is overwritten by the SDK value.
                    if (msg != null) {
                        for (Map.Entry<String, String> entry : msg.entrySet()) {
                            params.putString(entry.getKey(), entry.getValue());
                        }
                    }

                    params.putString("tyGameName", SDKWrapper.getInstance().getGameName());

                    params.putString("clientId", getUseClientId());
                    params.putString("tySubGameName", SDKWrapper.getInstance().getSubGameName());
                    params.putString("tyChannelName", SDKWrapper.getInstance().getChannelName());
                    params.putString("tyVersionName", SDKWrapper.getInstance().getVersionName());
                    params.putString("packageName", SDKWrapper.getInstance().getPackageName());
                    params.putString("appId", getUseAppId());
                    params.putString("cloudId", SDKWrapper.getInstance().getCloudId());
                    params.putString("gameId", getUseGameId());
                    params.putString("chargeType", getChargeType(isSubs));
                    params.putString("authorCode", getAuthCode());

                    // gameMode is "1" when a LocalDeliverManager listener is registered and "2"
                    // otherwise, so it depends on whether the game set a listener before this
                    // request runs.
                    if (LocalDeliverManager.getIns().getListener() != null) {
                        params.putString("gameMode", "1");
                    } else {
                        params.putString("gameMode", "2");
                    }

                    SDKLog.i("====order:====");

                    // toBlocking().first() waits on this io thread for the first emission of
                    // ApiHelper's Observable, and 3 is passed as ApiHelper's retry argument. A
                    // reply that is not a JSONObject fails the cast and is sent to onError.
                    JSONObject response = (JSONObject) ApiHelper.getInstance().get(url, params, true, 3).toBlocking().first();
                    subscriber.onNext(response);
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Asks the server for the game's Google billing records and emits the reply as a JSON string.
     * retryTimes is handed to ApiHelper unchanged, whereas notifyServer fixes it at 3.
     */
    public Observable<String> getGoogleBillings(final int retryTimes) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // There is no subscription or sEnableV4 choice here; this one path serves every
                // query.
                String url = getUseHost() + "open/v4/pay/querygoogleBillings";
                Bundle params = new Bundle();
                params.putString("appId", getUseAppId());
                params.putString("clientId", getUseClientId());
                params.putString("gameId", getUseGameId());
                params.putString("packageName", SDKWrapper.getInstance().getPackageName());
                params.putString("cloudId", SDKWrapper.getInstance().getCloudId());
                // buildNumber is read from the string resource "alritra_build_number" in the SDK
                // context.
                params.putString("buildNumber", ResourceUtil.getString(SDKWrapper.getInstance().getContext(), "alritra_build_number"));
                params.putString("tyGameName", SDKWrapper.getInstance().getGameName());
                params.putString("tySubGameName", SDKWrapper.getInstance().getSubGameName());
                params.putString("tyChannelName", SDKWrapper.getInstance().getChannelName());
                params.putString("tyVersionName", SDKWrapper.getInstance().getVersionName());
                // action "verify" and isNew "1" are fixed literals sent on every query.
                params.putString("action", "verify");
                params.putString("isNew", "1");

                try {
                    // The response object is turned back into text with toString before it is
                    // emitted, so subscribers receive a String rather than a JSONObject.
                    JSONObject response = (JSONObject) ApiHelper.getInstance().get(url, params, true, retryTimes).toBlocking().first();

                    subscriber.onNext(response.toString());
                }  catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }

            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Delegates to GAReporter.getDefaultPayType, so the chargeType sent to the server follows
     * whatever that method returns for the subscription flag.
     */
    private String getChargeType(boolean isSub) {
        return GAReporter.getDefaultPayType(isSub);
    }

    /**
     * Each endpoint path is appended directly after this value with no separator, so the URL is
     * exactly server text plus path.
     */
    private String getUseHost() {
        return SDKWrapper.getInstance().getServer();
    }

    private String getUseAppId() {
        return SDKWrapper.getInstance().getAppId();
    }

    private String getUseGameId() {
        return SDKWrapper.getInstance().getGameId();
    }

    private String getUseClientId() {
        return SDKWrapper.getInstance().getClientId();
    }

    private String getAuthCode() {
        return SDKWrapper.getInstance().getAuthCode();
    }

}
