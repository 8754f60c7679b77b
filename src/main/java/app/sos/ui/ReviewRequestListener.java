package app.sos.ui;

import valvadex.ai_jaspery125.SOS.MainActivity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.util.Date;

/** Requests if user wants to review the app on the playstore. */
public final class ReviewRequestListener implements OnCompleteListener<ReviewInfo> {

    private final MainActivity activity;
    private final Date reviewDate;

    public ReviewRequestListener(MainActivity activity, Date reviewDate) {
        this.activity = activity;
        this.reviewDate = reviewDate;
    }

    @Override
    public final void onComplete(Task<ReviewInfo> request) {
        // On a failed request nothing is shown and no review date is saved.
        if (request.isSuccessful()) {
            // We can get the ReviewInfo object
            ReviewInfo reviewInfo = request.getResult();
            // Ads are turned off before the review flow is launched.
            activity.adsAllowed = false;
            Task<Void> flow = activity.reviewManager.launchReviewFlow(activity, reviewInfo);

            //perform action after flow is completed.
            ReviewDateSaveListener listener = new ReviewDateSaveListener(activity,reviewDate);
            // The date is saved when the flow completes, whatever its outcome. It is the date
            // passed in, not the completion time.
            flow.addOnCompleteListener(listener);
        }
    }
}
