/*
 * Declares the optional banner side of a mediation adapter. createBanner takes a config, a
 * placement and a callback, and returns a handle. Through that handle the caller loads, refreshes,
 * recolors and destroys the banner, and reads its view and size. Load, click, expand, collapse and
 * revenue events come back through the callback rather than as return values.
 */
package com.garlelio.sdk.mediation;

import android.content.Context;
import android.view.View;

/**
 * Banner capability contract that mediation adapters can opt into.
 */
public interface IBannerMediationAdapter {
    int ADAPTIVE_NONE = 0;
    int ADAPTIVE_ANCHORED = 1;
    int ADAPTIVE_INLINE = 2;

    final class BannerViewInfo {
        public final View view;
        public final int widthDp;
        public final int heightDp;

        /**
         * Clamps both sizes to at least 1, so a width of 0 or -5 becomes 1 while 320 stays 320;
         * the view is stored as given.
         */
        public BannerViewInfo(View view, int widthDp, int heightDp) {
            this.view = view;
            this.widthDp = Math.max(1, widthDp);
            this.heightDp = Math.max(1, heightDp);
        }
    }

    /**
     * Starts with the anchored adaptive type and auto refresh on; the width, inline maximum
     * height, background color and refresh interval start at 0 until the caller sets them.
     */
    final class BannerConfig {
        public int adaptiveType = ADAPTIVE_ANCHORED;
        public int widthDp;
        public int inlineMaximumHeightDp;
        public int backgroundColor;
        public int refreshIntervalSeconds;
        public boolean autoRefresh = true;
    }

    interface BannerCallback {
        void onAdRequestStarted(String adUnitId);
        void onAdLoaded(IMediationAdapter.AdInfo info);
        void onAdLoadFailed(IMediationAdapter.AdError error);
        void onAdDisplayFailed(IMediationAdapter.AdError error);
        void onAdClicked(IMediationAdapter.AdInfo info);
        void onAdExpanded(IMediationAdapter.AdInfo info);
        void onAdCollapsed(IMediationAdapter.AdInfo info);
        void onAdRevenuePaid(IMediationAdapter.AdRevenueInfo revenueInfo);
    }

    interface BannerHandle {
        void load(String adUnitId);
        void destroy();
        void startAutoRefresh();
        void stopAutoRefresh();
        void setBackgroundColor(int color);
        BannerViewInfo getViewInfo();
    }

    BannerHandle createBanner(String adHubUnitId,
            Context context,
            BannerConfig config,
            String placement,
            BannerCallback callback);
}
