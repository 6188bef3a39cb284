/*
 * Public-field payloads, each pairing the inputs of one utility request with the callback that
 * receives its answer.
 */
package com.alritra.gamesdk.gameutil.model;

import android.os.Bundle;

import com.alritra.gamesdk.api.SDKCallBack;

/**
 * Payloads of GameUtil's events.
 */
public class GameUtilModel {
	public static class PIC {
		public String headURL;
		public String headPath;
		public SDKCallBack.UserInfo uploadCallBack;
	}

	public static class SERVICE {
		public String url;
		public SDKCallBack.UserInfo callback;
	}

	public static class USERINFO {
		public String platform;
		public String name;
		public String trueName;
		public String address;
		public String idcardno;
		public String phoneNumber;
		public String sex;
		public SDKCallBack.UserInfo callback;
	}

	public static class NETWORK {
		public String url;
		/**
		 * Parameters for the request to url; its answer goes to a login-style callback rather than
		 * a UserInfo one.
		 */
		public Bundle sendParams;
		public SDKCallBack.Login callback;
	}
}
