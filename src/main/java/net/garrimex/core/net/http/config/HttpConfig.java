package net.garrimex.core.net.http.config;

import okhttp3.MediaType;

/**
 * Media types of the help desk's requests.
 */
public class HttpConfig {
    /** An encrypted body, as HttpUtils recognises it. */
    public static final MediaType MEDIA_OBJECT_STREAM = MediaType.parse("application/octet-stream");
}
