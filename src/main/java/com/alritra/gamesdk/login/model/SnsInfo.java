package com.alritra.gamesdk.login.model;

import android.os.Bundle;

import java.util.HashMap;

/**
 * A channel account (Google, Facebook...) as the SDK server knows it: the login type, the sns id
 * ("google:123"), ids sent as they are (snsToken, sdkName, sdk_login_track_id...) and the
 * channel's extra fields.
 */
public class SnsInfo {
    public String type;
    public String indentity;
    public HashMap<String, String> ids;
    public Bundle extras;
}
