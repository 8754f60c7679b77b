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
        MainActivity mainActivity = this.activity;
        // Stores entry 1 of ads_type_entryvalue, so that array needs at least two entries.
        // commit() writes synchronously.
        mainActivity.defaultPrefsEditor.putString("type_of_ads", mainActivity.getResources().getStringArray(R.array.ads_type_entryvalue)[1]);
        this.activity.defaultPrefsEditor.commit();
        MainActivity mainActivity2 = this.activity;
        // Only on first run: ads are switched off and the settings screen opens.
        if (mainActivity2.firstRun) {
            mainActivity2.adsAllowed = false;
            mainActivity2.startActivity(new Intent(this.activity.getApplicationContext(), SettingsActivity.class));
        }
    }
}
