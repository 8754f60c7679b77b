/*
 * Dialog button handler for when the user must turn location on themselves. It leaves the app for
 * the system screen where location sources are chosen and prompts the user with a message.
 */
package app.sos.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import valvadex.ai_jaspery125.SOS.MainActivity;
import valvadex.ai_jaspery125.SOS.R;

public class LocationSettingsListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public LocationSettingsListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Opens the location settings, then shows a short toast centred on screen.
        this.activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        Toast toast = Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.switch_to_on), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
