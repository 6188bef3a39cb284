// Stand-in for AppLovin MAX's banner view (an ad service, not served here): an empty view on the
// SDK's context; loadAd answers request started and loaded on the main thread.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRequestListener requestListener;
    private String placement;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, MaxAdViewConfiguration configuration) {
        super(AppLovinSdk.applicationContext());
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        // A stand-in banner earns nothing, so no revenue is ever reported.
    }

    public void setRequestListener(MaxAdRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    /**
     * No creative is ever put into the view and placement, extra parameters and auto-refresh have
     * no effect, whereas MAX fills the view and refreshes it while auto-refresh is on.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (requestListener != null) requestListener.onAdRequestStarted(adUnitId);
            if (listener != null) listener.onAdLoaded(new StandInAd(adUnitId, MaxAdFormat.BANNER, 0));
        });
    }

    public void destroy() {
        listener = null;
        requestListener = null;
    }

    public MaxAdFormat getAdFormat() {
        return MaxAdFormat.BANNER;
    }
}
