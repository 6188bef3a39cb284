/*
 * Builds RxJava 1 transformers for SDK network calls. The JSON transformers run the request on an
 * IO thread and can show a loading dialog on the main thread when the chain is subscribed. They
 * turn each Gson JsonObject into an org.json JSONObject on the main thread, drop nulls and parse
 * failures, and close the dialog on the first item or on error. The verify transformers read the
 * response's result code and turn captcha or live-detection codes into errors. They then run the
 * matching verification, write its outcome into the caller's parameter map, and resubscribe so the
 * request runs again.
 */
package com.alritra.gamesdk.android;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.JsonObject;
import com.alritra.gamecenter.android.thirdSDK.SDKExtend;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.exception.YiDunCaptchaError;
import com.alritra.gamesdk.exception.YiDunDetectError;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observable.Transformer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TyTransformer {
    public static Transformer<JsonObject,JSONObject> getJsonTransformer() {
        // Shows the loading dialog, using the context stored in SDKWrapper.
        return getJsonTransformer(true, SDKWrapper.getInstance().getContext());
    }

    /*
     * 可选择是否显示loading层
     */
    public static Transformer<JsonObject,JSONObject> getJsonTransformer(boolean needLoading) {
        // With needLoading false no dialog is created, and the map and error steps have nothing to
        // dismiss.
        return getJsonTransformer(needLoading, SDKWrapper.getInstance().getContext());
    }

    public static Transformer<JsonObject,JSONObject> getJsonTransformer(Context context){
        return getJsonTransformer(true, context);
    }

    public static Transformer<JsonObject,JSONObject> getJsonTransformer(final boolean needLoading, final Context context) {
        return new Transformer<JsonObject, JSONObject>() {
            // Dialog shared by the steps below through this transformer instance: doOnSubscribe
            // sets it, and map and doOnError dismiss it. It stays null when needLoading is false,
            // when context is null, or when DialogFactory throws. Chains that reuse one
            // transformer instance share this field.
            Dialog loading = null;
            @Override
            public Observable<JSONObject> call(Observable<JsonObject> observable) {
                // The first subscribeOn puts the source subscription on an IO thread. The later
                // subscribeOn(mainThread) only decides where doOnSubscribe runs, so the dialog is
                // built on the main thread while the request stays on IO. observeOn(mainThread)
                // moves map, filter and everything after them onto the main thread, where the
                // dialog and toasts are handled.
                return observable.subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                if (needLoading) {
                                    try {
                                        if (null != context) {
                                            loading = DialogFactory.loading(context);
                                        }
                                    }catch (Exception e){
                                        // A dialog that cannot be created is only logged; the
                                        // request still proceeds, just without loading UI.
                                        SDKLog.i(e.getMessage());
                                    }
                                }
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .unsubscribeOn(Schedulers.io())
                        .map(new Func1<JsonObject, JSONObject>() {
                            @Override
                            public JSONObject call(JsonObject jsonObject) {
                                if (needLoading) {
                                    // Dismissing before parsing closes the dialog on the first
                                    // item, even when that item later turns out null or
                                    // unparsable.
                                    dismissLoading(loading);
                                }
                                try {
                                    // A null item shows a localized data-error toast and becomes
                                    // null, which the filter then drops. The subscriber then
                                    // completes without ever receiving an item.
                                    if (null == jsonObject) {
                                        SDKToast.Toast(ThirdSDKManager.getString("ty_sdk_json_data_exception"));
                                        return null;
                                    }
                                    SDKLog.i("json : " + jsonObject.toString());
                                    // Converts by round-tripping through the JSON text. A
                                    // JSONException also yields null and is dropped without any
                                    // toast.
                                    return new JSONObject(jsonObject.toString());
                                } catch (JSONException e) {
                                    return null;
                                }
                            }
                        })
                        .filter(new Func1<JSONObject, Boolean>() {
                            @Override
                            public Boolean call(JSONObject result) {
                                // Keeps nulls from reaching downstream operators such as
                                // ydVerifyTransformer, which reads the object directly.
                                return result != null;
                            }
                        })
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Only closes the dialog: the error reaches the subscriber
                                // unchanged, and this variant shows no toast.
                                dismissLoading(loading);
                            }
                        });
            }
        };
    }

    /**
     * 取得配置好参数的一条RxJava链
     *
     * @param needLoading       请求是否需要展示loading层
     * @param context           展示loading层用的context
     * @param timeoutInSeconds  请求超时
     */
    public static Transformer<JsonObject,JSONObject> getJsonTransformer(final boolean needLoading, final Context context, final int timeoutInSeconds) {
        // Same chain as the two-argument version, plus a timeout and error reporting by error
        // type.
        return new Transformer<JsonObject, JSONObject>() {
            Dialog loading = null;

            @Override
            public Observable<JSONObject> call(Observable<JsonObject> observable) {
                // The timeout fails the chain with TimeoutException if the source emits nothing
                // within timeoutInSeconds. For example, 10 gives up ten seconds after
                // subscription, and doOnError then dismisses the dialog.
                return observable.subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                if (needLoading) {
                                    try {
                                        if (null != context) {
                                            loading = DialogFactory.loading(context);
                                        }
                                    } catch (Exception e) {
                                        SDKLog.i(e.getMessage());
                                    }
                                }
                            }
                        })
                        .timeout(timeoutInSeconds, TimeUnit.SECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .unsubscribeOn(Schedulers.io())
                        .map(new Func1<JsonObject, JSONObject>() {
                            @Override
                            public JSONObject call(JsonObject jsonObject) {
                                if (needLoading) {
                                    dismissLoading(loading);
                                }
                                try {
                                    if (null == jsonObject) {
                                        SDKToast.Toast(ThirdSDKManager.getString("ty_sdk_json_data_exception"));
                                        return null;
                                    }
                                    SDKLog.i("json : " + jsonObject.toString());
                                    return new JSONObject(jsonObject.toString());
                                } catch (JSONException e) {
                                    return null;
                                }
                            }
                        })
                        .filter(new Func1<JSONObject, Boolean>() {
                            @Override
                            public Boolean call(JSONObject result) {
                                return result != null;
                            }
                        })
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // The dialog is closed first, so it disappears whichever branch
                                // below runs.
                                dismissLoading(loading);
                                // Exactly one branch runs. A timeout is only logged, and a
                                // ConnectException toasts a network-error string unless the SDK is
                                // in overseas mode. Anything else goes to onError, which acts only
                                // when needLoading is true.
                                if( throwable instanceof TimeoutException){
                                    SDKLog.e("TyTransformer, order timeout");
                                }else if(throwable instanceof ConnectException){
                                    if( !SDKAPI.getIns().isOverSea()) {
                                        SDKToast.Toast(ThirdSDKManager.getString("ty_sdk_net_error_0"));
                                    }
                                }else{
                                    onError(throwable, needLoading, context);
                                }
                            }
                        });
            }
        };
    }

    /**
     * Accepts null and a dialog already hidden, so the map step and the error step can both call
     * it for the same dialog.
     */
    private static void dismissLoading(Dialog loading) {
        if(null != loading && loading.isShowing())
            loading.dismiss();
    }

    /**
     * Logs the error, then acts further only when a loading dialog was requested. SDKWrapper gets
     * the first chance to handle the error. If it declines and the SDK is not in overseas mode,
     * the throwable's text is shown as a toast.
     */
    private static void onError(Throwable throwable, boolean needLoading, Context context) {
        SDKLog.e(throwable.toString());
        if( needLoading) {
            try {
                // The empty branch means an error the wrapper handled needs nothing more here.
                if (SDKWrapper.getInstance().handledNetworkError(throwable)) {
                } else {
                    if( SDKAPI.getIns().isOverSea() ) {
                        return ;
                    }
                    SDKToast.Toast(throwable.toString());
                }
            }catch (Exception e){
                // Exceptions from the wrapper or the toast are logged and swallowed so they do not
                // replace the error travelling down the chain.
                SDKLog.i(e.toString());
            }
        }
    }


    /**
     * 主动捕捉几种验证错误，包括行为/人脸
     * @param param : HashMap 用来重新添加验证码参数
     * @return Transformer
     */
    public static Observable.Transformer<JSONObject, JSONObject> ydVerifyTransformer(HashMap<String, String> param) {
        // Applies the login checks, which react to codes 11394 and 11978.
        return ydVerifyTransformer("login", param);
    }

    /**
     * type must not be null, since it is compared with equals; only "login" and "order" match any
     * code. param is changed in place by the retry step before each resubscription.
     */
    public static Observable.Transformer<JSONObject, JSONObject> ydVerifyTransformer(final String type, final HashMap<String, String> param) {
        return new Observable.Transformer<JSONObject, JSONObject>() {
            @Override
            public Observable<JSONObject> call(final Observable<JSONObject> observable) {
                return observable.flatMap(new Func1<JSONObject, Observable<JSONObject>>() {
                    @Override
                    public Observable<JSONObject> call(JSONObject jsonObject) {
                        // A missing result object or code falls back to 1, which matches no verify
                        // code, so such a response passes through.
                        final JSONObject result = jsonObject.optJSONObject("result");
                        int code = 1;
                        if (result != null) {
                            code = result.optInt("code", 1);
                        }

                        //判断type，区分登录和下单的验证
                        if ( type.equals("login") && code == 11394) {
                            return Observable.error(new YiDunCaptchaError(code, "Need captcha verify", result));
                        } else if (type.equals("login") && code == 11978) {
                            return Observable.error(new YiDunDetectError(code, "Login need live detect verify", result));
                        } else if (type.equals("order") && code == 25012) {
                            return Observable.error(new YiDunDetectError(code, "Order need live detect verify", result));
                        }

                        return Observable.just(jsonObject);
                    }
                }).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(final Throwable throwable) {
                                //拦截错误将捕捉到得信息，传入验证码，再次去请求需要验证的接口
                                if (throwable instanceof YiDunCaptchaError) {
                                    YiDunCaptchaError captchaError = (YiDunCaptchaError) throwable;
                                    // Only code 11394 opens the captcha flow; a captcha error with
                                    // any other code falls through to the rethrow below.
                                    if( isYidunCaptchaCode(captchaError.getCode()) ) {
                                        return getYidunValidate(captchaError.getExtraData())
                                                .flatMap(new Func1<String, Observable<?>>() {
                                                    @Override
                                                    public Observable<?> call(String yidunValidate) {
                                                        // Parameters are rewritten only after a successful
                                                        // validate, right before the retry signal. A
                                                        // cancelled or failed captcha errors instead, and
                                                        // nothing is changed.
                                                        processYDCaptchaParams(param, ((YiDunCaptchaError) throwable).getExtraData(), yidunValidate);
                                                        return Observable.just(observable);
                                                    }
                                                });
                                    }
                                }
                                if (throwable instanceof YiDunDetectError) {
                                    YiDunDetectError detectError = (YiDunDetectError) throwable;
                                    // Accepts both the login and the order detect codes, so one
                                    // branch serves either type.
                                    if( isYidunDetectCode(detectError.getCode()) ) {
                                        return getYDDetectToken(detectError.getExtraData())
                                                .flatMap(new Func1<String, Observable<?>>() {
                                                    @Override
                                                    public Observable<?> call(String dunToken) {
                                                        // Stores the detect token and clears any captcha
                                                        // values a previous retry left in the map.
                                                        processYDDetectParams(param, ((YiDunDetectError) throwable).getExtraData(), dunToken);
                                                        return Observable.just(observable);
                                                    }
                                                });
                                    }
                                }

                                // Any other error ends the retry loop and reaches the subscriber.
                                // A failed verification does the same, because its inner
                                // observable errors through this flatMap.
                                return Observable.error(throwable);
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * Wraps the captcha SDK's callback as a one-item observable. Action 0 emits the validate
     * string and completes, and any other action errors with a YiDunCaptchaError holding that
     * action and data. A missing yidunCaptcha SDK errors as soon as it is subscribed.
     */
    private static Observable<String> getYidunValidate(final JSONObject result) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                SDKExtend sdkExtend = ExtendSDKs.get().getSDK("yidunCaptcha");
                if (sdkExtend != null) {
                    LoginEventData.Login login = new LoginEventData.Login();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action", "REQUEST_YIDUN_CAPTCHA");
                        // Uses the response's ydc field as the captcha id, and the
                        // yidun_captcha_id resource string when ydc is absent.
                        jsonObject.put("yidunCaptchaId", result.optString("ydc", ThirdSDKManager.getString("yidun_captcha_id")));
                        login.thirdExtendInfo = jsonObject.toString();
                        login.extend = new SDKCallBack.Extend() {
                            @Override
                            public void callback(int action, String data) {
                                if (action == 0) {
                                    subscriber.onNext(data);
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new YiDunCaptchaError(action, data));
                                }
                            }
                        };
                        // The Login event only carries the command JSON and the callback to the
                        // extension SDK.
                        sdkExtend.command(login);
                    } catch (Exception e) {
                        SDKLog.e(e.getMessage());
                    }
                } else {
                    subscriber.onError(new Throwable("缺少yidunCaptcha SDK"));
                }
            }
        });
    }

    /**
     * Example: result {yidunCaptchaTrackId: "t1"} with validate "v" leaves yidunCaptchaTrackId
     * "t1" and yidunValidate "v" in param. yidunCaptchaId comes from ydc or the resource string.
     * Any dun_token or sdk_yidun_face_track_id from an earlier detect retry is removed.
     */
    private static void processYDCaptchaParams(HashMap<String, String> param, JSONObject result, String yidunValidate) {
        //重新添加一下验证码需要用到的各项参数
        param.put("yidunCaptchaTrackId", result.optString("yidunCaptchaTrackId", ""));
        // The track id is also recorded as a common analytics parameter through SDKParamsBuilder.
        SDKParamsBuilder.addGACommonParams("sdk_yidun_captcha_track_id", result.optString("yidunCaptchaTrackId"));
        param.put("yidunCaptchaId", result.optString("ydc", ThirdSDKManager.getString("yidun_captcha_id")));
        param.put("yidunValidate", yidunValidate);

        //YD 的各项参数不太一样，防止串用数据
        param.remove("dun_token");
        param.remove("sdk_yidun_face_track_id");
    }

    private static void processYDDetectParams(HashMap<String, String> param, JSONObject result, String token) {
        // A missing face track id is stored as an empty string, so the key is still present on the
        // retried request.
        param.put("sdk_yidun_face_track_id", result.optString("sdk_yidun_face_track_id", ""));
        SDKParamsBuilder.addGACommonParams("sdk_yidun_face_track_id", result.optString("sdk_yidun_face_track_id"));
        // Mirrors the captcha case: the token is stored, and the captcha keys are then removed so
        // one retry never sends both kinds of verification data.
        param.put("dun_token", token);

        //YD 的各项参数不太一样，防止串用数据
        param.remove("yidunValidate");
        param.remove("yidunCaptchaTrackId");
    }

    /**
     * Bridges SDKAPI's live-detect callback. Code 0 emits the token and completes, and any other
     * code errors with a YiDunDetectError holding that code and info.
     */
    private static Observable<String> getYDDetectToken(final JSONObject result) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                SDKCallBack.LiveDetectInfo callBack = new SDKCallBack.LiveDetectInfo() {
                    @Override
                    public void onLiveDetectInfo(int code, String dunToken, String info) {
                        if (code == 0) {
                            subscriber.onNext(dunToken);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new YiDunDetectError(code, info));
                        }
                    }
                };
                JSONObject jsonObject = new JSONObject();
                try {
                    // The track id and both authorize messages are copied from the response's
                    // result object; each is empty when the key is missing.
                    jsonObject.put("sdk_yidun_face_track_id", result.optString("sdk_yidun_face_track_id"));
                    jsonObject.put("authorize_msg", result.optString("authorize_msg"));
                    jsonObject.put("authorize_msg2", result.optString("authorize_msg2"));
                    SDKAPI.getIns().getLiveDetectInfo(callBack, jsonObject);
                } catch (JSONException e) {
                    SDKLog.e(e.getMessage());
                }
            }
        });
    }

    private static boolean isYidunCaptchaCode(int code) {
        // Must match the code that the login check in ydVerifyTransformer raises as a captcha
        // error.
        return code == 11394;
    }

    private static boolean isYidunDetectCode(int code) {
        // Covers the login detect code 11978 and the order detect code 25012, so detect errors of
        // either type are retried.
        return code == 11978 || code == 25012;
    }
}
