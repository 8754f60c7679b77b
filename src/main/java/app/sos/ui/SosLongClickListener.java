/*
 * Long-press handler for the SOS button. It runs the activity's SOS actions, then raises
 * sosLongPressed for five seconds so the tap hint stays quiet after a long press.
 */
package app.sos.ui;

import android.os.Handler;
import android.view.View;

import valvadex.ai_jaspery125.SOS.MainActivity;

/** Performs SOS actions when SOS button is long clicked */
public class SosLongClickListener implements View.OnLongClickListener {

    private final MainActivity activity;

    public SosLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.performSosActions();
        activity.sosLongPressed = true;
        Handler handler = new Handler();
        // The handler uses the UI thread's looper; the reset comes after 5000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.sosLongPressed = false;
            }
        }, 5000);
        // false lets the click listener run too; the flag above makes it skip the hint.
        return false;
    }
}
