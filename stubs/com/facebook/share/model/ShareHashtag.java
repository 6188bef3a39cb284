// Stand-in for Facebook's share hashtag (Facebook sharing is not served here).
package com.facebook.share.model;

public final class ShareHashtag {
    /**
     * Readable only through toString here, unlike Facebook's ShareHashtag, which also has
     * getHashtag().
     */
    private final String hashtag;

    private ShareHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    @Override
    public String toString() {
        return String.valueOf(hashtag);
    }

    public static final class Builder {
        private String hashtag;

        public Builder setHashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(hashtag);
        }
    }
}
