package com.alritra.gamesdk.android;

import com.alritra.gamesdk.login.model.SnsInfo;

/**
 * Set while the game asks for a channel account instead of a login (SDKAPI.getSnsInfo): the
 * channel's account, or its failure, goes here and the login stops.
 */
public interface SnsCallbackHook {
    void getSnsInfoSuccess(SnsInfo snsInfo);

    void getSnsInfoFailed(int code, String msg);
}
