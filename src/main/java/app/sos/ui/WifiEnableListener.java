/*
 * Dialog button handler that tries to turn Wi-Fi on for the activity. Depending on the Android
 * version, it either switches Wi-Fi through the activity's WifiManager or sends the user to the
 * wireless settings screen.
 */
package app.sos.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import valvadex.ai_jaspery125.SOS.MainActivity;
import valvadex.ai_jaspery125.SOS.R;

public class WifiEnableListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public WifiEnableListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Above API 28 an app cannot switch Wi-Fi itself, so the user is sent to settings. The
        // long toast is centred.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            this.activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            Toast toast = Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.switch_wifi_to_on), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // The return stops the older direct path below from also running.
            return;
        }
        // On API 28 and below, setWifiEnabled asks the system to turn Wi-Fi on directly, with no
        // screen shown; this needs the CHANGE_WIFI_STATE permission.
        this.activity.wifiManager.setWifiEnabled(true);
    }
}
