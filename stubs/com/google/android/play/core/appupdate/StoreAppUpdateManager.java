/*
 * Stand-in for the Play Store's in-app update service, which is an app store and so not here. The
 * store offers no update until a test's own call to setUpdateAvailable offers one. Starting an
 * allowed flow opens the store page for result; a flexible flow then reports DOWNLOADING at once
 * and DOWNLOADED a second later to the registered listeners, and completeUpdate installs it,
 * after which no update is offered. The store's state is one for the whole process, as the Play Store is one per device.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public final class StoreAppUpdateManager implements AppUpdateManager {
    private static final long UPDATE_SIZE = 4_000_000L;
    private static final long DOWNLOAD_MILLIS = 1000L;

    private static Integer stalenessDays;
    private static int[] allowedUpdateTypes = new int[0];
    private static int installStatus = InstallStatus.UNKNOWN;

    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    /** For tests: the store now offers an update, first offered stalenessDays ago. */
    public static void setUpdateAvailable(int days, int... allowedTypes) {
        stalenessDays = days;
        allowedUpdateTypes = allowedTypes;
        installStatus = InstallStatus.UNKNOWN;
    }

    @Override
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int availability = stalenessDays == null ? UpdateAvailability.UPDATE_NOT_AVAILABLE : UpdateAvailability.UPDATE_AVAILABLE;
        return new Task<>(new AppUpdateInfo(availability, stalenessDays, allowedUpdateTypes, installStatus));
    }

    @Override
    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity,
                                            int requestCode) {
        if (appUpdateInfo.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE
                || !appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) {
            return false;
        }
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())), requestCode);
        if (appUpdateType == AppUpdateType.FLEXIBLE) {
            report(new InstallState(InstallStatus.DOWNLOADING, 0, UPDATE_SIZE), 0);
            report(new InstallState(InstallStatus.DOWNLOADED, UPDATE_SIZE, UPDATE_SIZE), DOWNLOAD_MILLIS);
        }
        return true;
    }

    @Override
    public Task<Void> completeUpdate() {
        stalenessDays = null;
        allowedUpdateTypes = new int[0];
        installStatus = InstallStatus.UNKNOWN;
        return new Task<>(null);
    }

    private void report(final InstallState state, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                installStatus = state.installStatus();
                for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
                    listener.onStateUpdate(state);
                }
            }
        }, delayMillis);
    }
}
