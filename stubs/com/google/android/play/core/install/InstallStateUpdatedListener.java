/* Stand-in for Play Core's listener to an in-app update's install state. */
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
