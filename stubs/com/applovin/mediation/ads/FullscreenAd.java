// Stand-in for AppLovin MAX's full-screen ads (an ad service, not served here): loadAd fills the
// unit (onAdLoaded, then isReady is true); showAd answers displayed, revenue, the reward (rewarded
// only) and hidden, and uses the fill up. Callbacks arrive on the main thread, as MAX's do.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

abstract class FullscreenAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private StandInAd loaded;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    void listener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        long started = SystemClock.elapsedRealtime();
        MAIN.post(() -> {
            loaded = new StandInAd(adUnitId, format, SystemClock.elapsedRealtime() - started);
            if (listener != null) listener.onAdLoaded(loaded);
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd(Activity activity) {
        StandInAd ad = loaded;
        loaded = null;
        MAIN.post(() -> {
            MaxAdListener current = listener;
            if (current != null) current.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            if (current instanceof MaxRewardedAdListener) ((MaxRewardedAdListener) current).onUserRewarded(ad, ad);
            if (current != null) current.onAdHidden(ad);
        });
    }

    public void destroy() {
        loaded = null;
        listener = null;
        revenueListener = null;
    }
}
