/*
 * Success callback for an update-info query, reaching the activity through its UpdateCheckRunnable
 * owner. It shows the restart snackbar when an update has already finished downloading.
 */
package app.sos.ui;

import valvadex.ai_jaspery125.SOS.MainActivity;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.tasks.OnSuccessListener;

/** Shows the update snackbar if an update has finished downloading. */
public final class UpdateDownloadedListener implements OnSuccessListener<AppUpdateInfo> {

    private final MainActivity.UpdateCheckRunnable owner;

    public UpdateDownloadedListener(MainActivity.UpdateCheckRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(AppUpdateInfo result) {
        // Any other install status, such as still downloading or none at all, leaves the screen
        // unchanged.
        if(result.installStatus() == InstallStatus.DOWNLOADED){
            owner.activity.showUpdateSnackbar();
        }
    }
}
