package com.alritra.gamesdk.exception;

import org.json.JSONObject;

/**
 * The server asks for a live-face check before it answers; extraData holds its parameters.
 */
public class YiDunDetectError extends Exception {
	private final int code;
	private final JSONObject extraData;

	public YiDunDetectError(int code, String msg) {
		this(code, msg, null);
	}

	public YiDunDetectError(int code, String msg, JSONObject extraData) {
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
