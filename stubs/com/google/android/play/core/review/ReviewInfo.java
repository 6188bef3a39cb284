// Stand-in for Play's in-app review ticket (the Play Store is not served here): the app a review
// card was granted for.
package com.google.android.play.core.review;

public class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
