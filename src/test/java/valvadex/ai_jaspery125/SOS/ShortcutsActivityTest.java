/*
 * Starts ShortcutsActivity with a "shortcut_signal" extra and checks how it routes. "sos" hands on
 * to MainActivity with a "main_activity_signal" extra and finishes. Each rescue signal places an
 * ACTION_CALL to its number from the default preferences and keeps the activity open. A missing
 * number or missing call permission shows a toast and finishes.
 */
package valvadex.ai_jaspery125.SOS;

import static android.Manifest.permission.CALL_PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static valvadex.ai_jaspery125.SOS.TestUtil.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsActivityTest {
    private static ShortcutsActivity open(String signal) {
        // The signal rides in as an extra, and setup() runs the full start, so routing happens
        // before the helper returns.
        Intent intent = new Intent(app(), ShortcutsActivity.class).putExtra("shortcut_signal", signal);
        return Robolectric.buildActivity(ShortcutsActivity.class, intent).setup().get();
    }

    @Test
    public void sosHandsOnToMainActivity() {
        ShortcutsActivity activity = open("sos");
        Intent main = nextActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("sos", main.getStringExtra("main_activity_signal"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachRescueSignalCallsItsSavedNumber() {
        grant(CALL_PHONE);
        defaults().edit().putString("police_number", "110").putString("fire_number", "119")
                .putString("ambulance_number", "120").commit();
        String[] signals = {"police", "fire", "ambulance"};
        // Police maps to police_number, fire to fire_number and ambulance to ambulance_number,
        // each as a "tel:" URI.
        String[] numbers = {"tel:110", "tel:119", "tel:120"};
        for (int i = 0; i < 3; i++) {
            ShortcutsActivity activity = open(signals[i]);
            Intent call = nextActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals(numbers[i], call.getDataString());
            // After a call the activity stays open, and after 2000 ms its title is expected to
            // change to the press-back text.
            assertFalse(activity.isFinishing());
            idle(2000);
            assertEquals(app().getString(R.string.press_back_button), activity.getTitle().toString());
        }
    }

    @Test
    public void noNumberOrNoPermissionToastsAndFinishes() {
        // With no number and no permission, the no-number toast shows, so the number is checked
        // before the permission.
        ShortcutsActivity activity = open("police");
        assertEquals(app().getString(R.string.error_no_phone_num_cannot_call), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Once a number is saved but CALL_PHONE is still not granted, the toast switches to the
        // permission message.
        defaults().edit().putString("police_number", "110").commit();
        activity = open("police");
        assertEquals(app().getString(R.string.no_call_perm), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
