/*
 * Dialog click listener that does nothing; the MainActivity passed in is neither stored nor used.
 */
package app.sos.ui;

import android.content.DialogInterface;

import valvadex.ai_jaspery125.SOS.MainActivity;

public class EmptyAlertListener implements DialogInterface.OnClickListener {
    public EmptyAlertListener(MainActivity mainActivity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
