// Stand-in for Play's in-app review error (the Play Store is not served here).
package com.google.android.play.core.review;

import com.google.android.gms.common.api.ApiException;

public class ReviewException extends ApiException {
    private final int errorCode;

    public ReviewException(int errorCode) {
        super(errorCode, "review request failed");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
