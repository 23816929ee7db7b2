/*
 * Starts the in-app review flow in two asynchronous steps: it requests review info, then on
 * success launches the review UI with the given activity. The callback fires only on failure,
 * always with an empty string; a successful launch is only logged.
 */
package blg.games.android.google;

import android.app.Activity;

import blg.games.base.OnCommonListener;
import blg.games.log.LogCenter;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.Objects;

public class GoogleCenter {

    public static void openReview(Activity activity, OnCommonListener callback) {
        try {
            final ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // The listener runs once the request task completes and reuses the manager from the
            // outer scope for the launch step.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) LogCenter.eTest("show review dialog success");
                        else {
                            Exception e = Objects.requireNonNull(task1.getException());
                            LogCenter.eTest("open review dialog failed: " + e.getMessage());
                            callback.onCallBack("");
                        }
                    });
                } else {
                    Exception e = Objects.requireNonNull(task.getException());
                    LogCenter.eTest("create review failed: " + e.getMessage());
                    callback.onCallBack("");
                }
            });
        } catch (Exception e) {
            // Synchronous failures while creating the manager or requesting the flow report
            // failure through the same empty-string callback as the asynchronous paths.
            callback.onCallBack("");
        }
    }
}
