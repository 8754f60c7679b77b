/*
 * Switch listener that starts or stops the siren service to match the switch. It skips changes
 * made while the activity's sirenSwitchUpdating flag is set.
 */
package app.sos.ui;

import android.content.Intent;
import android.widget.CompoundButton;

import valvadex.ai_jaspery125.SOS.MainActivity;
import valvadex.ai_jaspery125.SOS.Siren;

/** Turns siren on/off */
public class SirenToggleListener implements CompoundButton.OnCheckedChangeListener {

    private final MainActivity activity;

    public SirenToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The activity moving the switch to follow the service changes nothing.
        if (activity.sirenSwitchUpdating) {
            return;
        }
        if (!isChecked) {
            // Stopping names the Siren class directly; starting goes through the activity.
            activity.stopService(new Intent(activity, Siren.class));
        } else {
            activity.startSiren();
        }
    }
}
