/*
 * Dialog button handler that ignores which dialog and button fired it and only asks the activity
 * to request permission to place calls.
 */
package app.sos.ui;

import android.content.DialogInterface;

import valvadex.ai_jaspery125.SOS.MainActivity;

/** Requests for permission to call number. */
public class DialogConfirmListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    public DialogConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
        // The permission request itself is left to the activity.
        activity.requestCallPermission();
    }
}
