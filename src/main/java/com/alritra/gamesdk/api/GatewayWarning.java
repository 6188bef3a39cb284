/*
 * Supplies an OkHttp interceptor that watches three user endpoints for HTTP 429 replies with a
 * JSON body. When the body's result.code is 100504, it shows the result.info text in a one-button
 * dialog on the foreground activity. Reading the body consumes it, so the interceptor rebuilds the
 * response with the same text before returning it. The singleton's mIsShowing flag keeps repeated
 * replies from stacking dialogs: it is set when a dialog appears and cleared by the button, by
 * closing, or one second later.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.util.ActivityTaskStackUtil;
import com.alritra.gamesdk.util.SDKLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class GatewayWarning {
    private static final GatewayWarning sIns = new GatewayWarning();
    /**
     * True from the moment a dialog is shown until it is dismissed or the one-second timer fires;
     * while it is true, further 100504 replies show nothing.
     */
    private boolean mIsShowing = false;
    /**
     * Substrings matched against the full request URL; filled in the constructor and not changed
     * elsewhere.
     */
    private final List<String> urlKeywords = new ArrayList<>();

    private GatewayWarning() {
        urlKeywords.add("open/v3/user/processSnsId");
        urlKeywords.add("open/v4/user/createGuest");
        urlKeywords.add("open/v4/user/loginByToken");
    }

    public static GatewayWarning getInstance() {
        return sIns;
    }

    public Interceptor getInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);

                ResponseBody body = response.body();

                // All four tests must pass. Any other response, including a 429 from other URLs or
                // with a non-JSON body, is returned untouched and its body is left unread.
                if (response.code() == 429 && body != null && isJsonResponse(body.contentType()) && shouldIntercept(request.url().toString())) {
                    String bodyString = body.string();
                    MediaType contentType = body.contentType();
                    try {
                        JSONObject json = new JSONObject(bodyString);
                        JSONObject resultObject = json.optJSONObject("result");
                        if (resultObject != null) {
                            // Missing fields fall back to -1 and an empty string, so a body
                            // without result.code never matches 100504.
                            int code = resultObject.optInt("code", -1);
                            final String info = resultObject.optString("info", "");
                            SDKLog.d("GatewayWarning, url:" + request.url().url());
                            SDKLog.d("GatewayWarning, code:" + code + ", info:" + info);
                            if (code == 100504) {
                                // The dialog step runs on the main looper 300 ms after the
                                // response is read, off the network thread.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Prefers the foreground activity and falls back to the
                                        // one held by SDKWrapper; with neither, nothing is shown.
                                        Activity activity = ActivityTaskStackUtil.getForegroundActivity();
                                        if (activity == null) {
                                            activity = SDKWrapper.getInstance().getAct();
                                        }

                                        SDKLog.d("GatewayWarning, activity " + activity + ", mIsShowing:" + mIsShowing);

                                        if (activity != null && !mIsShowing) {
                                            final Activity activity1 = activity;
                                            // This runnable already runs on the main looper, so
                                            // runOnUiThread runs the block at once, and mIsShowing
                                            // is true before the timer below is posted.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DialogFactory.createOneButtonDialog(activity1, info, new SDKDialog.One() {
                                                        @Override
                                                        public void onButtonClick(Dialog dialog) {
                                                            dialog.cancel();
                                                            mIsShowing = false;
                                                        }

                                                        @Override
                                                        public void onClose() {
                                                            mIsShowing = false;
                                                        }
                                                    });
                                                    mIsShowing = true;
                                                }
                                            });

                                            // Clears the flag after 1000 ms even if the dialog is
                                            // still open, so a later 100504 reply can show another
                                            // dialog on top.
                                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mIsShowing = false;
                                                }
                                            }, 1000);
                                        }
                                    }
                                }, 300);
                            }
                        }
                    } catch (Exception e) {
                        // A body that is not valid JSON only prints the error; the response is
                        // still rebuilt below.
                        e.printStackTrace();
                    }

                    // the original body has been consumed, so hand a fresh one downstream
                    ResponseBody newBody = ResponseBody.create(contentType, bodyString);
                    return response.newBuilder().body(newBody).build();
                }
                return response;
            }
        };
    }

    /**
     * Plain substring search, e.g. a URL ending in open/v4/user/createGuest?x=1 contains the
     * second keyword and returns true.
     */
    private boolean shouldIntercept(String url) {
        for (String keyword : urlKeywords) {
            if (url.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches only application/json, case-insensitive; a null type or application/problem+json
     * returns false.
     */
    private boolean isJsonResponse(MediaType contentType) {
        if (contentType != null && "application".equalsIgnoreCase(contentType.type()) && "json".equalsIgnoreCase(contentType.subtype())) {
            return true;
        }
        return false;
    }

}
