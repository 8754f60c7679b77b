/*
 * Dialog button handler that calls showPersonalAdsDialog on the MainActivity it was given,
 * whichever button was pressed.
 */
package app.sos.ui;

import android.content.DialogInterface;

import valvadex.ai_jaspery125.SOS.MainActivity;

public class RefreshClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public RefreshClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.showPersonalAdsDialog();
    }
}
