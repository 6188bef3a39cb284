/*
 * Plain data holders for an Android share: the base class carries the target package name and MIME
 * type, and each nested subclass adds a payload of text, one image or video Uri, or text with a
 * list of Uris.
 */
package com.alritra.gamesdk.event.data;

import android.net.Uri;

import java.util.List;

public class AndroidShareData {
    public String packageName;
    public String mimeType;

    public static class TextShareData extends AndroidShareData {
        public String text;
    }

    public static class ImageShareData extends AndroidShareData {
        public Uri imageUri;
    }

    public static class VideoShareData extends AndroidShareData {
        public Uri videoUri;
    }

    public static class MultiMediaShareData extends AndroidShareData {
        public String text;
        public List<Uri> uriList;
    }
}
