package com.alritra.gamesdk.pay.network;

import com.alritra.gamesdk.android.TyTransformer;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Retrofit;
import rx.Observable;

/**
 * Sends the pay requests to the SDK server: a charge asks for the product's info and pay types, a
 * consume pays a product with diamonds.
 */
public class PayNetMsgCenter {
    private PayService payService;
    private Retrofit retrofit;
    private SDKWrapper sdkWrapper;
    private static PayNetMsgCenter instance;

    public static PayNetMsgCenter getIns() {
        if (instance == null) {
            instance = new PayNetMsgCenter();
        }
        return instance;
    }

    public void init() {
        sdkWrapper = SDKWrapper.getInstance();
    }

    /**
     * The service on the current server: made again when the server changed since the last
     * request.
     */
    private PayService service() {
        Retrofit current = sdkWrapper.getRetrofit();
        if (current != retrofit) {
            retrofit = current;
            payService = current.create(PayService.class);
        }
        return payService;
    }

    public Observable<JSONObject> charge(PayEventData.PayReq payReq, boolean needLoading) {
        return service().charge(sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                sdkWrapper.getUid(),
                sdkWrapper.getToken(),
                payReq.prodId,
                payReq.prodName,
                payReq.prodPrice,
                payReq.prodCount,
                payReq.appInfo,
                payReq.gameId,
                extra(payReq)
        ).compose(TyTransformer.getJsonTransformer(needLoading));
    }

    public Observable<JSONObject> consume(PayEventData.PayReq payReq) {
        return service().consume(sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                sdkWrapper.getUid(),
                sdkWrapper.getToken(),
                payReq.prodId,
                payReq.prodName,
                payReq.prodCount,
                payReq.appInfo,
                payReq.gameId,
                extra(payReq)
        ).compose(TyTransformer.getJsonTransformer());
    }

    /**
     * The request's extra fields (order track id, interface type...); a query map takes no null
     * values, so those are left out.
     */
    private static HashMap<String, String> extra(PayEventData.PayReq payReq) {
        HashMap<String, String> params = new HashMap<>();
        if (payReq.extra != null) {
            for (Map.Entry<String, String> entry : payReq.extra.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return params;
    }
}
