/*
 * Checks a permission for this process by passing its own pid and uid to Context.checkPermission.
 */
package com.alritra.gamesdk.compat;

import android.content.Context;
import android.os.Process;

public class ActivityCompat {
	/** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
