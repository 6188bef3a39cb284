/*
 * Each method builds one dialog, hands it its listener, makes it non-cancelable, shows it and
 * returns it so the caller can dismiss it later. Methods without an Activity argument use the one
 * SDKWrapper last recorded through init or setCurAct.
 */
package com.alritra.gamesdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.view.AlriTraLoadingDialog;
import com.alritra.gamesdk.dialog.view.AlriTraOneBtnDialog;
import com.alritra.gamesdk.dialog.view.AlriTraPayFailedDialog;
import com.alritra.gamesdk.dialog.view.AlriTraPayTypeDialog;
import com.alritra.gamesdk.event.data.PayEventData;

/**
 * Creates and shows the SDK's dialogs with the SDK's dialog theme; pay dialogs go on the game's
 * current activity.
 */
public class DialogFactory {

	private static int theme(Context context) {
		// Looked up by name in the app's package; it is 0 when the app has no such style, and a
		// Dialog given theme 0 uses the default dialog theme.
		return context.getResources().getIdentifier("sdk_dialog_style", "style", context.getPackageName());
	}

	public static Dialog loading(Context context) {
		AlriTraLoadingDialog dialog = new AlriTraLoadingDialog(context, null, null, true, theme(context));
		// Not cancelable, so the back key and taps outside leave it open until code dismisses it.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static AlriTraOneBtnDialog createOneButtonDialog(Activity act, String content, SDKDialog.One listener) {
		AlriTraOneBtnDialog dialog = new AlriTraOneBtnDialog(act, null, content, null, theme(act));
		dialog.setListener(listener);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static AlriTraOneBtnDialog createOneButtonDialog(String content, SDKDialog.One listener) {
		// getAct is null until SDKWrapper.init or setCurAct has run.
		return createOneButtonDialog(SDKWrapper.getInstance().getAct(), content, listener);
	}

	public static AlriTraPayTypeDialog createPayTypesDialog(PayEventData.PayData payData, SDKDialog.More listener) {
		// The theme is also looked up on this recorded activity.
		Activity act = SDKWrapper.getInstance().getAct();
		AlriTraPayTypeDialog dialog = new AlriTraPayTypeDialog(act, payData, theme(act));
		dialog.setListener(listener);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static AlriTraPayFailedDialog createPayFailDialog(PayEventData.PayData payData, String msg, SDKDialog.Fail listener) {
		Activity act = SDKWrapper.getInstance().getAct();
		AlriTraPayFailedDialog dialog = new AlriTraPayFailedDialog(act, payData, null, msg, true, theme(act));
		dialog.setListener(listener);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
}
