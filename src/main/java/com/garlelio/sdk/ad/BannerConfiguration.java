package com.garlelio.sdk.ad;

/**
 * Banner 行为配置：自适应策略以及 INLINE 高度上限。
 */
public final class BannerConfiguration {

    /** Banner 自适应策略枚举。 */
    public enum AdaptiveType {
        /** 不自适应。 */
        NONE,
        /** Anchored Adaptive（默认）。 */
        ANCHORED,
        /** Inline Adaptive。 */
        INLINE
    }

    /** 自适应策略。 */
    public final AdaptiveType adaptiveType;

    /** INLINE 高度上限（dp）。 */
    public final int inlineMaximumHeightDp;

    /**
     * @param adaptiveType         自适应策略；为 {@code null} 时按 {@link AdaptiveType#ANCHORED}。
     * @param inlineMaximumHeightDp INLINE 高度上限（dp）；为负数时按 0 处理。
     */
    public BannerConfiguration(AdaptiveType adaptiveType, int inlineMaximumHeightDp) {
        this.adaptiveType = adaptiveType == null ? AdaptiveType.ANCHORED : adaptiveType;
        // Negative heights clamp to 0, so -5 becomes 0; 0 is also the default for the no-argument
        // constructor.
        this.inlineMaximumHeightDp = Math.max(0, inlineMaximumHeightDp);
    }

    /** 默认配置：ANCHORED，高度上限 0。 */
    public BannerConfiguration() {
        this(AdaptiveType.ANCHORED, 0);
    }
}
