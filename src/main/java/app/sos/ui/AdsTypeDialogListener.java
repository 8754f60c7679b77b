/*
 * Handles a dialog button by saving the second entry value of the ads_type_entryvalue array as the
 * "type_of_ads" preference. On the first run it also sets adsAllowed to false and opens
 * SettingsActivity.
 */
package app.sos.ui;

import android.content.DialogInterface;
import android.content.Intent;

import valvadex.ai_jaspery125.SOS.MainActivity;
import valvadex.ai_jaspery125.SOS.R;
import valvadex.ai_jaspery125.SOS.SettingsActivity;

public class AdsTypeDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public AdsTypeDialogListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.defaultPrefsEditor.putString("type_of_ads", this.activity.getResources().getStringArray(R.array.ads_type_entryvalue)[1]);
        // commit writes the change synchronously, so it is stored before the settings screen is
        // started below.
        this.activity.defaultPrefsEditor.commit();
        if (this.activity.firstRun) {
            this.activity.adsAllowed = false;
            this.activity.startActivity(new Intent(this.activity.getApplicationContext(), SettingsActivity.class));
        }
    }
}
