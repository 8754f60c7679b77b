package app.sos.ui;

import android.view.View;
import android.widget.Toast;

import valvadex.ai_jaspery125.SOS.MainActivity;
import valvadex.ai_jaspery125.SOS.R;

/** Displays a hint toast when the police call button is tapped instead of long pressed. */
public class SecondaryTriggerHintListener implements View.OnClickListener {

    private final MainActivity activity;

    public SecondaryTriggerHintListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // policeLongPressed stays true for 3 s after a long press, so the tap fired on release
        // shows no hint.
        if (!activity.policeLongPressed) {
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.long_press_trigger_button), Toast.LENGTH_SHORT).show();
        }
    }
}
