/*
 * Hook for permission-request results; implementers are kept in PermissionSDKs.
 */
package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.gamesdk.event.data.GameEventData;

/**
 * 权限申请结果
 */
public interface SDKPermission {

    void onRequestPermissionsResult(GameEventData.ActivityPermissonResult data);
}
