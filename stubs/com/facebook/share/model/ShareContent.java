// Stand-in for Facebook's share content model (Facebook sharing is not served here): the fields
// every kind of share has; its text form lists the fields that are set, for the share record.
package com.facebook.share.model;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ShareContent<P extends ShareContent<P, E>, E extends ShareContent.Builder<P, E>> {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    protected ShareContent(Builder<P, E> builder) {
        fields.putAll(builder.fields);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + fields;
    }

    public abstract static class Builder<P extends ShareContent<P, E>, E extends Builder<P, E>> {
        final Map<String, Object> fields = new LinkedHashMap<>();

        /** Keeps a field that is set; a null leaves it out. */
        @SuppressWarnings("unchecked")
        E set(String name, Object value) {
            if (value != null) {
                fields.put(name, value);
            }
            return (E) this;
        }

        public E setContentUrl(Uri contentUrl) {
            return set("contentUrl", contentUrl);
        }

        public E setPeopleIds(List<String> peopleIds) {
            return set("peopleIds", peopleIds);
        }

        public E setPlaceId(String placeId) {
            return set("placeId", placeId);
        }

        public E setPageId(String pageId) {
            return set("pageId", pageId);
        }

        public E setRef(String ref) {
            return set("ref", ref);
        }

        public E setShareHashtag(ShareHashtag shareHashtag) {
            return set("hashtag", shareHashtag);
        }
    }
}
