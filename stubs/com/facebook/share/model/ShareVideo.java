// Stand-in for Facebook's share video (Facebook sharing is not served here).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo extends ShareMedia {
    /**
     * Readable only through toString here; Facebook's ShareVideo also has getLocalUrl().
     */
    private final Uri localUrl;

    private ShareVideo(Uri localUrl) {
        this.localUrl = localUrl;
    }

    @Override
    public String toString() {
        return "video " + localUrl;
    }

    public static final class Builder {
        private Uri localUrl;

        public Builder setLocalUrl(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(localUrl);
        }
    }
}
