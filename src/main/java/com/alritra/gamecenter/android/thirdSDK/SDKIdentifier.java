/*
 * Identity an SDK reports: its id, real version and business version.
 */
package com.alritra.gamecenter.android.thirdSDK;

/**
 * SDK识别信息，由 SDKIdentifierSDKs 汇总上报
 */
public interface SDKIdentifier {

    String getSdkID();

    String getSdkRealVersion();

    int getSdkBusinessVersion();
}
