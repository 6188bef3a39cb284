/*
 * Converts the game SDK's FacebookShareData objects into Facebook SDK ShareContent models that can
 * be handed to Facebook sharing. One public entry point picks a builder by the runtime subtype of
 * the data: message data becomes link content, image data becomes photo content, video data
 * becomes video content, and media data becomes mixed media content. Each builder reads optional
 * fields through getChannelData with FBShareConstants keys and casts them to the type the Facebook
 * builder expects, so a value stored under a key with a different type fails with
 * ClassCastException. The photo, video preview and media paths all share the single-photo
 * conversion.
 */
package com.alritra.gamecenter.android.third;

import android.net.Uri;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.alritra.gamesdk.event.data.FacebookShareData;

import java.util.List;

public class FbShareParseUtil {

    /**
     * Subtypes are tested in the order written and the first match wins. A null argument matches
     * no branch and reaches the final else, where data.getClass() throws NullPointerException
     * instead of the IllegalArgumentException. Media data with null contents is rejected here,
     * before getMediaContentByTy would iterate over a null list.
     */
    public static <T extends FacebookShareData> ShareContent<?, ?> getChannelContentByTy(T data) {
        if (data instanceof FacebookShareData.FacebookShareMessageContent) {
            return getLinkContentByTy((FacebookShareData.FacebookShareMessageContent) data);
        } else if (data instanceof FacebookShareData.FacebookShareImageContent) {
            return getPhotoContentByTy((FacebookShareData.FacebookShareImageContent) data);
        } else if (data instanceof FacebookShareData.FacebookShareVideoContent) {
            return getVideoContentByTy((FacebookShareData.FacebookShareVideoContent) data);
        } else if (data instanceof FacebookShareData.FacebookShareMediaContent) {
            if (((FacebookShareData.FacebookShareMediaContent) data).getContents() == null) {
                throw new IllegalArgumentException("FacebookShareMediaContent must set contents");
            }
            return getMediaContentByTy((FacebookShareData.FacebookShareMediaContent) data);
        } else {
            throw new IllegalArgumentException(data.getClass() + "is not support for Facebook");
        }
    }

    private static ShareLinkContent getLinkContentByTy(FacebookShareData.FacebookShareMessageContent data) {
        // The message text from getContent becomes the hashtag, not the quote. The quote comes
        // only from the QUOTE channel entry.
        return new ShareLinkContent.Builder()
                .setContentUrl((Uri) data.getChannelData(FacebookShareData.FBShareConstants.LINK_URI))
                .setQuote((String) data.getChannelData(FacebookShareData.FBShareConstants.QUOTE))
                .setShareHashtag(new ShareHashtag.Builder().setHashtag(data.getContent()).build())
                .setPeopleIds((List<String>) data.getChannelData(FacebookShareData.FBShareConstants.PEOPLE_IDS))
                .setRef((String) data.getChannelData(FacebookShareData.FBShareConstants.REF))
                .setPageId((String) data.getChannelData(FacebookShareData.FBShareConstants.PAGE_ID))
                .setPlaceId((String) data.getChannelData(FacebookShareData.FBShareConstants.PLACE_ID))
                .build();
    }

