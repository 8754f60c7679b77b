/*
 * Long-press handler that dials the saved police number through the activity, or shows a toast
 * when none is saved. Either way it sets the activity's policeLongPressed flag for three seconds,
 * which SecondaryTriggerHintListener reads to skip its hint after a long press.
 */
package app.sos.ui;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import valvadex.ai_jaspery125.SOS.MainActivity;
import valvadex.ai_jaspery125.SOS.R;

/** Automatically calls police number without prompting if a phone number has been saved for that */
public class PoliceCallLongClickListener implements View.OnLongClickListener {

    private final MainActivity activity;

    public PoliceCallLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.prepareForCall();
        // A missing key yields the empty string, so the length test covers both unset and blank.
        String phoneNum = activity.defaultPrefs.getString("police_number", "");
        if(phoneNum.length() > 0) {
            if (activity.callNumber(phoneNum)) {
                // Saved only when callNumber reports that the call started; commit writes
                // synchronously.
                activity.prefsEditor.putBoolean("justCalledRescue", true);
                activity.prefsEditor.commit();
                activity.adsAllowed = false;
            }
        }else{
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.error_no_phone_num_cannot_call), Toast.LENGTH_LONG).show();
        }
        activity.policeLongPressed = true;
        // new Handler() binds to the UI thread's looper, so the reset runs there after 3000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.policeLongPressed = false;
            }
        }, 3000);

        // false leaves the press unconsumed, so the click listener also runs on release; the flag
        // above stops its hint.
        return false;
    }
}
