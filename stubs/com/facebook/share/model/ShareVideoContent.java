// Stand-in for Facebook's video share content (Facebook sharing is not served here).
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent<ShareVideoContent, ShareVideoContent.Builder> {
    private ShareVideoContent(Builder builder) {
        super(builder);
    }

    public static final class Builder extends ShareContent.Builder<ShareVideoContent, Builder> {
        public Builder setVideo(ShareVideo video) {
            return set("video", video);
        }

        public Builder setContentDescription(String description) {
            return set("description", description);
        }

        public Builder setContentTitle(String title) {
            return set("title", title);
        }

        public Builder setPreviewPhoto(SharePhoto previewPhoto) {
            return set("previewPhoto", previewPhoto);
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
