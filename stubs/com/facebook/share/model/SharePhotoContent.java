// Stand-in for Facebook's photo share content (Facebook sharing is not served here).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent<SharePhotoContent, SharePhotoContent.Builder> {
    private SharePhotoContent(Builder builder) {
        super(builder);
    }

    public static final class Builder extends ShareContent.Builder<SharePhotoContent, Builder> {
        private final List<SharePhoto> photos = new ArrayList<>();

        /**
         * Only addPhoto is offered here; Facebook's builder also has addPhotos and setPhotos.
         */
        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) {
                photos.add(photo);
            }
            return set("photos", photos);
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
