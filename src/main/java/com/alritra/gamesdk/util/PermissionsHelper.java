/*
 * Checks runtime permissions and, when some are missing, chooses between the system request dialog
 * and a blocking dialog that sends the user to this app's settings page.
 * checkAndRequestPermissions makes the choice from the static isFirstEnter flag, the platform's
 * rationale answers and an optional tips text; request results come back to the Activity under the
 * given request code. The context must be an Activity whenever a permission is missing.
 */
package com.alritra.gamesdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.safedk.android.utils.Logger;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.compat.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHelper {
	public static final int REQUEST_CODE_PERMISSIONS = 98;
	/**
	 * Process-wide and never reset here: only the first call that finds a denied permission skips
	 * the rationale check.
	 */
	public static boolean isFirstEnter = true;

	// === 检查权限是否已授权 ===
	public static boolean checkPermissions(Context context, String[] permissions) {
		// An empty array gives true; the loop stops at the first permission not granted.
		for (String permission : permissions) {
			int permissionCheck = ActivityCompat.checkSelfPermission(context, permission);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	// === 检查并请求权限 ===
	public static boolean checkAndRequestPermissions(Context context, String[] permissions,
	String tips,int requestCode) {
		SDKLog.i("---checkAndRequestPermissions--");
		String[] deniedPermissions = getDeniedPermissions(context, permissions);
		SDKLog.i("deniedPermissions:"+deniedPermissions.length);
		if (deniedPermissions.length > 0) {
			// 第一次进入游戏时，直接弹系统标准权限
			if (isFirstEnter) {
				// Cleared before requesting, so later calls go on to the rationale check. The
				// whole permissions array is requested, not only the denied ones.
				isFirstEnter = false;
				((Activity)context).requestPermissions(permissions, requestCode);
				return false;
			}
			//shouldShowRequestPermissionRationale就是判断一个权限应用是否被拒绝过（第一次进入app时时候会调用该方法，此时返回false，点击拒绝不再询问之后，也会返回false）
			else if (shouldShowRequestPermissionRationale(context, deniedPermissions)) {
				((Activity)context).requestPermissions(permissions, requestCode);
				return false;
			}else if (!TextUtils.isEmpty(tips)) {
				showTipsDialog(context, tips);
			}
			// Every missing-permission path returns false, including when nothing is shown.
			return false;
		}
		return true;
	}

	/**
	 * True only when every denied permission wants a rationale; the first false answer ends the
	 * loop.
	 */
	private static boolean shouldShowRequestPermissionRationale(Context context, String... deniedPermissions) {
		for (String permission: deniedPermissions) {
			boolean rationale = ((Activity)context).shouldShowRequestPermissionRationale(permission);
			SDKLog.i("rationale"+rationale+"permission:"+permission);
			if (!rationale) {
				return false;
			}
		}
		return true;
	}

	// === 弹窗引导 ===
	public static void showTipsDialog(final Context context,String tipsText) {
		// Back presses and outside taps do not close it: cancel ends the whole process with
		// System.exit(0), and confirm opens this app's details page in Settings.
		new AlertDialog.Builder(context)
				.setTitle("")
				.setMessage(tipsText)
				.setNegativeButton(ThirdSDKManager.getString("ty_sdk_cancel"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				})
				.setPositiveButton(ThirdSDKManager.getString("ty_sdk_confirm"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startAppSettings(context);
					}
				})
				.setCancelable(false)
				.show();
	}

	// 启动应用设置页
	private static void startAppSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package: URI picks this app's own details page.
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		safeStartActivity(context, intent);
	}

	// 获取未授权的权限列表
	private static String[] getDeniedPermissions(Context context, String[] permissions) {
		// Keeps input order; an empty result means every permission is granted.
		List<String> deniedPermissions = new ArrayList<>();
		for (String permission : permissions) {
			if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
				if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
					deniedPermissions.add(permission);
				}
			} else {
				if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
					deniedPermissions.add(permission);
				}
			}
		}
		return deniedPermissions.toArray(new String[deniedPermissions.size()]);
	}

	public static void safeStartActivity(Context context, Intent intent) {

		// The fixed log line is written before the null check, so it appears even when no activity
		// is started.
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}
}
