package com.alritra.component.listener;

/**
 * Answers of DeviceInfo.getDeviceId: the device id, the Google advertising id and the OAID.
 */
public interface UniqueIdListener {
	void onDeviceId(String deviceId);

	void onGAID(boolean success, String gaid);

	void onOAIDAvalid(boolean success, String oaid, String gaid, String serverDeviceInfo);
}
