/*
 * Copies two optional login tracking fields from a login's extras map into an analytics
 * ParamsBuilder. Each field is added only when it is non-empty, and the same builder is returned
 * so calls can chain. The Login overloads only pick out the extras, with a null login or null
 * extras giving null, and hand on to the String or map overloads.
 */
package com.alritra.gamesdk.util;

import android.text.TextUtils;

import com.alritra.gamesdk.event.data.LoginEventData;
import com.calrivik.log.builder.ParamsBuilder;

import java.util.HashMap;

/**
 * Adds the login's own tracking fields, carried in its extras, to an analytics event.
 */
public class GAUtil {
	private static final String INTERNAL_CHANNEL_NAME = "sdk_internal_channel_name";
	private static final String LOGIN_USER_NAME_TYPE = "sdk_login_user_name_type";

	public static ParamsBuilder appendInternalChannelName(LoginEventData.Login login, ParamsBuilder builder) {
		return appendInternalChannelName(login == null || login.extras == null ? null
				: login.extras.get(INTERNAL_CHANNEL_NAME), builder);
	}

	public static ParamsBuilder appendInternalChannelName(String channelName, ParamsBuilder builder) {
		// A null or empty name adds nothing, so no blank key reaches the event.
		if (!TextUtils.isEmpty(channelName)) {
			builder.append(INTERNAL_CHANNEL_NAME, channelName);
		}
		return builder;
	}

	public static ParamsBuilder appendLoginUserNameType(ParamsBuilder builder, LoginEventData.Login login) {
		return appendLoginUserNameType(builder, login == null ? null : login.extras);
	}

	public static ParamsBuilder appendLoginUserNameType(ParamsBuilder builder, HashMap<String, String> extras) {
		if (extras != null && !TextUtils.isEmpty(extras.get(LOGIN_USER_NAME_TYPE))) {
			builder.append(LOGIN_USER_NAME_TYPE, extras.get(LOGIN_USER_NAME_TYPE));
		}
		return builder;
	}
}
