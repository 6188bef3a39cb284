/*
 * Turns a banner refresh config into an auto-refresh flag and an effective interval in seconds,
 * flagging unrecognized modes and out-of-range intervals.
 */
package com.garlelio.sdk.ad;

import com.garlelio.sdk.strategy.model.StrategyPackage;

import java.util.Locale;

/**
 * 策略包中 Banner 自动刷新配置的归一化模型。
 *
 * <p>mode 缺省或无法识别时按 {@code auto}。该类只做 mode 归一化、区间合法性判定与
 * 最终生效刷新秒数计算。
 */
final class BannerRefreshPolicy {

    /**
     * Both bounds are inclusive: 10 and 120 are accepted, 9 and 121 are not.
     */
    static final int MIN_INTERVAL_SECONDS = 10;
    static final int MAX_INTERVAL_SECONDS = 120;

    final boolean autoRefresh;
    final int refreshIntervalSeconds;
    final boolean unknownMode;
    final boolean invalidInterval;

    private BannerRefreshPolicy(
            boolean autoRefresh,
            int refreshIntervalSeconds,
            boolean unknownMode,
            boolean invalidInterval) {
        this.autoRefresh = autoRefresh;
        this.refreshIntervalSeconds = refreshIntervalSeconds;
        this.unknownMode = unknownMode;
        this.invalidInterval = invalidInterval;
    }

    static BannerRefreshPolicy from(StrategyPackage.BannerRefreshConfig config) {
        // A null config or mode reads as "auto"; " Manual " becomes "manual" after trimming and
        // lower-casing.
        String mode = config == null || config.mode == null
                ? "auto"
                : config.mode.trim().toLowerCase(Locale.US);
        boolean autoModeRequested = "auto".equals(mode);
        boolean manualModeRequested = "manual".equals(mode);
        boolean unknownMode =
                !autoModeRequested && !manualModeRequested;

        // An unrecognized mode still enables auto refresh, and unknownMode records the fallback.
        boolean autoRefresh = autoModeRequested || unknownMode;
        int interval = config != null ? config.interval : 0;
        // An interval of 0 is never invalid. Auto with 5 is invalid and gives 0, auto with 30
        // gives 30, and manual with 5 is not flagged and gives 0.
        boolean invalidInterval = autoRefresh
                && interval != 0
                && (interval < MIN_INTERVAL_SECONDS
                || interval > MAX_INTERVAL_SECONDS);
        int effectiveInterval = autoRefresh && !invalidInterval ? interval : 0;

        return new BannerRefreshPolicy(
                autoRefresh,
                effectiveInterval,
                unknownMode,
                invalidInterval);
    }
}
