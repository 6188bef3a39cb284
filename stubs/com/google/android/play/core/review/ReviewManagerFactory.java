// Stand-in for Play's in-app review (the Play Store is not served here). A review request fails
// when the run's setting says so: system property "standin.review.error" is the error code the
// Play Store answers (e.g. -1, no Play Store); otherwise the review card is shown. What it was
// asked to show is kept in `shown` and printed as one line.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReviewManagerFactory {
    /** Each review card shown, as "review of <package> on <activity class>". */
    public static final List<String> shown = new CopyOnWriteArrayList<>();

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(final Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                String error = System.getProperty("standin.review.error", "");
                if (!error.isEmpty()) {
                    return Tasks.forException(new ReviewException(Integer.parseInt(error)));
                }
                return Tasks.forResult(new ReviewInfo(context.getPackageName()));
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                String card = "review of " + reviewInfo.packageName + " on " + activity.getClass().getName();
                shown.add(card);
                System.out.println("[play review stand-in] shows " + card);
                return Tasks.forResult(null);
            }
        };
    }
}
