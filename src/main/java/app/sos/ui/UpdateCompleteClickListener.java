package app.sos.ui;

import android.view.View;

import valvadex.ai_jaspery125.SOS.MainActivity;

/** Update has finished downloading. After a prompt, complete the process. */
public final class UpdateCompleteClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public UpdateCompleteClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // completeUpdate installs the already downloaded update and restarts the app.
        activity.appUpdateManager.completeUpdate();
    }
}
