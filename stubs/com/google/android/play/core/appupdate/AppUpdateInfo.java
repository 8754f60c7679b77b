/* Stand-in for Play Core's answer about an update of this app on the Play Store. */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int updateAvailability;
    private final Integer clientVersionStalenessDays;
    private final int[] allowedUpdateTypes;
    private final int installStatus;

    AppUpdateInfo(int updateAvailability, Integer clientVersionStalenessDays, int[] allowedUpdateTypes,
                  int installStatus) {
        this.updateAvailability = updateAvailability;
        this.clientVersionStalenessDays = clientVersionStalenessDays;
        this.allowedUpdateTypes = allowedUpdateTypes;
        this.installStatus = installStatus;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    /** Days since the store first offered the update, or null when none is offered. */
    public Integer clientVersionStalenessDays() {
        return clientVersionStalenessDays;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        for (int allowed : allowedUpdateTypes) {
            if (allowed == appUpdateType) {
                return true;
            }
        }
        return false;
    }

    public int installStatus() {
        return installStatus;
    }
}
