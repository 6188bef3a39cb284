package com.alritra.gamesdk.data;

import android.os.Bundle;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.SDKLog;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.json.JSONObject;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Plain GET and POST requests to the SDK's servers through the SDK's HTTP client. Each
 * subscription sends the request on an io thread and emits the answer as JSON; a failed attempt
 * (no answer, an HTTP error or a body that is not JSON) is sent again up to the given number of
 * times before the error goes on.
 */
public class ApiHelper {
    private static final ApiHelper sIns = new ApiHelper();

    public static ApiHelper getInstance() {
        return sIns;
    }

    /**
     * @param withCommonParams also send SDKWrapper's common GET parameters
     */
    public Observable<JSONObject> get(String url, Bundle params, boolean withCommonParams) {
        return get(url, params, withCommonParams, 0);
    }

    /**
     * @param retry extra attempts after a failure; null for none
     */
    public Observable<JSONObject> get(final String url, final Bundle params, final boolean withCommonParams, Integer retry) {
        return request(new Callable<Request>() {
            @Override
            public Request call() {
                HttpUrl httpUrl = HttpUrl.get(url);
                HttpUrl.Builder builder = httpUrl.newBuilder();
                for (Map.Entry<String, String> e : merge(params, withCommonParams, false).entrySet()) {
                    builder.addQueryParameter(e.getKey(), e.getValue());
                }
                return new Request.Builder().url(builder.build()).get().build();
            }
        }, retry);
    }

    public Observable<JSONObject> post(String url, Bundle params) {
        return post(url, params, true, 0);
    }

    /**
     * Sends the parameters form-encoded.
     */
    public Observable<JSONObject> post(final String url, final Bundle params, final boolean withCommonParams, int retry) {
        return request(new Callable<Request>() {
            @Override
            public Request call() {
                FormBody.Builder body = new FormBody.Builder();
                for (Map.Entry<String, String> e : merge(params, withCommonParams, true).entrySet()) {
                    body.add(e.getKey(), e.getValue());
                }
                return new Request.Builder().url(url).post(body.build()).build();
            }
        }, retry);
    }

    /**
     * The caller's values win over common ones; null values are left out.
     */
    private static HashMap<String, String> merge(Bundle params, boolean withCommonParams, boolean post) {
        HashMap<String, String> all = withCommonParams
                ? SDKWrapper.getInstance().getCommonParams(post) : new HashMap<String, String>();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    all.put(key, String.valueOf(value));
                }
            }
        }
        all.values().removeAll(Collections.singleton(null));
        return all;
    }

    private Observable<JSONObject> request(final Callable<Request> requestMaker, Integer retry) {
        return Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                Request request = requestMaker.call();
                SDKLog.d("ApiHelper " + request.method() + " " + request.url());
                try (Response response = SDKWrapper.getInstance().getHttpClient().newCall(request).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code() + " for " + request.url());
                    }
                    return new JSONObject(body.string());
                }
            }
        }).retry(retry == null ? 0 : Math.max(0, retry)).subscribeOn(Schedulers.io());
    }
}
