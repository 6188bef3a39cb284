package com.alritra.gamesdk.android;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.login.model.SnsInfo;

/**
 * Hands the channel account of one getSnsInfo call to the game's callback: code 0 with the
 * SnsInfo, or the failure's code and message with none.
 */
public class GetSnsInfoImp implements SnsCallbackHook {
    private final String loginType;
    private final SDKCallBack<SnsInfo> back;

    public GetSnsInfoImp(String loginType, SDKCallBack<SnsInfo> back) {
        this.loginType = loginType;
        this.back = back;
    }

    @Override
    public void getSnsInfoSuccess(SnsInfo snsInfo) {
        if (snsInfo.type == null) {
            snsInfo.type = loginType;
        }
        back.call(SDKCallBack.CODE_SUCCESS, snsInfo, "");
    }

    @Override
    public void getSnsInfoFailed(int code, String msg) {
        back.call(code, null, msg);
    }
}
