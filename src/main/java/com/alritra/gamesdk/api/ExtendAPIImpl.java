/*
 * Turns extension requests from the game into JSON commands with an "action" key and hands them to
 * SDKAPI.thirdExtend. It then maps the integer reply back onto the caller's ExtendCallBack, where
 * 0 is success and any other code becomes -1 with the message as the error. Some actions only log
 * the reply. One shared instance is created lazily through the holder class and reached with
 * getIns(), while jumpSpecialUrl opens a URL with a view intent instead of sending a command.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.safedk.android.utils.Logger;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.model.QueryAllProductDetailsParams;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendAPIImpl implements ExtendAPI {
    /**
     * Holder idiom: INS is built when getIns() first touches CREATOR, and class loading makes that
     * creation happen once.
     */
    private static final class CREATOR {
        private static final ExtendAPI INS = new ExtendAPIImpl();
    }

    protected static ExtendAPI getIns() {
        return CREATOR.INS;
    }

    @Override
    public void queryAllProductDetailsAsync(QueryAllProductDetailsParams params, ExtendCallBack<String> extendCallBack) {
        // A missing params is reported straight to the callback with code -1 and "miss param", and
        // nothing is sent.
        if (params == null) {
            if (extendCallBack != null) {
                extendCallBack.onResult(-1, null, "miss param");
            }
            return;
        }
        // A null callback is swapped for one that only logs, so the reply handlers below can call
        // cb without checks.
        if (extendCallBack == null) {
            extendCallBack = new ExtendCallBack<String>() {
                @Override
                public void onResult(int resultCode, String obj, String errorMsg) {
                    SDKLog.d("code:" + resultCode + ",result:" + obj + ",errorMsg:" + errorMsg);
                }
            };
        }

        // Only the product type chooses the request: SUBS sends the subscription action, and every
        // other type falls through to the general one; no other field of params goes into the
        // JSON.
        if (params.getType() == PayEventData.ProductType.SUBS) {// 订阅商品
            JSONObject jo = new JSONObject();
            try {
                jo.put("action", "ACTION_GET_SUBS_SKU_DETAILS_LIST");
            } catch (JSONException e) {
                e.printStackTrace();
                extendCallBack.onResult(-1, null, e.getMessage());
                return;
            }

            // Copied to a final local because the anonymous callback captures it.
            final ExtendCallBack<String> cb = extendCallBack;
            SDKAPI.getIns().thirdExtend(jo.toString(), new SDKCallBack.Extend() {
                @Override
                public void callback(int result, String msg) {
                    // Success passes msg as the result with a null error; any non-zero code
                    // becomes -1 with msg as the error, e.g. callback(3, "x") gives onResult(-1,
                    // null, "x").
                    if (result == 0) {
                        cb.onResult(0, msg, null);
                    } else {
                        cb.onResult(-1, null, msg);
                    }
                }
            });

            return;
        }

        //其他商品
        JSONObject jo = new JSONObject();
        try {
            jo.put("action", "ACTION_GET_SKU_DETAILS_LIST");
        } catch (JSONException e) {
            e.printStackTrace();
            extendCallBack.onResult(-1, null, e.getMessage());
            return;
        }
        final ExtendCallBack<String> cb = extendCallBack;
        SDKAPI.getIns().thirdExtend(jo.toString(), new SDKCallBack.Extend() {
            @Override
            public void callback(int result, String msg) {
                if (result == 0) {
                    cb.onResult(0, msg, null);
                } else {
                    cb.onResult(-1, null, msg);
                }
            }
        });
    }

    @Override
    public void getTiktokOpenExtraInfo(ExtendCallBack<String> callBack) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("action", "ACTION_GET_OPEN_EXTRA_INFO");
            // callBack is used unchecked, so it must be non-null; on success the error is ""
            // rather than null. If building or sending throws, the exception is only printed and
            // callBack is never called.
            SDKAPI.getIns().thirdExtend(jo.toString(), new SDKCallBack.Extend() {
                @Override
                public void callback(int result, String extend) {
                    if (result == 0) {
                        callBack.onResult(0, extend, "");
                    } else {
                        callBack.onResult(-1, "", extend);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(final String name, JSONObject param) {
        SDKLog.d("onEvent, name:" + name + ", param:" + param);
        // name and param travel nested inside the command; the reply is only logged, so callers
        // get no result.
        JSONObject jo = new JSONObject();
        try {
            jo.put("action", "onEvent");
            jo.put("name", name);
            jo.put("param", param);
            SDKAPI.getIns().thirdExtend(jo.toString(), new SDKCallBack.Extend() {
                @Override
                public void callback(int result, String extend) {
                    SDKLog.d("onEvent,code:" + result + ",msg:" + extend);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void jumpSpecialUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Parsing or starting can throw, for example when no app handles the view intent; such
        // failures are printed and otherwise ignored.
        try {
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            safeStartActivity(activity, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void configLoginWay(String flag) {
        JSONObject jo = new JSONObject();
        try {
            // The flag is forwarded as-is, and the reply is only logged.
            jo.put("action", "yd_config_login_way");
            jo.put("flag", flag);
            SDKAPI.getIns().thirdExtend(jo.toString(), new SDKCallBack.Extend() {
                @Override
                public void callback(int code, String msg) {
                    SDKLog.d("configLoginWay, code:" + code + ", msg:" + msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportGameUserInfoToChannel(JSONObject gameUserInfo, final ExtendCallBack<String> callBack) {
        SDKLog.d("reportGameUserInfoToChannel, gameUserInfo:" + gameUserInfo);
        JSONObject jo = new JSONObject();
        try {
            jo.put("action", "ACTION_REPORT_GAME_USER_INFO");
            jo.put("param", gameUserInfo);

            // callBack is used unchecked; success yields (0, msg, "") and failure yields (-1, "",
            // msg).
            SDKAPI.getIns().thirdExtend(jo.toString(), new SDKCallBack.Extend() {
                @Override
                public void callback(int result, String msg) {
                    SDKLog.d("reportGameUserInfoToChannel,code:" + result + ",msg:" + msg);
                    if (result == 0) {
                        callBack.onResult(0, msg, "");
                    } else {
                        callBack.onResult(-1, "", msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the call, then starts the activity; a null intent is ignored, while activity must be
     * non-null.
     */
    public static void safeStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
