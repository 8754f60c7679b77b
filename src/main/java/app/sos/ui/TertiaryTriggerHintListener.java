package app.sos.ui;

import android.view.View;
import android.widget.Toast;

import valvadex.ai_jaspery125.SOS.MainActivity;
import valvadex.ai_jaspery125.SOS.R;

/** Displays a hint toast when the ambulance call button is tapped instead of long pressed. */
public class TertiaryTriggerHintListener implements View.OnClickListener {

    private final MainActivity activity;

    public TertiaryTriggerHintListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // ambulanceLongPressed stays true for 3 s after a long press, so the tap fired on release
        // shows no hint.
        if (!activity.ambulanceLongPressed) {
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.long_press_trigger_button), Toast.LENGTH_SHORT).show();
        }
    }
}
