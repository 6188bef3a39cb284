/*
 * Sets out the contract a mediation SDK adapter fulfills: init with an InitConfig, then load,
 * isReady, show and destroy per ad unit and placement, plus consent form, event tracking and
 * debugger hooks. Outcomes come back as plain data holders (AdError, AdInfo, AdRevenueInfo)
 * through the nested callback interfaces. Callers can then react to ads without handling the
 * underlying SDK's own types.
 */
package com.garlelio.sdk.mediation;

import android.app.Activity;
import android.net.Uri;

import java.util.List;
import java.util.Map;

public interface IMediationAdapter {
    class AdError {
        public int code;
        public String message;
        public int mediatedNetworkErrorCode;
        public String mediatedNetworkErrorMessage;

        /**
         * Sets only code and message; the mediated network code stays 0 and its message null
         * unless they are assigned afterwards.
         */
        public AdError(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Holds the same eighteen fields as AdRevenueInfo, from adUnitId through adType, plus the ad
     * size in dp and the reward label and amount, which AdRevenueInfo leaves out.
     */
    class AdInfo {
        public String adUnitId;
        public String format;
        public String creativeId;
        public String adReviewCreativeId;
        public String networkName;
        public String maxPlacement;
        public String networkPlacement;
        public String dspName;
        public String dspId;
        public String eventId;
        public double revenue;
        public String revenuePrecision;
        public String currency;
        public long requestLatencyMillis;
        public int precision;
        public long waterfallLatencyMillis;
        public String waterfallName;
        public String adType;
        public int adWidthDp;
        public int adHeightDp;
        public String rewardLabel;
        public int rewardAmount;
    }

    class AdRevenueInfo {
        public String adUnitId;
        public String format;
        public String creativeId;
        public String adReviewCreativeId;
        public String networkName;
        public String maxPlacement;
        public String networkPlacement;
        public String dspName;
        public String dspId;
        public String eventId;
        public double revenue;
        public String revenuePrecision;
        public String currency;
        public long requestLatencyMillis;
        public int precision;
        public long waterfallLatencyMillis;
        public String waterfallName;
        public String adType;
    }

    /**
     * Defaults select test mode off, verbose logging off, sound on, the UMP flow on, consent
     * granted, do-not-sell off and privacy flags applied; both URIs and the test device list start
     * null.
     */
    class InitConfig {
        public String sdkKey = "";
        public boolean isTest = false;
        public boolean enableVerboseLogging = false;
        public boolean muted = false;
        public boolean enableUmp = true;
        public Uri privacyPolicyUri = null;
        public Uri termsOfServiceUri = null;
        public List<String> testDeviceIds = null;
        public boolean hasUserConsent = true;
        public boolean doNotSell = false;
        public boolean applyPrivacyFlags = true;
    }

    interface InitCallback {
        void onInitialized();
        void onInitFailed(int code, String message);
    }

    interface LoadCallback {
        void onAdLoaded(AdInfo adInfo);
        void onAdLoadFailed(AdError error);
    }

    /**
     * Spans the life of one shown ad, from display or display failure through clicks, hiding,
     * reward and paid revenue.
     */
    interface ShowCallback {
        void onAdDisplayed(AdInfo adInfo);
        void onAdDisplayFailed(AdError error);
        void onAdClicked(AdInfo adInfo);
        void onAdHidden(AdInfo adInfo);
        void onUserRewarded(AdInfo adInfo);
        void onAdRevenuePaid(AdRevenueInfo revenueInfo);
    }

    interface ConsentFormCallback {
        void onConsentFormDismissed(AdError error);
    }

    void init(Activity activity, InitConfig config, InitCallback callback);

    boolean isReady(String adUnitId, String placement);

    /**
     * Load and show both take the placement along with the ad unit and report results only through
     * their callbacks, since neither returns a value.
     */
    void load(String adUnitId, String placement, Activity activity, LoadCallback callback);

    void show(String adUnitId, String placement, Activity activity, ShowCallback callback);

    void destroy(String adUnitId);

    boolean isConsentFormRequired(Activity activity);

    void showConsentForm(Activity activity, ConsentFormCallback callback);

    void trackMaxEvent(String eventName, Map<String, String> parameters);

    void showMediationDebugger(Activity activity);
}
