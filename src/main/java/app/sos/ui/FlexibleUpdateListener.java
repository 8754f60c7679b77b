package app.sos.ui;

import valvadex.ai_jaspery125.SOS.MainActivity;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;

/** Flexible update, let user continue using app while it downloads. */
public final class FlexibleUpdateListener implements InstallStateUpdatedListener {

    private final MainActivity activity;

    public FlexibleUpdateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStateUpdate(InstallState installState) {
        // Progress counts are read while downloading. DOWNLOADED is the only state that acts.
        if(installState.installStatus() == InstallStatus.DOWNLOADING){
            long bytesDownloaded = installState.bytesDownloaded(); //downloaded bytes
            long totalBytesToDownload = installState.totalBytesToDownload(); //total byte to download
        }else if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            // After the update is downloaded, show a notification
            // to request a restart
            activity.showUpdateSnackbar();
            // Once downloaded, no further states are needed, so the listener is unregistered. The
            // null checks skip this if either field is unset.
            if(!(activity.appUpdateManager == null) && !(activity.updateListener == null)) {
                activity.appUpdateManager.unregisterListener(activity.updateListener);
            }
        }
    }
}
