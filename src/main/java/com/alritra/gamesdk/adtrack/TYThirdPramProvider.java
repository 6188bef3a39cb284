package com.alritra.gamesdk.adtrack;

import com.alritra.gamesdk.api.SDKCallBack;

/**
 * A third-party SDK whose ids TYTracking waits for before it reports.
 */
public interface TYThirdPramProvider {
	boolean isGetThirdPramCompleted();

	void waitThirdPram(SDKCallBack<Boolean> callBack);
}
