/*
 * Success callback for an app-update info query. When an update is available, the installed
 * version has been stale for at least 14 days, and a flexible update is allowed, it registers the
 * activity's install-state listener and starts the flexible update flow. Otherwise nothing
 * happens.
 */
package app.sos.ui;

import android.content.IntentSender;

import valvadex.ai_jaspery125.SOS.MainActivity;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

/** Starts a flexible update when one has been available long enough. */
public final class UpdateAvailabilityListener implements OnSuccessListener<AppUpdateInfo> {

    private final MainActivity activity;

    public UpdateAvailabilityListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(AppUpdateInfo appUpdateInfo) {
        // The staleness in days is null when unknown, so it is checked before unboxing for the
        // comparison. For example, 13 days fails and 14 passes.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.clientVersionStalenessDays() != null
                && appUpdateInfo.clientVersionStalenessDays() >= 14
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

            // Register a listener to track update state changes.
            if(!(activity.appUpdateManager == null) && !(activity.updateListener == null)) {
                // Registered before the flow starts, so no install-state change is missed.
                activity.appUpdateManager.registerListener(activity.updateListener);
            }

            // Request the update.
            try {
                if(!(activity.appUpdateManager == null)) {
                    // Request code 21 tags the result that the update flow returns to the
                    // activity.
                    activity.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, 21);
                }

            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }
}
