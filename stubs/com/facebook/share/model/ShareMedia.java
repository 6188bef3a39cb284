// Stand-in for Facebook's share medium, a photo or a video (Facebook sharing is not served here).
package com.facebook.share.model;

public abstract class ShareMedia {
}
