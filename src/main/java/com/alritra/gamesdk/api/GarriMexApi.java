package com.alritra.gamesdk.api;

import android.view.View;

import com.alritra.gamecenter.android.thirdSDK.SDKHelp;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamesdk.model.HelpShowParam;

/**
 * The GarriMex help desk as the SDK's dialogs reach it: the SDK registered under
 * AlriTraClientID.garrimex, when it is one that shows help (SDKHelp).
 */
public class GarriMexApi {
	private static final GarriMexApi sIns = new GarriMexApi();
	/** A click handler of the game's own for the help icon; none is handed in here. */
	private View.OnClickListener onClickGarrimexIconInSDK;

	private GarriMexApi() {
	}

	public static GarriMexApi getInstance() {
		return sIns;
	}

	public View.OnClickListener getOnClickGarrimexIconInSDK() {
		return onClickGarrimexIconInSDK;
	}

	private SDKHelp help() {
		Object sdk = ExtendSDKs.get().getSDK(AlriTraClientID.garrimex);
		return sdk instanceof SDKHelp ? (SDKHelp) sdk : null;
	}

	public boolean isSupportAiHelper() {
		return help() != null;
	}

	public void show(HelpShowParam param) {
		SDKHelp help = help();
		if (help != null) {
			help.show(param);
		}
	}
}
