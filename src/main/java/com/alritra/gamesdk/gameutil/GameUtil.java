/*
 * Exposes game-facing user, avatar, customer-service and friend operations, each of which ends by
 * tracking an sdk_c_verify event tagged with its method name and a constant sdk_code_line. Avatar
 * uploads, the service page and user-info calls only publish a GameUtilModel payload on EventBus;
 * GameUtilCallBack subscribes to several of those topics and keeps the caller's callback for the
 * later reply. The friend calls build a NETWORK request from SDKWrapper credentials and publish it
 * under NET_SEND_PARAM, with a wrapper that turns the server's FriendResult into code 0 or 1.
 * reportUser alone sends directly through Util.sendMsg and reshapes the JSON reply. Several
 * methods record the tracking event and take no other action.
 */
package com.alritra.gamesdk.gameutil;

import android.os.Bundle;

import com.google.gson.Gson;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.gameutil.model.FriendResult;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.util.MD5Util;
import com.alritra.gamesdk.util.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUtil {
    /**
     * Lazily created by getIns on first call and shared by every later caller; the class holds no
     * other state.
     */
    private static GameUtil gameUtil = null;

    /**
     * 单例
     *
     * @return GameUtil
     */
    public static GameUtil getIns() {
        if (gameUtil == null) {
            gameUtil = new GameUtil();
        }
        return gameUtil;
    }

    /**
     * 提交预下载头像url
     *
     * @param headURL 头像url
     */
    public void upLoadPreHead(String headURL, SDKCallBack.UserInfo uploadCallBack) {
        GameUtilModel.PIC pic = new GameUtilModel.PIC();
        pic.headURL = headURL;
        pic.uploadCallBack = uploadCallBack;
        // GameUtilCallBack's NET_POST_PREHEAD subscriber keeps pic.uploadCallBack and answers it
        // when NET_POST_PIC_BACK arrives, so the callback travels inside the payload rather than
        // being stored here.
        EventBus.publish("NET_POST_PREHEAD", pic);

        // Recorded right after publishing, independent of the upload outcome; sdk_code_line is a
        // constant sent as its decimal string.
        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "upLoadPreHead").
                        append("sdk_code_line", String.valueOf(52)));

    }

    /**
     * 提交本地头像文件路径
     *
     * @param headPath 本地头像文件路径
     */
    public void upLoadNativeHead(String headPath, SDKCallBack.UserInfo uploadCallBack) {
        GameUtilModel.PIC pic = new GameUtilModel.PIC();
        pic.headPath = headPath;
        pic.uploadCallBack = uploadCallBack;
        // Same flow as upLoadPreHead but with a local file path and the NET_POST_NATIVE_HEAD
        // topic. GameUtilCallBack stores the callback into the same shared slot, so a later upload
        // of either kind replaces it.
        EventBus.publish("NET_POST_NATIVE_HEAD", pic);

        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "upLoadNativeHead").
                        append("sdk_code_line", String.valueOf(70)));
    }

    //上传生活照
    public void upLoadLifePic(String bitmap, SDKCallBack.UserInfo uploadCallBack) {
        // Only an sdk_c_verify event is recorded and nothing is published, so uploadCallBack
        // receives no call from this class.
        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "upLoadLifePic").
                        append("sdk_code_line", String.valueOf(80)));

    }


    /**
     * 官网客服
     *
     * @param url 地址
     */
    public void showService(String url, SDKCallBack.UserInfo callback) {
        // The URL and callback travel together in one SERVICE payload, so the VIEW_SHOW_SERVICE
        // handler receives both at once.
        GameUtilModel.SERVICE service = new GameUtilModel.SERVICE();
        service.url = url;
        service.callback = callback;
        EventBus.publish("VIEW_SHOW_SERVICE", service);

        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "showService").
                        append("sdk_code_line", String.valueOf(93)));
    }

    public void setUserInfo(String name, String trueName, String address,
                            String idcardno, String phoneNumber, String sex,
                            String platform, SDKCallBack.UserInfo callback) {
        // All arguments, including null ones, are copied unchanged into one USERINFO payload along
        // with the callback.
        GameUtilModel.USERINFO userinfo = new GameUtilModel.USERINFO();
        userinfo.platform = platform;
        userinfo.name = name;
        userinfo.trueName = trueName;
        userinfo.address = address;
        userinfo.idcardno = idcardno;
        userinfo.phoneNumber = phoneNumber;
        userinfo.sex = sex;
        userinfo.callback = callback;

        // Only the exact lowercase string weixin selects the NET_SET_USERINFO_WEIXIN topic. Null,
        // other casing or any other platform goes to NET_SET_USERINFO, whose subscriber in
        // GameUtilCallBack stores the callback and answers -1 or 0 on NET_SET_USERINFO_BACK.
        if (platform != null && "weixin".equals(platform)) {
            EventBus.publish("NET_SET_USERINFO_WEIXIN", userinfo);
        } else {
            EventBus.publish("NET_SET_USERINFO", userinfo);
        }
        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "setUserInfo").
                        append("sdk_code_line", String.valueOf(117)));
    }

    public void getUserInfo(SDKCallBack.UserInfo info) {
        // The callback itself is the payload; GameUtilCallBack's NET_GET_USERINFO handler casts it
        // back and later passes every NET_GET_USERINFO_BACK message to it with code 0.
        EventBus.publish("NET_GET_USERINFO", info);

        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "getUserInfo").
                        append("sdk_code_line", String.valueOf(126)));
    }

    /**
     * 添加朋友
     *
     * @param friendUid 朋友ID
     * @param callback  返回信息
     */
    public void addFriend(final String friendUid, final SDKCallBack.UserInfo callback) {
        // Every friend request carries the same four credentials, read from SDKWrapper at call
        // time, plus its own fields such as friend_uid.
        GameUtilModel.NETWORK network = new GameUtilModel.NETWORK();
        Bundle sendParams = new Bundle();
        sendParams.putString("authorCode", SDKWrapper.getInstance().getAuthCode());
        sendParams.putString("userId", SDKWrapper.getInstance().getUid());
        sendParams.putString("clientId", SDKWrapper.getInstance().getClientId());
        sendParams.putString("appId", SDKWrapper.getInstance().getAppId());
        sendParams.putString("friend_uid", friendUid);

        network.sendParams = sendParams;
        // The endpoint path is appended by plain concatenation, so a server value ending in a
        // slash yields a doubled slash.
        network.url = SDKWrapper.getInstance().getServer() + "/open/v3/friend/addFriend";
        network.callback = new SDKCallBack.Login() {

            @Override
            public void callback(int code, String message) {
                Gson gson = new Gson();
                FriendResult friendResult = gson.fromJson(message,
                        FriendResult.class);
                if (friendResult != null && friendResult.getResult() != null) {
                    if (friendResult.getResult().getCode() == 0) {
                        callback.callback(0, message);
                    } else {
                        callback.callback(1, message);
                    }
                } else {
                    callback.callback(1, message);
                }
            }


        };

        // Nothing here performs the HTTP call; the NETWORK object carries the URL, parameters and
        // reply handler to the NET_SEND_PARAM subscriber.
        EventBus.publish("NET_SEND_PARAM", network);

        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "addFriend").
                        append("sdk_code_line", String.valueOf(167)));
    }

    /**
     * 删除朋友
     *
     * @param friendUid 朋友ID
     * @param callback  返回信息
     */
    public void deleteFriend(final String friendUid, final SDKCallBack.UserInfo callback) {
        // Identical in shape to addFriend except for the delFriend endpoint, and its reply wrapper
        // applies the same code-0-or-1 mapping.
        GameUtilModel.NETWORK network = new GameUtilModel.NETWORK();

        Bundle sendParams = new Bundle();
        sendParams.putString("authorCode", SDKWrapper.getInstance().getAuthCode());
        sendParams.putString("userId", SDKWrapper.getInstance().getUid());
        sendParams.putString("clientId", SDKWrapper.getInstance().getClientId());
        sendParams.putString("appId", SDKWrapper.getInstance().getAppId());
        sendParams.putString("friend_uid", friendUid);

        network.sendParams = sendParams;
        network.url = SDKWrapper.getInstance().getServer() + "/open/v3/friend/delFriend";
        network.callback = new SDKCallBack.Login() {

            @Override
            public void callback(int code, String message) {
                Gson gson = new Gson();
                FriendResult friendResult = gson.fromJson(message, FriendResult.class);
                if (friendResult != null && friendResult.getResult() != null) {
                    if (friendResult.getResult().getCode() == 0) {
                        callback.callback(0, message);
                    } else {
                        callback.callback(1, message);
                    }
                } else {
                    callback.callback(1, message);
                }
            }


        };


        EventBus.publish("NET_SEND_PARAM", network);

        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "deleteFriend").
                        append("sdk_code_line", String.valueOf(207)));
    }

    /**
     * 处理好友请求
     *
     * @param friendUid 朋友的ID
     * @param isAgree   是否同意好友请求
     * @param callback  返回信息
     */
    public void confirmFriendRequest(final String friendUid, final int isAgree,
                                     final SDKCallBack.UserInfo callback) {
        GameUtilModel.NETWORK network = new GameUtilModel.NETWORK();

        Bundle sendParams = new Bundle();
        sendParams.putString("authorCode", SDKWrapper.getInstance().getAuthCode());
        sendParams.putString("userId", SDKWrapper.getInstance().getUid());
        sendParams.putString("clientId", SDKWrapper.getInstance().getClientId());
        sendParams.putString("appId", SDKWrapper.getInstance().getAppId());
        sendParams.putString("friend_uid", friendUid);
        // The int is sent as its decimal string, so 1 becomes "1" and 0 becomes "0"; any value is
        // passed through unchecked.
        sendParams.putString("is_agree", "" + isAgree);

        network.sendParams = sendParams;
        network.url = SDKWrapper.getInstance().getServer() + "/open/v3/friend/confirmFriend";
        network.callback = new SDKCallBack.Login() {

            @Override
            public void callback(int code, String message) {
                Gson gson = new Gson();
                FriendResult friendResult = gson.fromJson(message, FriendResult.class);
                if (friendResult != null && friendResult.getResult() != null) {
                    if (friendResult.getResult().getCode() == 0) {
                        callback.callback(0, message);
                    } else {
                        callback.callback(1, message);
                    }
                } else {
                    callback.callback(1, message);
                }
            }


        };


        EventBus.publish("NET_SEND_PARAM", network);

        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "confirmFriendRequest").
                        append("sdk_code_line", String.valueOf(241)));
    }

    /**
     * 好友列表
     *
     * @param callback 返回信息
     */
    public void getFriendList(final SDKCallBack.UserInfo callback) {
        // Sends only the four credentials, with no friend_uid, and reuses the same reply mapping,
        // so the caller gets the full list JSON as the message and 0 or 1 as the code.
        GameUtilModel.NETWORK network = new GameUtilModel.NETWORK();
        Bundle sendParams = new Bundle();
        sendParams.putString("authorCode", SDKWrapper.getInstance().getAuthCode());
        sendParams.putString("userId", SDKWrapper.getInstance().getUid());
        sendParams.putString("clientId", SDKWrapper.getInstance().getClientId());
        sendParams.putString("appId", SDKWrapper.getInstance().getAppId());
        network.sendParams = sendParams;
        network.url = SDKWrapper.getInstance().getServer() + "/open/v3/friend/getFriendList";
        network.callback = new SDKCallBack.Login() {

            @Override
            public void callback(int code, String message) {
                Gson gson = new Gson();
                FriendResult friendResult = gson.fromJson(message, FriendResult.class);
                if (friendResult != null && friendResult.getResult() != null) {
                    if (friendResult.getResult().getCode() == 0) {
                        callback.callback(0, message);
                    } else {
                        callback.callback(1, message);
                    }
                } else {
                    callback.callback(1, message);
                }
            }


        };


        EventBus.publish("NET_SEND_PARAM", network);

        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "getFriendList").
                        append("sdk_code_line", String.valueOf(273)));
    }

    /**
     * 好友请求列表
     *
     * @param callback 返回信息
     */
    public void getFriendRequestList(final SDKCallBack.UserInfo callback) {
        // Like getFriendListNearby, getFriendListContact and inviteContact below, this records the
        // tracking event and publishes nothing, so the callback receives no call from this class.
        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "getFriendRequestList").
                        append("sdk_code_line", String.valueOf(281)));
    }

    /**
     * 附近朋友
     *
     * @param callback 返回信息
     */
    public void getFriendListNearby(final SDKCallBack.UserInfo callback) {
        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "getFriendListNearby").
                        append("sdk_code_line", String.valueOf(289)));
    }

    /**
     * 通讯录朋友
     *
     * @param callback 返回信息
     */
    public void getFriendListContact(final SDKCallBack.UserInfo callback) {
        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "getFriendListContact").
                        append("sdk_code_line", String.valueOf(297)));
    }

    /**
     * 邀请通讯录朋友
     *
     * @param callback 返回信息
     */
    public void inviteContact(final SDKCallBack.UserInfo callback) {
        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "inviteContact").
                        append("sdk_code_line", String.valueOf(305)));
    }

    /**
     * 获取排行榜信息
     *
     * @param rankType 类型
     * @param rankId   指定
     * @param period   范围
     * @param callback 返回结果
     */
    public void getRank(String rankType, String rankId, String period,
                        final SDKCallBack.UserInfo callback) {

        // None of the rank arguments reach a request; only the sdk_c_verify event is recorded.
        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "getRank").
                        append("sdk_code_line", String.valueOf(313)));
    }

    /**
     * 邀请朋友接口
     */
    public void inviteFriend() {
        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "inviteFriend").
                        append("sdk_code_line", String.valueOf(321)));
    }

    /**
     * 上报地理位置
     *
     * @param callback 返回数据
     */
    public void reportLBS(final SDKCallBack.UserInfo callback) {
        // No location is read or sent; only the tracking event is recorded.
        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "reportLBS").
                        append("sdk_code_line", String.valueOf(329)));
    }

    /**
     * 设置游戏用户密码
     *
     * @param callback 回掉
     */
    public void setPassword(final SDKCallBack.UserInfo callback) {
        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "setPassword").
                        append("sdk_code_line", String.valueOf(337)));
    }


    /**
     * 游戏接口，上报游戏日志
     */
    public void reportRealLog(String type, Bundle info) {
        // type and info do not reach any request; the tracking event is the method's only effect.
        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "reportRealLog").
                        append("sdk_code_line", String.valueOf(345)));
    }

    /**
     * 举报玩家
     *
     * @param strUid   strUid
     * @param strType  strType
     * @param callback 回调
     */
    public void reportUser(final String strUid, final String strType,
                           final SDKCallBack.UserInfo callback) {
        String extra = "";
        String sign = MD5Util.MD5(String.format("",
                SDKWrapper.getInstance().getUid(), strUid,
                SDKWrapper.getInstance().getClientId(),
                SDKWrapper.getInstance().getAppId(),
                strType));

        // Keys here are lowercase (userid, clientid, gameid), unlike the camelCase keys of the
        // friend requests. act selects api.reportUser, and the reported player's id travels as
        // accused_userid.
        Bundle params = new Bundle();
        params.putString("act", "api.reportUser");
        params.putString("userid", SDKWrapper.getInstance().getUid());
        params.putString("clientid", SDKWrapper.getInstance().getClientId());
        params.putString("gameid", SDKWrapper.getInstance().getAppId());
        params.putString("accused_userid", strUid);
        params.putString("type", strType);
        params.putString("sign", sign);

        // Network exceptions are passed to the callback as CODE_FAIL_NETWORK_ERROR with the
        // exception text (code 1 would read as a successful report).
        Util.sendMsg(extra, params, false, new Util.RequestListener() {

            @Override
            public void onMalformedURLException(MalformedURLException e) {
                callback.callback(SDKCallBack.CODE_FAIL_NETWORK_ERROR, e.toString());
            }

            @Override
            public void onIOException(IOException e) {
                callback.callback(SDKCallBack.CODE_FAIL_NETWORK_ERROR, e.toString());
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e) {
                callback.callback(SDKCallBack.CODE_FAIL_NETWORK_ERROR, e.toString());
            }

            // Missing fields fall back to org.json defaults, retcode 0 and retmsg an empty string,
            // so a reply without retcode is passed on as code 0. For a reply
            // {"retcode":0,"retmsg":"ok"}, the caller gets code 0 and
            // {"result":{"code":0,"info":"ok","reportuserid":strUid}}, matching the result/code
            // shape of the friend replies.
            @Override
            public void onComplete(String extraUrl, String msg) {
                try {
                    JSONObject json = new JSONObject(msg);
                    int retcode = json.optInt("retcode");
                    String retmsg = json.optString("retmsg");

                    JSONObject result = new JSONObject();
                    JSONObject rootJson = new JSONObject();
                    result.put("code", retcode);
                    result.put("info", retmsg);
                    result.put("reportuserid", strUid);
                    rootJson.put("result", result);

                    callback.callback(retcode, rootJson.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }, null);
        // Recorded after sendMsg returns, without reference to the reply.
        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "reportUser").
                        append("sdk_code_line", String.valueOf(400)));
    }

    /**
     * 客服界面
     *
     * @param callback 返回信息
     */
    public void showCSWithParent(SDKCallBack.UserInfo callback) {
        // Records only the tracking event; the callback is not invoked here.
        GASDKMnanger.getGASDK().track("sdk_c_verify"
                , SDKParamsBuilder.newInstance().
                        append("sdk_event_tips", "GameUtil").
                        append("sdk_interface_type", "showCSWithParent").
                        append("sdk_code_line", String.valueOf(408)));
    }

}
