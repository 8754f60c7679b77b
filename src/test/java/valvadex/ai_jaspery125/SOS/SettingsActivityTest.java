/*
 * Drives SettingsActivity's PrefsFragment through its preferences. Tests check that every key
 * exists with summaries built from saved values, and that the grant buttons request permissions
 * with fixed request codes and disappear once granted. They also check that ads, theme and
 * language changes announce that they apply after a restart, and that the up button finishes the
 * activity. device() runs before each test and reports a camera flash with needCameraPerm set, so
 * the camera grant button and flash checkbox exist. open() builds the activity, idles, then finds
 * the fragment in android.R.id.content.
 */
package valvadex.ai_jaspery125.SOS;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valvadex.ai_jaspery125.SOS.TestUtil.*;

import android.content.pm.PackageManager;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Kept as a field so tests can drive the lifecycle and reach the activity after open().
     */
    private ActivityController<SettingsActivity> controller;

    @Before
    public void device() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        prefs().edit().putBoolean("needCameraPerm", true).commit();
    }

    private SettingsActivity.PrefsFragment open() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Idling 1000 ms lets work posted during setup run before the fragment is read.
        idle(1000);
        return (SettingsActivity.PrefsFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void click(SettingsActivity.PrefsFragment fragment, Preference preference) {
        // Uses the framework android.preference API, where a click needs the fragment's
        // PreferenceScreen.
        preference.performClick(fragment.getPreferenceScreen());
    }

    /**
     * Depth-first search of the view tree: it returns true at the first TextView whose text
     * matches, and a group returns false once no child matches. contentEquals compares
     * CharSequence contents, so styled text still matches.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return root instanceof TextView && text.contentEquals(((TextView) root).getText());
    }

    @Test
    public void everyPreferenceShowsWithItsSummary() {
        defaults().edit().putString("fire_number", "119").putString("speed_of_flashlight", "fast").commit();
        // Ten 8-digit numbers joined with ", " run to 98 characters. The expected summary keeps
        // the first 47 ("12345678, " four times is 40, plus "1234567") and then appends "...".
        for (int i = 1; i <= 10; i++) {
            prefs().edit().putString("contactNum_" + i, "12345678").commit();
        }
        prefs().edit().putString("custom_message", "Help me").commit();
        SettingsActivity.PrefsFragment fragment = open();
        String[] keys = {"sos_triggers", "check_box_call_em", "check_box_send_sms", "check_box_play_siren",
                "check_box_flash_sos_signal", "button_grant_call_perm", "button_grant_location_perm",
                "button_grant_camera_perm", "sos_gp_settings", "button_to_contact", "button_to_message",
                "speed_of_flashlight", "rescue_gp_settings", "fire_number", "police_number", "ambulance_number",
                "button_grant_call_perm2", "general_settings", "theme_color", "app_lang", "type_of_ads",
                "front_page_choice", "keep_screen_awake", "show_gps_dialog"};
        for (String key : keys) {
            assertNotNull(key, fragment.findPreference(key));
        }
        assertEquals("119", fragment.fireNumber.getSummary().toString());
        // The stored value "fast" shows as its label "Fast", not as the raw value.
        assertEquals("Fast", fragment.flashSpeed.getSummary().toString());
        assertEquals("12345678, 12345678, 12345678, 12345678, 1234567...", fragment.contactButton.getSummary().toString());
        assertEquals("Help me", fragment.messageButton.getSummary().toString());

        click(fragment, fragment.contactButton);
        assertEquals(ContactActivity.class.getName(), nextActivity().getComponent().getClassName());
        click(fragment, fragment.messageButton);
        assertEquals(MessageActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void grantButtonsAskForTheirPermissionsAndGoOnceGranted() {
        SettingsActivity.PrefsFragment fragment = open();
        // With no permissions granted, all three action boxes start disabled.
        assertFalse(fragment.callEmergencyBox.isEnabled());
        assertFalse(fragment.sendSmsBox.isEnabled());
        assertFalse(fragment.flashSignalBox.isEnabled());
        Preference[] buttons = {fragment.grantCallPerm, fragment.grantCallPerm2, fragment.grantLocationPerm, fragment.grantCameraPerm};
        // Both call buttons use request code 2, location uses 1 and camera uses 4.
        int[] codes = {2, 2, 1, 4};
        for (int i = 0; i < buttons.length; i++) {
            click(fragment, buttons[i]);
            assertEquals(codes[i], shadowOf(controller.get()).getLastRequestedPermission().requestCode);
        }

        grant(CALL_PHONE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, CAMERA);
        // The grants take effect only after pause and resume; the four grant buttons must then be
        // gone and the boxes enabled.
        controller.pause().resume();
        for (String key : new String[]{"button_grant_call_perm", "button_grant_call_perm2", "button_grant_location_perm", "button_grant_camera_perm"}) {
            assertNull(key, fragment.findPreference(key));
        }
        assertTrue(fragment.callEmergencyBox.isEnabled());
        assertTrue(fragment.sendSmsBox.isEnabled());
        assertTrue(fragment.flashSignalBox.isEnabled());
    }

    @Test
    public void changesToAdsThemeAndLanguageSayTheyApplyAfterRestart() {
        SettingsActivity.PrefsFragment fragment = open();
        String restart = app().getString(R.string.setting_apply_after_restart);
        // Calling the change listener directly skips the UI, so only the listener's own reaction
        // is tested.
        fragment.adsType.getOnPreferenceChangeListener().onPreferenceChange(fragment.adsType, "personalised");
        idle(400);
        assertEquals(restart, ShadowToast.getTextOfLatestToast());
        fragment.adsType.getOnPreferenceChangeListener().onPreferenceChange(fragment.adsType, "non_personalised");
        idle(400);
        // "non_personalised" first shows the ask-again title; the restart notice follows only
        // after the further 3000 ms.
        assertEquals(app().getString(R.string.ask_personal_ads_again_title), ShadowToast.getTextOfLatestToast());
        idle(3000);
        assertEquals(restart, ShadowToast.getTextOfLatestToast());

        fragment.appLang.getOnPreferenceChangeListener().onPreferenceChange(fragment.appLang, "de");
        idle(0);
        // For language, the restart notice is expected as a view in the window, so the decor view
        // is searched instead of the latest toast.
        assertTrue(shows(controller.get().getWindow().getDecorView(), restart));

        fragment.themeColor.getOnPreferenceChangeListener().onPreferenceChange(fragment.themeColor, "light");
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // The default night mode is process-wide, so it is reset here to keep "light" from leaking
        // into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        // the notice still comes when the screen is left before it is due
        fragment.adsType.getOnPreferenceChangeListener().onPreferenceChange(fragment.adsType, "non_personalised");
        idle(400);
        controller.pause().stop().destroy();
        idle(3000);
        assertEquals(restart, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theUpButtonCloses() {
        open();
        // Each ImageButton child of the toolbar is clicked, which includes the navigation up
        // button.
        Toolbar bar = controller.get().findViewById(androidx.appcompat.R.id.action_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertTrue(controller.get().isFinishing());
    }
}
