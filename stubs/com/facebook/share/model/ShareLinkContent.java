// Stand-in for Facebook's link share content (Facebook sharing is not served here).
package com.facebook.share.model;

public final class ShareLinkContent extends ShareContent<ShareLinkContent, ShareLinkContent.Builder> {
    private ShareLinkContent(Builder builder) {
        super(builder);
    }

    public static final class Builder extends ShareContent.Builder<ShareLinkContent, Builder> {
        public Builder setQuote(String quote) {
            return set("quote", quote);
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
