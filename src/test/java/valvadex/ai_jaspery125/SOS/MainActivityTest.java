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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valvadex.ai_jaspery125.SOS.TestUtil.*;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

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
        assertEquals(app().getString(R.string.agreement), dialogText(dialog(), android.R.id.message));
        click(BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("ranBefore", false));
        answer(activity, 2, PERMISSION_GRANTED);
        answer(activity, 1, PERMISSION_GRANTED);
        assertEquals(app().getString(R.string.ask_personal_ads_content), dialogText(dialog(), android.R.id.message));
    }

    @Test
    public void firstRunDisagreeFinishesAndAsksAgainNextTime() {
        MainActivity activity = start();
        click(BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(prefs().getBoolean("ranBefore", false));
    }

    @Test
    public void deniedPermissionsExplainOnceAndCanBeAskedAgain() {
        returningUser();
        MainActivity activity = start();
        String[] location = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
        activity.onRequestPermissionsResult(1, location, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals(app().getString(R.string.message_dont_work_no_locate_permission), dialogText(dialog(), android.R.id.message));
        assertEquals(app().getString(R.string.no_location_perm), activity.latestLocationText.getText().toString());
        click(BUTTON_POSITIVE);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // a second denial updates the text but shows no second dialog
        activity.onRequestPermissionsResult(1, location, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertFalse(dialog().isShowing());
        // a tap on the location text explains again
        activity.latestLocationText.performClick();
        assertEquals(app().getString(R.string.message_dont_work_no_locate_permission), dialogText(dialog(), android.R.id.message));

        activity.onRequestPermissionsResult(2, new String[]{CALL_PHONE}, new int[]{PERMISSION_DENIED});
        assertEquals(app().getString(R.string.message_dont_work_no_call_permission), dialogText(dialog(), android.R.id.message));
        click(BUTTON_POSITIVE);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void languageComesFromTheSettingOrTheSystemBeforeTheLayout() {
        Locale system = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("zh", "TW"));
            MainActivity activity = start();
            assertEquals("zh_TW_#Hant", defaults().getString("app_lang", ""));
            assertEquals("TW", activity.getResources().getConfiguration().getLocales().get(0).getCountry());
            // the setting defaults are written on first start
            assertEquals("normal", defaults().getString("speed_of_flashlight", ""));
            assertEquals("sos", defaults().getString("front_page_choice", ""));
            assertEquals("follow_system", defaults().getString("theme_color", ""));

            Locale.setDefault(Locale.FRENCH);
            defaults().edit().remove("app_lang").commit();
            start();
            assertEquals("en", defaults().getString("app_lang", ""));

            defaults().edit().putString("app_lang", "de").commit();
            activity = start();
            assertEquals("de", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            Locale.setDefault(system);
        }
    }

    @Test
    public void bottomNavigationShowsEachTabsControlsAndTheFrontPageSettingPicksOne() {
        returningUser();
        MainActivity activity = start();
        View sosTab = activity.findViewById(R.id.sos_tab);
        View rescueTab = activity.findViewById(R.id.rescue_tab);
        assertEquals(View.VISIBLE, sosTab.getVisibility());
        assertEquals(View.GONE, rescueTab.getVisibility());
        activity.bottomNavigation.setSelectedItemId(R.id.navigation_rescue);
        assertEquals(View.GONE, sosTab.getVisibility());
        assertEquals(View.VISIBLE, rescueTab.getVisibility());

        defaults().edit().putString("front_page_choice", "rescue").commit();
        activity = start();
        assertEquals(R.id.navigation_rescue, activity.bottomNavigation.getSelectedItemId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rescue_tab).getVisibility());
    }

    private static void chooseAllSosActions() {
        defaults().edit().putBoolean("check_box_call_em", true).putBoolean("check_box_send_sms", true)
                .putBoolean("check_box_play_siren", true).putBoolean("check_box_flash_sos_signal", true).commit();
    }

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
        prefs().edit().putString("contactNum_1", "111").putString("contactNum_3", "333")
                .putInt("contactDialTo", 2).putString("custom_message", "Help me").commit();
        fixWithAddress();
        MainActivity activity = start();
        waitUntil(() -> activity.address != null);

        activity.sosButton.performLongClick();
        assertTrue(shadowOf(activity.vibrator).isVibrating());
        Intent sms = nextActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto: 111;333", sms.getDataString());
        assertEquals("Help me\nMy location: 22.5  114.25\n12 Main St, Springfield, Utopia "
                + "https://www.google.com/maps/search/?api=1&query=22.5,114.25", sms.getStringExtra("sms_body"));
        assertEquals(text(R.string.press_send_button_now) + "\n" + text(R.string.call_will_start_soon), toast());
        assertTrue(startedServices().contains(Flashlight.class.getName()));
        assertTrue(activity.flashlightSwitch.isChecked());
        // the release after a long press shows no hint
        activity.sosButton.performClick();
        assertEquals(text(R.string.press_send_button_now) + "\n" + text(R.string.call_will_start_soon), toast());

        idle(2000);
        assertTrue(startedServices().contains(Siren.class.getName()));
        assertTrue(activity.sirenSwitch.isChecked());
        assertEquals(text(R.string.siren_is_on), shadowOf(notifications().getActiveNotifications()[0].getNotification()).getContentTitle());
        idle(3000);
        assertEquals("tel:333", nextActivity().getDataString());
        activity.sosButton.performClick();
        assertEquals(text(R.string.long_press_to_sos), toast());
    }

    @Test
    public void sosReportsNoActionNoLocationAndNoNumber() {
        returningUser();
        MainActivity activity = start();
        activity.performSosActions();
        assertEquals(text(R.string.no_action_selected), toast());

        // no location permission: no SMS, and the call is tried at once
        defaults().edit().putBoolean("check_box_send_sms", true).putBoolean("check_box_call_em", true).commit();
        activity.performSosActions();
        assertTrue(ShadowToast.showedToast(text(R.string.error_no_location_perm_cannot_send)));
        assertEquals(text(R.string.error_no_phone_num_cannot_call), toast());

        // no address yet: nothing runs, and a later toast says how to send without a location
        grant(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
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
        assertNull(activity.getIntent().getStringExtra("main_activity_signal"));
        assertEquals(View.VISIBLE, activity.sosProgress.getVisibility());
        assertFalse(activity.sosButton.isEnabled());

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
        defaults().edit().putString("fire_number", "119").putString("police_number", "110")
                .putString("ambulance_number", "120").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.bottomNavigation.setSelectedItemId(R.id.navigation_rescue);
        Button[] buttons = {activity.actionButton, activity.secondaryButton, activity.extraButton};
        String[] numbers = {"tel:119", "tel:110", "tel:120"};
        for (int i = 0; i < 3; i++) {
            buttons[i].performLongClick();
            Intent call = nextActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals(numbers[i], call.getDataString());
        }
        assertTrue(prefs().getBoolean("justCalledRescue", false));
        activity.bottomNavigation.setSelectedItemId(R.id.navigation_sos);
        controller.pause().resume();
        assertEquals(R.id.navigation_rescue, activity.bottomNavigation.getSelectedItemId());
    }

    @Test
    public void rescueButtonsHintOnTapAndToastWithoutNumberOrPermission() {
        returningUser();
        MainActivity activity = start();
        for (Button button : new Button[]{activity.actionButton, activity.secondaryButton, activity.extraButton}) {
            ShadowToast.reset();
            button.performClick();
            assertEquals(text(R.string.long_press_trigger_button), toast());
            button.performLongClick();
            assertEquals(text(R.string.error_no_phone_num_cannot_call), toast());
            button.performClick();
            assertEquals(text(R.string.error_no_phone_num_cannot_call), toast());
        }
        defaults().edit().putString("fire_number", "119").commit();
        activity.actionButton.performLongClick();
        assertEquals(text(R.string.no_call_perm), toast());
        assertFalse(prefs().getBoolean("justCalledRescue", false));
    }

    @Test
    public void switchesRunTheServicesAndNotificationsTurnThemOffWhileAway() {
        returningUser();
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.sirenSwitch.setChecked(true);
        activity.flashlightSwitch.setChecked(true);
        assertEquals(Arrays.asList(Siren.class.getName(), Flashlight.class.getName()), startedServices());
        activity.sirenSwitch.setChecked(false);
        activity.flashlightSwitch.setChecked(false);
        assertEquals(Siren.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(Flashlight.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> service : new Class<?>[]{Siren.class, Flashlight.class}) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), service);
            running.add(info);
        }
        shadowOf(app().getSystemService(ActivityManager.class)).setServices(running);
        controller.pause().stop();
        String[] actions = {"StopSiren", "StopFlash"};
        for (int id = 101; id <= 102; id++) {
            PendingIntent turnOff = shadowOf(notifications()).getNotification(id).contentIntent;
            assertTrue(shadowOf(turnOff).isBroadcast());
            assertEquals(actions[id - 101], shadowOf(turnOff).getSavedIntent().getAction());
        }
        controller.restart().start().resume();
        assertEquals(0, notifications().getActiveNotifications().length);
        assertTrue(activity.sirenSwitch.isChecked());
        assertTrue(activity.flashlightSwitch.isChecked());
    }
}