    /**
     * The image's own URI and caption make the first photo. The photo-level fields that follow
     * apply to the whole post.
     */
    private static SharePhotoContent getPhotoContentByTy(FacebookShareData.FacebookShareImageContent data) {
        SharePhoto sharePhoto = getPhotoByTy(data);
        SharePhotoContent.Builder builder = new SharePhotoContent.Builder()
                .addPhoto(sharePhoto)
                .setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag((String) data.getChannelData(FacebookShareData.FBShareConstants.HASH_TAG)).build())
                .setContentUrl((Uri) data.getChannelData(FacebookShareData.FBShareConstants.LINK_URI))
                .setPeopleIds((List<String>) data.getChannelData(FacebookShareData.FBShareConstants.PEOPLE_IDS))
                .setPlaceId((String) data.getChannelData(FacebookShareData.FBShareConstants.PLACE_ID))
                .setPageId((String) data.getChannelData(FacebookShareData.FBShareConstants.PAGE_ID))
                .setRef((String) data.getChannelData(FacebookShareData.FBShareConstants.REF));
        // OTHER_PHOTOS holds image content objects, not SharePhoto instances, so each one goes
        // through getPhotoByTy. They are added after the first photo and keep their list order. A
        // missing list leaves a single-photo post.
        List<FacebookShareData.FacebookShareImageContent> otherPhotos = (List<FacebookShareData.FacebookShareImageContent>) data.getChannelData(FacebookShareData.FBShareConstants.OTHER_PHOTOS);
        if (otherPhotos != null) {
            for (FacebookShareData.FacebookShareImageContent photo : otherPhotos) {
                builder.addPhoto(getPhotoByTy(photo));
            }
        }
        return builder.build();
    }

    /**
     * Returning null on null input lets getVideoContentByTy pass an absent preview photo straight
     * to setPreviewPhoto.
     */
    private static SharePhoto getPhotoByTy(FacebookShareData.FacebookShareImageContent data) {
        if (data == null) {
            return null;
        }

        // The two-argument lookup supplies false as a default for USER_GENERATED. The cast then
        // unboxes the result to a primitive boolean.
        return new SharePhoto.Builder().setImageUrl(data.getImageUri())
                .setCaption((String) data.getChannelData(FacebookShareData.FBShareConstants.CAPTION))
                .setUserGenerated((boolean) data.getChannelData(FacebookShareData.FBShareConstants.USER_GENERATED, false))
                .build();
    }

    private static ShareVideoContent getVideoContentByTy(FacebookShareData.FacebookShareVideoContent data) {
        // The video URI is set as a local URL, so it is treated as a file on the device rather
        // than a web link.
        ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(data.getUri()).build();
        // The preview is stored as an image content object. getPhotoByTy turns it into a
        // SharePhoto with its own caption and user-generated flag, or into null when the entry is
        // absent.
        FacebookShareData.FacebookShareImageContent previewData = (FacebookShareData.FacebookShareImageContent) data.getChannelData(FacebookShareData.FBShareConstants.PREVIEW_PHOTO);

        return new ShareVideoContent.Builder()
                .setVideo(shareVideo)
                .setContentDescription((String) data.getChannelData(FacebookShareData.FBShareConstants.CONTENT_DESCRIPTION))
                .setContentUrl((Uri) data.getChannelData(FacebookShareData.FBShareConstants.LINK_URI))
                .setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag((String) data.getChannelData(FacebookShareData.FBShareConstants.HASH_TAG)).build())
                .setPeopleIds((List<String>) data.getChannelData(FacebookShareData.FBShareConstants.PEOPLE_IDS))
                .setPlaceId((String) data.getChannelData(FacebookShareData.FBShareConstants.PLACE_ID))
                .setPageId((String) data.getChannelData(FacebookShareData.FBShareConstants.PAGE_ID))
                .setRef((String) data.getChannelData(FacebookShareData.FBShareConstants.REF))
                .setContentTitle((String) data.getChannelData(FacebookShareData.FBShareConstants.CONTENT_TITLE))
                .setPreviewPhoto(getPhotoByTy(previewData))
                .build();
    }

    /**
     * Items are added in the order of getContents. Any subtype other than image, video or message
     * is skipped without error, and so is a nested media item.
     */
    private static ShareMediaContent getMediaContentByTy(FacebookShareData.FacebookShareMediaContent data) {
        ShareMediaContent.Builder builder = new ShareMediaContent.Builder();
        for (FacebookShareData content : data.getContents()) {
            if (content instanceof FacebookShareData.FacebookShareImageContent) {
                builder.addMedium(getPhotoByTy((FacebookShareData.FacebookShareImageContent) content));
            } else if (content instanceof FacebookShareData.FacebookShareVideoContent) {
                // A video inside mixed media carries only its local URL. Title, description and
                // preview photo are not read for these items.
                builder.addMedium(new ShareVideo.Builder().setLocalUrl(((FacebookShareData.FacebookShareVideoContent) content).getUri()).build());
            } else if (content instanceof FacebookShareData.FacebookShareMessageContent) {
                // Each message item replaces the hashtag set by an earlier one, so the last
                // message in the list wins.
                String hashTag = ((FacebookShareData.FacebookShareMessageContent) content).getContent();
                builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTag).build());
            }
        }

        // The HASH_TAG channel entry is applied after the loop, so it overrides any hashtag taken
        // from message items. For example, with contents [image, message "#a"] and HASH_TAG "#b",
        // the result has "#b". With no HASH_TAG entry it keeps "#a".
        String hashTag = (String) data.getChannelData(FacebookShareData.FBShareConstants.HASH_TAG);
        if (hashTag != null) {
            //设置 HashTag
            builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTag).build());
        }

        // These post-level fields are read from the media wrapper itself, never from its contained
        // items.
        builder.setPeopleIds((List<String>) data.getChannelData(FacebookShareData.FBShareConstants.PEOPLE_IDS))
                .setPlaceId((String) data.getChannelData(FacebookShareData.FBShareConstants.PLACE_ID))
                .setPageId((String) data.getChannelData(FacebookShareData.FBShareConstants.PAGE_ID))
                .setContentUrl((Uri) data.getChannelData(FacebookShareData.FBShareConstants.LINK_URI))
                .setRef((String) data.getChannelData(FacebookShareData.FBShareConstants.REF));

        return builder.build();
    }
}
