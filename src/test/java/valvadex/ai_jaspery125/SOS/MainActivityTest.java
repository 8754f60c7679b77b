/*
 * Drives MainActivity under Robolectric through the first-run agreement, permission requests,
 * language and theme settings, SOS and rescue actions, status icons, location display, menu, ads,
 * review and in-app update flows. Each test builds fresh activities on application state it
 * prepares first: preferences, granted permissions and shadowed system services, set through
 * helpers such as returningUser, grant and fixWithAddress. Work the activity posts for later is
 * advanced with idle and awaited with waitUntil. Intents, toasts, dialogs, notifications and
 * started services are then read back from the shadows in the order they happened.
 */
package valvadex.ai_jaspery125.SOS;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valvadex.ai_jaspery125.SOS.TestUtil.*;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.StoreAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.TaskExecutors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup takes the activity through create, start and resume to a visible window, so start-up
     * dialogs and posted work begin at once.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Answers the latest permission request as the system would. The request code must match, and
     * every requested permission gets the same result. On a grant the shadow is granted first, so
     * permission checks made inside the callback agree with the reported results. idle(0) then
     * runs what the callback posted.
     */
    private static void answer(MainActivity activity, int code, int result) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        if (result == PERMISSION_GRANTED) {
            grant(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(code, request.requestedPermissions, results);
        idle(0);
    }

    @Test
    public void firstRunAgreeLeadsThroughCallAndLocationPermissionsToTheAdsDialog() {
        MainActivity activity = start();
        // On a fresh install the agreement dialog comes first.
        assertEquals(app().getString(R.string.agreement), dialogText(dialog(), android.R.id.message));
        click(BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("ranBefore", false));
        // The call permission, code 2, is requested before location, code 1; answer fails if the
        // codes come in another order.
        answer(activity, 2, PERMISSION_GRANTED);
        answer(activity, 1, PERMISSION_GRANTED);
        // Only after both permission answers does the ads-choice dialog appear.
        assertEquals(app().getString(R.string.ask_personal_ads_content), dialogText(dialog(), android.R.id.message));
    }

    @Test
    public void firstRunDisagreeFinishesAndAsksAgainNextTime() {
        MainActivity activity = start();
        click(BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // ranBefore stays unset, so the agreement is shown again on the next start.
        assertFalse(prefs().getBoolean("ranBefore", false));
    }

    @Test
    public void deniedPermissionsExplainOnceAndCanBeAskedAgain() {
        returningUser();
        MainActivity activity = start();
        String[] location = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
        // Request code 1 is the location request, here with both permissions denied.
        activity.onRequestPermissionsResult(1, location, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals(app().getString(R.string.message_dont_work_no_locate_permission), dialogText(dialog(), android.R.id.message));
        assertEquals(app().getString(R.string.no_location_perm), activity.latestLocationText.getText().toString());
        click(BUTTON_POSITIVE);
        // The dialog's positive button asks again with the same request code.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // a second denial updates the text but shows no second dialog
        activity.onRequestPermissionsResult(1, location, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertFalse(dialog().isShowing());
        // a tap on the location text explains again
        activity.latestLocationText.performClick();
        assertEquals(app().getString(R.string.message_dont_work_no_locate_permission), dialogText(dialog(), android.R.id.message));

        // Code 2 is the call permission, with its own explanation and retry.
        activity.onRequestPermissionsResult(2, new String[]{CALL_PHONE}, new int[]{PERMISSION_DENIED});
        assertEquals(app().getString(R.string.message_dont_work_no_call_permission), dialogText(dialog(), android.R.id.message));
        click(BUTTON_POSITIVE);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void languageComesFromTheSettingOrTheSystemBeforeTheLayout() {
        Locale system = Locale.getDefault();
        try {
            // Locale.setDefault is global to the JVM, which is why the finally block restores it
            // for later tests.
            Locale.setDefault(new Locale("zh", "TW"));
            MainActivity activity = start();
            // The detected locale is stored as its Locale.toString() form, script included, and
            // the resources are already switched to it when the layout is built.
            assertEquals("zh_TW_#Hant", defaults().getString("app_lang", ""));
            assertEquals("TW", activity.getResources().getConfiguration().getLocales().get(0).getCountry());
            assertEquals("設定", activity.getString(R.string.title_settings));
            // the setting defaults are written on first start
            assertEquals("normal", defaults().getString("speed_of_flashlight", ""));
            assertEquals("sos", defaults().getString("front_page_choice", ""));
            assertEquals("follow_system", defaults().getString("theme_color", ""));

            Locale.setDefault(Locale.FRENCH);
            defaults().edit().remove("app_lang").commit();
            start();
            // With app_lang removed, the next start detects the language again, and a French
            // system locale is stored as en.
            assertEquals("en", defaults().getString("app_lang", ""));

            defaults().edit().putString("app_lang", "de").commit();
            activity = start();
            // A stored app_lang wins over the system locale.
            assertEquals("de", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertEquals("Sirene", activity.sirenSwitch.getText().toString());
            // the choices in Settings follow the language too
            assertEquals("Dunkel", settingsThemeEntry(2));
            // settingsThemeEntry builds a new SettingsActivity each time, so changing app_lang is
            // enough for its entries to follow without restarting MainActivity.
            defaults().edit().putString("app_lang", "zh_MO_#Hant").commit();
            assertEquals("淺色", settingsThemeEntry(1));

            defaults().edit().putString("app_lang", "zh_SG_#Hans").commit();
            // The Hans script selects the simplified strings, just as Hant selected the
            // traditional ones above.
            assertEquals("设置", start().getString(R.string.title_settings));
            assertEquals("跟随系统", settingsThemeEntry(0));
        } finally {
            Locale.setDefault(system);
        }
    }

    private static CharSequence settingsThemeEntry(int index) {
        // Builds a SettingsActivity, takes its PrefsFragment from android.R.id.content through the
        // framework fragment manager, and returns the theme list's entry at index.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return ((SettingsActivity.PrefsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content))
                .themeColor.getEntries()[index];
    }

    @Test
    public void bottomNavigationShowsEachTabsControlsAndTheFrontPageSettingPicksOne() {
        returningUser();
        MainActivity activity = start();
        View sosTab = activity.findViewById(R.id.sos_tab);
        View rescueTab = activity.findViewById(R.id.rescue_tab);
        assertEquals(View.VISIBLE, sosTab.getVisibility());
        // A new activity shows the SOS tab and hides the rescue tab.
        assertEquals(View.GONE, rescueTab.getVisibility());
        activity.bottomNavigation.setSelectedItemId(R.id.navigation_rescue);
        assertEquals(View.GONE, sosTab.getVisibility());
        assertEquals(View.VISIBLE, rescueTab.getVisibility());

        // front_page_choice decides which tab a newly started activity selects.
        defaults().edit().putString("front_page_choice", "rescue").commit();
        activity = start();
        assertEquals(R.id.navigation_rescue, activity.bottomNavigation.getSelectedItemId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rescue_tab).getVisibility());
    }

    /**
     * Turns on all four SOS actions in the settings: call, SMS, siren and flashlight signal.
     */
    private static void chooseAllSosActions() {
        defaults().edit().putBoolean("check_box_call_em", true).putBoolean("check_box_send_sms", true)
                .putBoolean("check_box_play_siren", true).putBoolean("check_box_flash_sos_signal", true).commit();
    }

    /**
     * Drains the shadow's queue of started services, so each call returns only the services
     * started since the previous call; later asserts count starts this way.
     */
    private static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private static NotificationManager notifications() {
        return app().getSystemService(NotificationManager.class);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(int id) {
        return app().getString(id);
    }

    @Test
    public void longPressOnSosSendsTheSmsThenCallsAndStartsSirenAndFlashlight() throws Exception {
        returningUser();
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        grant(CALL_PHONE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        chooseAllSosActions();
        // Slots 1 and 3 hold numbers, and contactDialTo 2 is the slot at index 2, stored as
        // contactNum_3, so the call later goes to 333.
        prefs().edit().putString("contactNum_1", "111").putString("contactNum_3", "333")
                .putInt("contactDialTo", 2).putString("custom_message", "Help me").commit();
        fixWithAddress();
        MainActivity activity = start();
        // With music volume at 0, the siren step adds the turn-the-volume-up toast checked below.
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // The SOS actions use the looked-up address, so the test waits for it before pressing.
        waitUntil(() -> activity.address != null);

        activity.sosButton.performLongClick();
        assertTrue(shadowOf(activity.vibrator).isVibrating());
        Intent sms = nextActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to every filled slot, with the numbers joined by ';'.
        assertEquals("smsto: 111;333", sms.getDataString());
        // Body layout: the custom message; then the coordinates after My location:, separated by
        // two spaces; then the address followed by a maps search URL whose query is
        // latitude,longitude.
        assertEquals("Help me\nMy location: 22.5  114.25\n12 Main St, Springfield, Utopia "
                + "https://www.google.com/maps/search/?api=1&query=22.5,114.25", sms.getStringExtra("sms_body"));
        assertEquals(text(R.string.press_send_button_now) + "\n" + text(R.string.call_will_start_soon), toast());
        // each service starts once, though the activity checks its switch
        assertEquals(Arrays.asList(Flashlight.class.getName()), startedServices());
        assertTrue(activity.flashlightSwitch.isChecked());
        // the release after a long press shows no hint
        activity.sosButton.performClick();
        // performClick stands for the release after the long press; the latest toast is still the
        // SOS one, so no tap hint was added.
        assertEquals(text(R.string.press_send_button_now) + "\n" + text(R.string.call_will_start_soon), toast());

        int toasts = ShadowToast.shownToastCount();
        // Two seconds later the siren starts, and exactly one toast is added.
        idle(2000);
        assertEquals(Arrays.asList(Siren.class.getName()), startedServices());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(text(R.string.message_turn_volume_up), toast());
        assertTrue(activity.sirenSwitch.isChecked());
        assertEquals(text(R.string.siren_is_on), shadowOf(notifications().getActiveNotifications()[0].getNotification()).getContentTitle());
        // Three seconds after the siren, five after the press, the call to the chosen slot starts.
        idle(3000);
        assertEquals("tel:333", nextActivity().getDataString());
        // Once the sequence is over, a plain tap shows the long-press hint again.
        activity.sosButton.performClick();
        assertEquals(text(R.string.long_press_to_sos), toast());
    }

    @Test
    public void sosReportsNoActionNoLocationAndNoNumber() {
        returningUser();
        MainActivity activity = start();
        // Called directly while no action is checked in the settings.
        activity.performSosActions();
        assertEquals(text(R.string.no_action_selected), toast());

        // no location permission: no SMS, and the call is tried at once
        defaults().edit().putBoolean("check_box_send_sms", true).putBoolean("check_box_call_em", true).commit();
        activity.performSosActions();
        // showedToast searches every toast while toast() gives only the latest, so the SMS error
        // came before the call error.
        assertTrue(ShadowToast.showedToast(text(R.string.error_no_location_perm_cannot_send)));
        assertEquals(text(R.string.error_no_phone_num_cannot_call), toast());

        // no address yet: nothing runs, and a later toast says how to send without a location
        grant(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        // With the permission but no address yet, the actions do not run.
        activity.performSosActions();
        assertEquals(text(R.string.error_try_again_later), toast());
        idle(5000);
        assertEquals(text(R.string.uncheck_to_sos_without_location), toast());

        // an address but no numbers: no SMS, the call still follows
        activity.address = "somewhere";
        activity.mapsUrl = "https://maps.example/";
        activity.performSosActions();
        assertEquals(text(R.string.error_no_phone_num_cannot_send), toast());
        idle(5000);
        assertEquals(text(R.string.error_no_phone_num_cannot_call), toast());
        // Neither the SMS step nor the call started an activity.
        assertNull(nextActivity());
    }

    @Test
    public void sosSignalWaitsForTheAddressThenSendsTheSms() throws Exception {
        returningUser();
        grant(CALL_PHONE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        defaults().edit().putBoolean("check_box_send_sms", true).commit();
        prefs().edit().putString("contactNum_1", "111").commit();
        fixWithAddress();
        Intent signal = new Intent(app(), MainActivity.class).putExtra("main_activity_signal", "sos");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, signal).setup().get();
        // The signal extra is removed once read, so a recreated activity does not run the SOS
        // again.
        assertNull(activity.getIntent().getStringExtra("main_activity_signal"));
        assertEquals(View.VISIBLE, activity.sosProgress.getVisibility());
        // Until the address arrives, the progress indicator shows and the button is disabled.
        assertFalse(activity.sosButton.isEnabled());

        // The SMS intent is started only after the address lookup finishes, so the test waits on
        // the looper for it.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent sms = nextActivity();
        assertEquals("smsto: 111", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("12 Main St, Springfield, Utopia"));
        assertEquals(View.GONE, activity.sosProgress.getVisibility());
        assertTrue(activity.sosButton.isEnabled());
    }

    @Test
    public void longPressOnEachRescueButtonCallsItsNumberAndTheRescueTabComesBack() {
        returningUser();
        grant(CALL_PHONE);
        // The rescue numbers come from the settings, one key per button.
        defaults().edit().putString("fire_number", "119").putString("police_number", "110")
                .putString("ambulance_number", "120").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.bottomNavigation.setSelectedItemId(R.id.navigation_rescue);
        Button[] buttons = {activity.fireButton, activity.policeButton, activity.ambulanceButton};
        String[] numbers = {"tel:119", "tel:110", "tel:120"};
        for (int i = 0; i < 3; i++) {
            buttons[i].performLongClick();
            Intent call = nextActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals(numbers[i], call.getDataString());
        }
        // A rescue call leaves justCalledRescue set.
        assertTrue(prefs().getBoolean("justCalledRescue", false));
        activity.bottomNavigation.setSelectedItemId(R.id.navigation_sos);
        // With that flag set, resuming selects the rescue tab again, though the SOS tab was
        // chosen.
        controller.pause().resume();
        assertEquals(R.id.navigation_rescue, activity.bottomNavigation.getSelectedItemId());
    }

    @Test
    public void rescueButtonsHintOnTapAndToastWithoutNumberOrPermission() {
        returningUser();
        MainActivity activity = start();
        for (Button button : new Button[]{activity.fireButton, activity.policeButton, activity.ambulanceButton}) {
            // Resetting before each button keeps one button's toasts from being read as another's.
            ShadowToast.reset();
            button.performClick();
            assertEquals(text(R.string.long_press_trigger_button), toast());
            button.performLongClick();
            assertEquals(text(R.string.error_no_phone_num_cannot_call), toast());
            // A tap right after a long press adds no hint, so the latest toast is still the error.
            button.performClick();
            assertEquals(text(R.string.error_no_phone_num_cannot_call), toast());
        }
        defaults().edit().putString("fire_number", "119").commit();
        activity.fireButton.performLongClick();
        // With a number but no CALL_PHONE, the call is refused and the flag stays unset.
        assertEquals(text(R.string.no_call_perm), toast());
        assertFalse(prefs().getBoolean("justCalledRescue", false));
    }

    @Test
    public void switchesRunTheServicesAndNotificationsTurnThemOffWhileAway() {
        returningUser();
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Checking the switches starts the services in this order, and unchecking stops them in
        // the same order.
        activity.sirenSwitch.setChecked(true);
        activity.flashlightSwitch.setChecked(true);
        assertEquals(Arrays.asList(Siren.class.getName(), Flashlight.class.getName()), startedServices());
        activity.sirenSwitch.setChecked(false);
        activity.flashlightSwitch.setChecked(false);
        assertEquals(Siren.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(Flashlight.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // Both services are reported as running through ActivityManager before the activity stops.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> service : new Class<?>[]{Siren.class, Flashlight.class}) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), service);
            running.add(info);
        }
        shadowOf(app().getSystemService(ActivityManager.class)).setServices(running);
        controller.pause().stop();
        String[] actions = {"StopSiren", "StopFlash"};
        // Notification ids 101 and 102 belong to the siren and the flashlight. Each one's content
        // intent is a broadcast with the matching stop action, found at index id - 101.
        for (int id = 101; id <= 102; id++) {
            PendingIntent turnOff = shadowOf(notifications()).getNotification(id).contentIntent;
            assertTrue(shadowOf(turnOff).isBroadcast());
            assertEquals(actions[id - 101], shadowOf(turnOff).getSavedIntent().getAction());
        }
        // On return the notifications are cleared and nothing is started again, while both
        // switches stay checked.
        controller.restart().start().resume();
        idle(1000);
        assertEquals(0, notifications().getActiveNotifications().length);
        assertTrue(startedServices().isEmpty());
        assertTrue(activity.sirenSwitch.isChecked());
        assertTrue(activity.flashlightSwitch.isChecked());
    }

    private static LocationManager locationManager() {
        return app().getSystemService(LocationManager.class);
    }

    /** The TextView under root that shows the given text, or null. */
    private static TextView find(View root, String text) {
        // Searches depth-first and returns the first TextView, in child order, whose text has the
        // same characters as text; contentEquals also matches styled text. A ViewGroup is searched
        // but is never itself the match.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        } else if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        return null;
    }

    private static TextView restartAction(MainActivity activity) {
        // Searches the whole window, decor included, for the view labelled with the restart
        // string, or returns null.
        return find(activity.getWindow().getDecorView(), text(R.string.restart));
    }

    @Test
    public void theLastFixAndItsAddressShowAndCopyToTheClipboard() throws Exception {
        returningUser();
        grant(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        fixWithAddress();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The address lookup ends after start-up, so the test waits for it.
        waitUntil(() -> activity.address != null);
        // The coordinates, separated by two spaces, with the address on the second line; the
        // clipboard gets the same text.
        String shown = "22.5  114.25\n12 Main St, Springfield, Utopia";
        assertEquals(shown, activity.latestLocationText.getText().toString());
        assertEquals(R.drawable.ic_gps_ok, shadowOf(activity.gpsStatusButton.getDrawable()).getCreatedFromResId());

        activity.clipboardButton.performClick();
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(text(R.string.address_copied_clipboard), toast());

        // one GPS status listener however often the screen resumes, and none once it is gone
        List<?> gpsListeners = ((GpsStatusShadow) Shadow.extract(locationManager())).gpsListeners;
        controller.pause().resume();
        // Pausing and resuming does not add a second listener.
        assertEquals(1, gpsListeners.size());
        controller.pause().stop().destroy();
        assertTrue(gpsListeners.isEmpty());
    }

    @Test
    public void withoutALastFixAnUpdateReachesTheScreenAndEndsTheUpdates() throws Exception {
        returningUser();
        grant(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        Location fix = fixWithAddress();
        // Clearing the GPS provider's last fix makes the activity request updates, which shows up
        // as requestListener.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MainActivity activity = start();
        waitUntil(() -> activity.requestListener != null);
        shadowOf(locationManager()).simulateLocation(fix);
        waitUntil(() -> activity.address != null);
        assertEquals("22.5  114.25\n12 Main St, Springfield, Utopia", activity.latestLocationText.getText().toString());
        // The first usable update removes the listener and ends the request.
        assertNull(activity.requestListener);
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutNetworkTheCoordinatesShowAndTheLookupIsRetried() throws Exception {
        returningUser();
        grant(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        fixWithAddress();
        // From here every lookup throws IOException.
        GeocoderShadow.offline = true;
        MainActivity activity = start();
        waitUntil(() -> activity.retryLocation);
        // Without an address, the coordinates show on two labelled lines plus the network hint,
        // and retryLocation stays set.
        assertEquals("Latitude: 22.5\nLongitude: 114.25\n" + text(R.string.connect_network_get_address),
                activity.latestLocationText.getText().toString());

        // back online, the next 5 s tick looks again; here no address is known for the place
        GeocoderShadow.offline = false;
        // An empty list is a lookup that succeeds but finds nothing.
        GeocoderShadow.addresses = new ArrayList<>();
        idle(5000);
        waitUntil(() -> !activity.retryLocation
                && activity.latestLocationText.getText().toString().endsWith(text(R.string.cannot_find_address)));
        // The stored address is the coordinate text alone; the not-found notice appears only on
        // screen.
        assertEquals("Latitude: 22.5\nLongitude: 114.25", activity.address);
    }

    @Test
    public void locationOffShowsItsMessageAndTheSettingsAreOffered() throws Exception {
        returningUser();
        grant(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With show_gps_dialog off, the location-off state is only written into the text.
        defaults().edit().putBoolean("show_gps_dialog", false).commit();
        MainActivity quiet = start();
        // Waits until gpsChecked is cleared, then confirms that no dialog was shown.
        waitUntil(() -> !quiet.gpsChecked);
        assertFalse(quiet.gpsDialogShown);
        assertEquals(text(R.string.location_is_off_message), quiet.latestLocationText.getText().toString());
        // A tap on the location text explains the problem and offers the location settings.
        quiet.latestLocationText.performClick();
        assertEquals(text(R.string.error_location_off), dialogText(dialog(), android.R.id.message));
        click(BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextActivity().getAction());
        assertEquals(text(R.string.switch_to_on), toast());

        // with the dialog setting on, the failed settings check asks to turn location on
        defaults().edit().putBoolean("show_gps_dialog", true).commit();
        MainActivity asking = start();
        // With the setting on, gpsDialogShown becomes true.
        waitUntil(() -> asking.gpsDialogShown);
    }

    @Test
    public void statusIconsFollowTheirStateAndTapsOfferToTurnThemOn() {
        returningUser();
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        MainActivity activity = start();

        // Wi-Fi state reaches the icon through this broadcast, and idle(0) delivers it.
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle(0);
        assertEquals(R.drawable.ic_wifi_ok, shadowOf(activity.wifiStatusButton.getDrawable()).getCreatedFromResId());
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        idle(0);
        activity.wifiStatusButton.performClick();
        // Confirming the Wi-Fi offer opens the wireless settings and tells the user to switch
        // Wi-Fi on.
        click(BUTTON_POSITIVE);
        assertEquals("android.settings.WIRELESS_SETTINGS", nextActivity().getAction());
        assertEquals(text(R.string.switch_wifi_to_on), toast());

        assertEquals(R.drawable.ic_bluetooth_off, shadowOf(activity.bluetoothStatusButton.getDrawable()).getCreatedFromResId());
        activity.bluetoothStatusButton.performClick();
        click(BUTTON_POSITIVE);
        // Confirming the Bluetooth offer enables the adapter directly. The icon changes only when
        // the state broadcast arrives.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(0);
        assertEquals(R.drawable.ic_bluetooth_ok, shadowOf(activity.bluetoothStatusButton.getDrawable()).getCreatedFromResId());

        // The data icon goes to the wireless settings without a dialog.
        activity.dataStatusButton.performClick();
        assertEquals("android.settings.WIRELESS_SETTINGS", nextActivity().getAction());
        assertEquals(text(R.string.switch_data_to_on), toast());
        // Data state comes through the activity's PhoneStateListener, called here directly.
        activity.phoneStateListener.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
        assertEquals(R.drawable.ic_data_ok, shadowOf(activity.dataStatusButton.getDrawable()).getCreatedFromResId());

        activity.gpsStatusButton.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextActivity().getAction());
        assertEquals(text(R.string.switch_to_on), toast());

        // The info button shows a dialog explaining the icons, and find locates the Wi-Fi
        // explanation in it.
        activity.locationInfoButton.performClick();
        idle(0);
        assertEquals(text(R.string.status_explain_title), dialogText(dialog(), R.id.alertTitle));
        assertNotNull(find(dialog().getWindow().getDecorView(), text(R.string.status_explain_wifi)));
    }

    @Test
    public void menuOpensSettingsTipsAboutAndTheMap() {
        returningUser();
        MainActivity activity = start();
        Class<?>[] screens = {SettingsActivity.class, TipsWidgetShortcutActivity.class, AboutActivity.class};
        int[] items = {R.id.action_settings, R.id.action_tipswidgetshortcut, R.id.action_about};
        // Menu items and the screens they open are matched by index.
        for (int i = 0; i < 3; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), nextActivity().getComponent().getClassName());
        }

        // no location yet: one retry a second later, then the error
        shadowOf(activity).clickMenuItem(R.id.action_open_map);
        // The map item asks for confirmation before it opens anything.
        click(BUTTON_POSITIVE);
        idle(1000);
        assertNull(nextActivity());
        assertEquals(text(R.string.error_try_again_later), toast());
        // Once mapsUrl is set, the confirmed item views exactly that URL.
        activity.mapsUrl = "https://www.google.com/maps/search/?api=1&query=1.0,2.0";
        shadowOf(activity).clickMenuItem(R.id.action_open_map);
        click(BUTTON_POSITIVE);
        assertEquals(activity.mapsUrl, nextActivity().getDataString());
    }

    @Test
    public void adsDialogsStoreTheChosenAdsType() {
        // Only ranBefore is set, so this start goes straight to the ads-choice dialog.
        prefs().edit().putBoolean("ranBefore", true).commit();
        start();
        click(BUTTON_NEGATIVE);
        // Declining once asks again in a second dialog, and declining that returns to the first.
        assertEquals(text(R.string.ask_personal_ads_again_title), dialogText(dialog(), android.R.id.message));
        click(BUTTON_NEGATIVE);
        assertEquals(text(R.string.ask_personal_ads_content), dialogText(dialog(), android.R.id.message));
        click(BUTTON_NEGATIVE);
        // A final decline and accept store non-personalised ads and open no screen.
        click(BUTTON_POSITIVE);
        assertEquals("non_personalised", defaults().getString("type_of_ads", ""));
        assertNull(nextActivity());

        defaults().edit().remove("type_of_ads").commit();
        start();
        click(BUTTON_POSITIVE);
        // Accepting the first dialog stores personalised ads and thanks the user.
        assertEquals("personalised", defaults().getString("type_of_ads", ""));
        assertEquals(text(R.string.thank_you), toast());
    }

    @Test
    public void bannerAndInterstitialLoadAndTheInterstitialShowsByItsRule() {
        returningUser();
        MainActivity activity = start();
        // After 100 ms of idling, the banner is visible, adFrequency is 5 and an interstitial is
        // loaded.
        idle(100);
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        assertEquals(5, activity.adFrequency);
        assertNotNull(activity.interstitialAd);

        activity.adFrequency = 2;
        activity.adsAllowed = false;
        // The interstitial is kept while ads are not allowed, and again below while a review was
        // requested.
        activity.maybeShowInterstitial();
        activity.adsAllowed = true;
        activity.reviewRequested = true;
        activity.maybeShowInterstitial();
        assertNotNull(activity.interstitialAd);
        activity.reviewRequested = false;
        activity.maybeShowInterstitial();
        // With both cleared, the interstitial is shown and the reference dropped.
        assertNull(activity.interstitialAd);
        idle(0);
        // The next idle loads a replacement.
        assertNotNull(activity.interstitialAd);

        defaults().edit().putString("type_of_ads", "non_personalised").commit();
        MainActivity nonPersonal = start();
        idle(100);
        // With non-personalised ads the frequency is 3 instead of 5.
        assertEquals(3, nonPersonal.adFrequency);
    }

    @Test
    public void reviewIsRequestedThirtyDaysAfterTheLastAndItsDateIsSaved() {
        returningUser();
        // Both the install date and the last review date lie 31 days back, beyond the 30-day
        // interval.
        long old = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31);
        prefs().edit().putLong("1stInstallDate", old).putLong("lastReviewPopDate", old).commit();
        MainActivity activity = start();
        // Opening About is what triggers the review request here.
        shadowOf(activity).clickMenuItem(R.id.action_about);
        idle(0);
        assertTrue(activity.reviewRequested);
        long saved = prefs().getLong("lastReviewPopDate", 0);
        // The saved date is the current time, more than 30 days after the old one.
        assertTrue(saved > old + TimeUnit.DAYS.toMillis(30));

        MainActivity again = start();
        // Right after that save, a new activity's request is refused.
        again.requestReview();
        assertFalse(again.reviewRequested);
    }

    @Test
    public void aStaleUpdateDownloadsAndRestartCompletesIt() {
        returningUser();
        try {
            // An available update with version code 13 opens nothing within a second; the 14 below
            // opens the store page.
            StoreAppUpdateManager.setUpdateAvailable(13, AppUpdateType.FLEXIBLE);
            start();
            idle(1000);
            assertNull(nextActivity());

            StoreAppUpdateManager.setUpdateAvailable(14, AppUpdateType.FLEXIBLE);
            MainActivity declining = start();
            idle(1000);
            // the user backs out of the store page: the app stops listening to the download
            shadowOf(declining).receiveResult(nextActivity(), Activity.RESULT_CANCELED, null);
            idle(1000);
            assertNull(restartAction(declining));

            StoreAppUpdateManager.setUpdateAvailable(14, AppUpdateType.FLEXIBLE);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            idle(1000);
            // The store page for this package opens to start the flexible update.
            assertEquals("market://details?id=valvadex.ai_jaspery125.SOS", nextActivity().getDataString());
            idle(1000);
            TextView restart = restartAction(activity);
            // back from elsewhere, the downloaded update is offered again
            controller.pause().resume();
            idle(2000);
            assertNotSame(restart, restartAction(activity));
            // Restart completes the install, after which the manager reports no update available.
            restartAction(activity).performClick();
            activity.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(TaskExecutors.MAIN_THREAD,
                    info -> assertEquals(UpdateAvailability.UPDATE_NOT_AVAILABLE, info.updateAvailability()));
            idle(0);
        } finally {
            // Completing the update in finally leaves no pending update for later tests.
            AppUpdateManagerFactory.create(app()).completeUpdate();
        }
    }

    @Test
    public void keepScreenAwakeAppliesOnStart() {
        returningUser();
        defaults().edit().putBoolean("keep_screen_awake", true).commit();
        MainActivity activity = start();
        idle(1000);
        // With keep_screen_awake on, the window carries FLAG_KEEP_SCREEN_ON.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void themeSettingColoursTheLabelsFromTheStartAndAfterTheSettings() throws Exception {
        returningUser();
        // The dark theme, the siren action, a pending camera permission request and an available
        // update are all set before a start that carries the SOS signal.
        defaults().edit().putString("theme_color", "dark").putBoolean("check_box_play_siren", true).commit();
        prefs().edit().putBoolean("needCameraPerm", true).commit();
        StoreAppUpdateManager.setUpdateAvailable(14, AppUpdateType.FLEXIBLE);
        Intent signal = new Intent(app(), MainActivity.class).putExtra("main_activity_signal", "sos");
        try {
            // The default night mode is static and shared by every activity, so it is set before
            // the start and reset in finally.
            nightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, signal).setup();
            MainActivity activity = controller.get();
            // The dark setting turns night mode on before the layout appears, which gives the dark
            // window background and white labels.
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            assertEquals(0xFF121212, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
            assertEquals(Color.WHITE, activity.sirenSwitch.getCurrentTextColor());
            // the widget's SOS runs once, in the activity on screen
            idle(1000);
            // The night-mode switch made during start-up did not replace this activity.
            assertSame(activity, controller.get());
            assertEquals(Arrays.asList(Siren.class.getName()), startedServices());
            // the update is offered and the camera permission asked for, once each
            assertEquals("market", nextActivity().getScheme());
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextActivity().getAction());

            // light chosen in the settings, then back: the activity is made again in light colours
            controller.pause().stop();
            defaults().edit().putString("theme_color", "light").commit();
            // applyTheme with light changes the night mode, so the stopped activity is made again
            // when it returns.
            MainActivity.applyTheme("light");
            idle(0);
            controller.restart().start().resume();
            idle(1000);
            assertNotSame(activity, controller.get());
            assertEquals(Color.BLACK, controller.get().sirenSwitch.getCurrentTextColor());
            // the siren is not started again, neither by the signal nor by the restored switch,
            // and neither the update nor the camera permission is asked for again
            assertTrue(startedServices().isEmpty());
            assertNull(nextActivity());
        } finally {
            AppUpdateManagerFactory.create(app()).completeUpdate();
            // Puts the global night mode back for the next test.
            nightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }
}
