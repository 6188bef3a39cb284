package com.alritra.gamesdk.exception;

import org.json.JSONObject;

/**
 * The server asks for a captcha before it answers; extraData holds its parameters.
 */
public class YiDunCaptchaError extends Exception {
	private final int code;
	private final JSONObject extraData;

	public YiDunCaptchaError(int code, String msg) {
		this(code, msg, null);
	}

	public YiDunCaptchaError(int code, String msg, JSONObject extraData) {
		super(msg);
		this.code = code;
		this.extraData = extraData;
	}

	public int getCode() {
		return code;
	}

	public JSONObject getExtraData() {
		return extraData;
	}
}
