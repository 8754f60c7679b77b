/*
 * Switch listener that starts or stops the flashlight service to match the switch's new state. It
 * skips changes made while the activity's flashlightSwitchUpdating flag is set.
 */
package app.sos.ui;

import android.content.Intent;
import android.os.Build;
import android.widget.CompoundButton;

import valvadex.ai_jaspery125.SOS.Flashlight;
import valvadex.ai_jaspery125.SOS.Flashlight22;
import valvadex.ai_jaspery125.SOS.MainActivity;

/** Turns flashlight on/off */
public class FlashlightToggleListener implements CompoundButton.OnCheckedChangeListener {

    private final MainActivity activity;

    public FlashlightToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The activity moving the switch to follow the service changes nothing.
        if (activity.flashlightSwitchUpdating) {
            return;
        }
        if (!isChecked) {
            // stopService only stops a service of the named class, so the class picked here must
            // match the API level: Flashlight22 at API 22 or lower, Flashlight above.
            activity.stopService(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ? new Intent(activity, Flashlight22.class)
                    : new Intent(activity, Flashlight.class));
        } else {
            // Starting is left to the activity, which chooses the service for the API level
            // itself.
            activity.startFlashlightService();
        }
    }
}
