package app.sos.ui;

import android.view.View;
import android.widget.Toast;

import valvadex.ai_jaspery125.SOS.MainActivity;
import valvadex.ai_jaspery125.SOS.R;

/** Displays a hint toast when the SOS button is tapped instead of long pressed */
public class SosHintClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public SosHintClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The long click returns false, so a tap also fires after a long press. This flag stays
        // true for 5 s and suppresses the hint then.
        if (!activity.sosLongPressed) {
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.long_press_to_sos), Toast.LENGTH_SHORT).show();
        }
    }
}
