/*
 * Completion callback for the in-app review flow that records, in the activity's preferences, the
 * date the review prompt was shown.
 */
package app.sos.ui;

import valvadex.ai_jaspery125.SOS.MainActivity;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.util.Date;

/** Saves last date that review popup was displayed */
public final class ReviewDateSaveListener implements OnCompleteListener<Void> {

    private final MainActivity activity;
    private final Date reviewDate;

    public ReviewDateSaveListener(MainActivity activity, Date reviewDate) {
        this.activity = activity;
        this.reviewDate = reviewDate;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        // Stores reviewDate, fixed when the listener was built, as epoch milliseconds. This runs
        // whether the flow succeeded or failed, because the task is not inspected.
        activity.prefsEditor.putLong("lastReviewPopDate",reviewDate.getTime());
        activity.prefsEditor.commit();
    }
}
