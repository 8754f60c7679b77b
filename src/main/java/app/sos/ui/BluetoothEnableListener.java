/*
 * Dialog button handler that asks the activity's Bluetooth adapter to switch on, or shows a short
 * error toast when the activity holds no adapter.
 */
package app.sos.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import valvadex.ai_jaspery125.SOS.MainActivity;
import valvadex.ai_jaspery125.SOS.R;

public class BluetoothEnableListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public BluetoothEnableListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (this.activity.bluetoothAdapter != null) {
            // enable() only starts the change, and the adapter turns on asynchronously.
            this.activity.bluetoothAdapter.enable();
        } else {
            Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.error_no_bluetooth), Toast.LENGTH_SHORT).show();
        }
    }
}
