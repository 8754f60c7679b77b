/*
 * Dialog click listener with no action on click; its MainActivity argument is ignored and not
 * kept.
 */
package app.sos.ui;

import android.content.DialogInterface;

import valvadex.ai_jaspery125.SOS.MainActivity;

public class EmptyCancelListener implements DialogInterface.OnClickListener {
    public EmptyCancelListener(MainActivity mainActivity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
