/* Stand-in for Play Core's in-app update manager factory: it hands out the Play Store stand-in. */
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new StoreAppUpdateManager();
    }
}
