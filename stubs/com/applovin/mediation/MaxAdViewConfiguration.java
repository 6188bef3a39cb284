// Stand-in for AppLovin MAX's ad view configuration (an ad service, not served here).
package com.applovin.mediation;

public class MaxAdViewConfiguration {
    public enum AdaptiveType { NONE, ANCHORED, INLINE }

    final AdaptiveType adaptiveType;
    final int adaptiveWidth;
    final int inlineMaximumHeight;

    private MaxAdViewConfiguration(Builder builder) {
        adaptiveType = builder.adaptiveType;
        adaptiveWidth = builder.adaptiveWidth;
        inlineMaximumHeight = builder.inlineMaximumHeight;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private AdaptiveType adaptiveType = AdaptiveType.ANCHORED;
        private int adaptiveWidth;
        private int inlineMaximumHeight;

        public Builder setAdaptiveType(AdaptiveType adaptiveType) {
            this.adaptiveType = adaptiveType;
            return this;
        }

        public Builder setAdaptiveWidth(int widthDp) {
            adaptiveWidth = widthDp;
            return this;
        }

        public Builder setInlineMaximumHeight(int heightDp) {
            inlineMaximumHeight = heightDp;
            return this;
        }

        public MaxAdViewConfiguration build() {
            return new MaxAdViewConfiguration(this);
        }
    }
}
