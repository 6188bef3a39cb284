package com.alritra.gamesdk.util;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.gameutil.GameUtil;

/**
 * The player's pictures: a life picture goes up the same way as a head picture from the device.
 */
public class CUserInfo {
	public interface IUploadHeadOb {
		void onUploadSucc(String content);

		void onUploadFail(int code, String msg);
	}

	public static void uploadLifePic(String filePath, final IUploadHeadOb ob) {
		GameUtil.getIns().upLoadNativeHead(filePath, new SDKCallBack.UserInfo() {
			@Override
			public void callback(int code, String content) {
				if (code == 0) {
					ob.onUploadSucc(content);
				} else {
					ob.onUploadFail(code, content);
				}
			}
		});
	}
}
