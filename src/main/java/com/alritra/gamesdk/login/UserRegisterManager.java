/*
 * Tells a listener when a login belongs to a newly created account, by combining two sources: the
 * REGISTER_SUCCESS_DATA event on EventBus and the login callback from SDKCallBacks. Each public
 * method subscribes one handler to each source, and the handlers talk through static fields (the
 * two track strings, or the saved register token). parseLoginType derives the reported login type
 * from the result object in both paths. The handlers live in static state, so they only act on
 * events that arrive after the subscribe call.
 */
package com.alritra.gamesdk.login;

import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

public class UserRegisterManager {
    /**
     * Token from the last register event with createUser "true" or isCreate "1"; a matching login
     * consumes it and clears it.
     */
    private static String mRegisterToken = "";
    /**
     * Track of the most recent register event; together with listenerTrack it stops both paths
     * reporting the isCreate case for the same track.
     */
    private static String registerTrack = "";
    private static String listenerTrack = "";
    /**
     * Tracks are compared both ways, so whichever path sees a track second skips the isCreate
     * case. Example: register with track T first notifies and stores T; a login with T then finds
     * registerTrack equal and stays silent.
     */
    public static void checkUserIsRegister(final userRegisterListener Listener) {
        EventBus.subscribe("REGISTER_SUCCESS_DATA", new EventHandler() {
            @Override
            public void call(Object o) {
                if(o instanceof JSONObject){
                    SDKLog.i("checkUserIsRegister received REGISTER_SUCCESS_DATA");
                    try {
                        JSONObject result=((JSONObject)o).optJSONObject("result");
                        registerTrack= ((JSONObject)o).optString("track");
                        if(result!=null){
                            String loginType =parseLoginType(result);
                            // Separate from the isCreate check below, so a result with createUser
                            // "true" and isCreate "1" can notify twice from this handler.
                            if ("true".equals(result.optString("createUser"))){
                                Listener.call(true,loginType);
                            }

                            // Both tracks start empty and optString returns an empty string when
                            // the key is absent, so results without a track never pass this test.
                            if ("1".equals(result.optString("isCreate"))&&!registerTrack.equals(listenerTrack)){
                                Listener.call(true,loginType);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login() {
            @Override
            public void callback(int code, String data) {
                SDKLog.d("checkUserIsRegister received addLoginListener msg");
                // Only successful logins (code 0) are examined.
                if(code == 0){
                    try{

                        JSONObject jsonObject=new JSONObject(data);
                        JSONObject result=jsonObject.optJSONObject("result");
                        listenerTrack=jsonObject.optString("track");
                        if(result!=null){
                            String loginType=parseLoginType(result);
                            if ("1".equals(result.optString("isCreate"))&&!registerTrack.equals(listenerTrack)){
                                Listener.call(true,loginType);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    public interface userRegisterListener{
        void call(Boolean isRegister,String loginType);
    }

    public interface RegisterListener{
        void call(String userId,String loginType);
    }


    /**
     * Precedence: the part of snsId before the first colon, then role_user_type, replaced by
     * userType when it is "channel", then loginChannelTypeC if still empty. Example: snsId
     * "abc:123" gives "abc"; snsId ":x" gives an empty prefix, so role_user_type is used.
     */
    private static String parseLoginType(JSONObject result) {
        String snsType = "";
        String snsId = result.optString("snsId");
        String role_user_type = result.optString("role_user_type");
        String loginChannelTypeC = result.optString("loginChannelTypeC");
        if (!TextUtils.isEmpty(snsId)) {
            String[] splitUID = snsId.split(":");
            // A snsId made only of colons splits into an empty array, hence this length check.
            if (splitUID.length > 0) {
                snsType = splitUID[0];
            }
        }

        //snsId的前缀优先作为登录类型
        if (!TextUtils.isEmpty(snsType)) {
            role_user_type = snsType;
        }

        if ("channel".equals(role_user_type)) {
            String userType = result.optString("userType");
            if (!TextUtils.isEmpty(userType)) {
                role_user_type = userType;
            }
        }

        if (TextUtils.isEmpty(role_user_type)) {
            role_user_type =loginChannelTypeC;
        }

        return role_user_type;
    }
    /**
     * Unlike checkUserIsRegister this reports the userId, and matches register to login by token
     * instead of track.
     */
    public static void checkUserIsRegisterAfterLogin(final RegisterListener Listener) {
        EventBus.subscribe("REGISTER_SUCCESS_DATA", new EventHandler() {
            @Override
            public void call(Object o) {
                if(o instanceof JSONObject){
                    SDKLog.i("checkUserIsRegister received REGISTER_SUCCESS_DATA o:"+o );
                    try {
                        JSONObject result=((JSONObject)o).optJSONObject("result");
                        if(result!=null){
                            // The later assignment wins, but both read the same token field, so
                            // the result is the same.
                            if ("true".equals(result.optString("createUser")))
                                mRegisterToken=result.optString("token");

                            if ("1".equals(result.optString("isCreate")))
                                mRegisterToken=result.optString("token");


                            SDKLog.d(" mRegisterToken set:"+!TextUtils.isEmpty(mRegisterToken));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login() {
            @Override
            public void callback(int code, String data) {
                SDKLog.d(" checkUserIsRegister received addLoginListener msg");
                if(code == 0){
                    try{

                        JSONObject jsonObject=new JSONObject(data);
                        JSONObject result=jsonObject.optJSONObject("result");
                        if(result!=null){
                            String token=result.optString("token");
                            String loginType =parseLoginType(result);
                            String isCreate =result.optString("isCreate");

                            SDKLog.d(" mRegisterToken matches token:"+token.equals(mRegisterToken));
                            // isCreate "1" notifies at once and leaves mRegisterToken as it is;
                            // otherwise the login token must match the saved non-empty one, which
                            // is then cleared so it fires once.
                            if ("1".equals(isCreate)){
                                Listener.call(result.optString("userId"), loginType);
                            }else if (token.equals(mRegisterToken)&&!TextUtils.isEmpty(token)){
                                mRegisterToken="";
                                Listener.call(result.optString("userId"), loginType);
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });
    }


}
