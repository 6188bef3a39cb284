// Stand-in for Facebook's mixed photo and video share content (Facebook sharing is not served
// here).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class ShareMediaContent extends ShareContent<ShareMediaContent, ShareMediaContent.Builder> {
    private ShareMediaContent(Builder builder) {
        super(builder);
    }

    public static final class Builder extends ShareContent.Builder<ShareMediaContent, Builder> {
        private final List<ShareMedia> media = new ArrayList<>();

        /**
         * Takes any ShareMedia; Facebook's SDK throws unless it is SharePhoto or ShareVideo.
         */
        public Builder addMedium(ShareMedia medium) {
            if (medium != null) {
                media.add(medium);
            }
            return set("media", media);
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(this);
        }
    }
}
