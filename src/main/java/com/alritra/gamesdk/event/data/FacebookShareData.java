/*
 * Describes one share request and reports its outcome. The base class holds string business
 * extras, a map of typed channel extras, the current Activity, a track id and a
 * ShareResultCallback. Nested subclasses add the payload: an image or video Uri, a text message,
 * or a media list that a Builder assembles from non-media items. Channel extras are stored under
 * each Key's name, so Key<T> gives typed get and set over one untyped map, and FBShareConstants
 * lists the predefined keys. A failure reaches the callback with one of the four ERROR_CODE
 * strings.
 */
package com.alritra.gamesdk.event.data;

import android.app.Activity;
import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FacebookShareData {

    /**
     * 未知异常
     */
    public static final String ERROR_CODE_UNKNOWN_ERROR = "1000";
    /**
     * 错误参数
     */
    public static final String ERROR_CODE_ILLEGAL_PARAMETER = "1001";
    /**
     * 用户取消
     */
    public static final String ERROR_CODE_CHANNEL_CANCEL = "1002";

    /**
     * 渠道错误
     */
    public static final String ERROR_CODE_CHANNEL_ERROR = "1003";

    /**
     * String-only extras; a repeated key replaces the earlier value.
     */
    protected Map<String, String> extraForBiz = new HashMap<>();

    /**
     * 允许透传任意类型数据在调用
     */
    protected Map<String, Object> extraForChannel = new HashMap<>();
    /**
     * 用于传递当前Activity对象
     */
    protected Activity mActivity;
    private String trackID;

    protected FacebookShareData.ShareResultCallback shareResultCallback;

    public void addBizData(String key, String value) {
        extraForBiz.put(key, value);
    }

    /**
     * HashMap.putAll throws NullPointerException if extra is null.
     */
    public void addBizData(Map<String, String> extra) {
        extraForBiz.putAll(extra);
    }

    /**
     * Returns the live map, not a copy, so changes the caller makes show up in this object.
     */
    public Map<String, String> getBizData() {
        return extraForBiz;
    }

    public String getBizData(String key) {
        return extraForBiz.get(key);
    }

    /**
     * 允许透传任意类型数据在调用
     */
    public <T> FacebookShareData setChannelData(Key<T> key, T value) {
        // Stored under key.getName() only, so two Keys with the same name but different classes
        // share one slot and the last write wins.
        extraForChannel.put(key.getName(), value);
        return this;
    }

    public <T> T getChannelData(Key<T> key) {
        // The cast is unchecked and the Key's class is never compared, so a value of the wrong
        // type fails with ClassCastException only where the caller uses it as T.
        return (T) extraForChannel.get(key.getName());
    }

    /**
     * Also returns defaultValue when null was stored under the key, because a stored null and a
     * missing key look the same here.
     */
    public <T> T getChannelData(Key<T> key, T defaultValue) {
        Object object = extraForChannel.get(key.getName());
        if (object == null) {
            return defaultValue;
        }
        return (T) object;
    }

    public String getTrackID() {
        return trackID;
    }

    public void setTrackID(String trackID) {
        this.trackID = trackID;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity tyShareActivityProvider) {
        this.mActivity = tyShareActivityProvider;
    }


    public FacebookShareData.ShareResultCallback getResultCallback() {
        return shareResultCallback;
    }

    public void setShareResultCallback(FacebookShareData.ShareResultCallback shareResultCallback) {
        this.shareResultCallback = shareResultCallback;
    }

    /**
     * Typed handle for a channel extra. Equality and hash use the name alone, so Keys with equal
     * names are equal whatever class they carry.
     */
    public final static class Key<T> {
        private final String name;
        private final Class<T> clazz;

        public Key(String name, Class<T> clazz) {
            this.name = name;
            this.clazz = clazz;
        }

        public String getName() {
            return name;
        }

        public Class<T> getClazz() {
            return clazz;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Key<?> key = (Key<?>) o;
            return Objects.equals(name, key.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name);
        }
    }

    /**
     * Called with the same FacebookShareData that was shared, so the handler can read its track id
     * and extras.
     */
    public interface ShareResultCallback {

        /**
         * 分享功能成功回调
         */
        void onShareSuccess(FacebookShareData shareData);

        /**
         * 分享功能失败回调
         *
         * @param code 错误编号
         *             {@link FacebookShareData#ERROR_CODE_UNKNOWN_ERROR}
         *             {@link FacebookShareData#ERROR_CODE_CHANNEL_CANCEL}
         *             {@link FacebookShareData#ERROR_CODE_ILLEGAL_PARAMETER}
         *             {@link FacebookShareData#ERROR_CODE_CHANNEL_ERROR}
         * @param msg  错误消息
         */
        void onShareFail(FacebookShareData shareData, String code, String msg);
    }


    public static class FacebookShareImageContent extends FacebookShareData {

        private final Uri bitmapUri;

        public FacebookShareImageContent(Uri bitmapUri) {
            this.bitmapUri = bitmapUri;
        }

        public Uri getImageUri() {
            return bitmapUri;
        }
    }

    public static class FacebookShareVideoContent extends FacebookShareData {

        private final Uri videoUri;

        public FacebookShareVideoContent(Uri uri) {
            this.videoUri = uri;
        }

        public Uri getUri() {
            return videoUri;
        }
    }

    public static class FacebookShareMediaContent extends FacebookShareData {

        private final List<FacebookShareData> shareEntities;

        /**
         * Keeps the given list itself, without copying it.
         */
        public FacebookShareMediaContent(List<FacebookShareData> shareEntities) {
            this.shareEntities = shareEntities;
        }

        public List<FacebookShareData> getContents() {
            return shareEntities;
        }

        public static class Builder {

            /**
             * build hands this same list to the content, so items added after build also show up
             * in content built earlier.
             */
            private final List<FacebookShareData> tyShareBaseContents = new LinkedList<>();

            public Builder addShareContent(FacebookShareData shareData) {
                // Rejects nesting one media content inside another by throwing Error rather than
                // an Exception. A null item passes this check and is added.
                if (shareData instanceof FacebookShareMediaContent) {
                    throw new Error("can't add TyShareMediaContent to TyShareMediaContent");
                }
                tyShareBaseContents.add(shareData);
                return this;
            }

            public FacebookShareMediaContent build() {
                return new FacebookShareMediaContent(tyShareBaseContents);
            }
        }
    }

    public static class FacebookShareMessageContent extends FacebookShareData {
        private final String content;

        public FacebookShareMessageContent(String s) {
            this.content = s;
        }

        public String getContent() {
            return this.content;
        }
    }

    public interface FBShareConstants {
        Key<String> REF = new Key<>("ref", String.class);
        Key<String> PAGE_ID = new Key<>("pageid", String.class);
        Key<String> PLACE_ID = new Key<>("placeid", String.class);
        Key<String> HASH_TAG = new Key<>("hashtag", String.class);
        @Deprecated
        Key<List<String>> PEOPLE_IDS = new Key("people_ids", List.class);
        Key<Uri> LINK_URI = new Key<>("link_uri", Uri.class);
        Key<String> QUOTE = new Key<>("quote", String.class);
        Key<String> CAPTION = new Key<>("caption", String.class);
        Key<Boolean> USER_GENERATED = new Key<>("user_generated", Boolean.class);

        /**
         * Raw Key as well; nothing checks that the list really holds FacebookShareImageContent
         * items.
         */
        Key<List<FacebookShareData.FacebookShareImageContent>> OTHER_PHOTOS = new Key("other_photos", List.class);
        Key<FacebookShareData.FacebookShareImageContent> PREVIEW_PHOTO = new Key<>("preview_photo", FacebookShareImageContent.class);

        Key<String> CONTENT_DESCRIPTION = new Key<>("content_description", String.class);
        Key<String> CONTENT_TITLE = new Key<>("content_title", String.class);
    }
}
