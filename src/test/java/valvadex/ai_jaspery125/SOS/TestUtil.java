package valvadex.ai_jaspery125.SOS;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: time, dialogs, preferences, permissions and a location fix. */
final class TestUtil {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("pref", 0);
    }

    static SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Lets the main looper run the work due in the next millis. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void click(int button) {
        dialog().getButton(button).performClick();
        idle(0);
    }

    static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** A user who agreed before and chose an ads type: no dialog on start. */
    static void returningUser() {
        prefs().edit().putBoolean("ranBefore", true).commit();
        defaults().edit().putString("type_of_ads", "personalised").commit();
    }

    /**
     * Sets the night mode once AppCompat forgets the activities of earlier tests, which are never
     * destroyed and which it would otherwise recreate.
     */
    static void nightMode(int mode) throws ReflectiveOperationException {
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** GPS on with a last known fix, and the Geocoder's address for it. */
    static Location fixWithAddress() {
        LocationManager manager = app().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.US);
        address.setSubThoroughfare("12");
        address.setThoroughfare("Main St");
        address.setLocality("Springfield");
        address.setCountryName("Utopia");
        GeocoderShadow.addresses = Collections.singletonList(address);
        GeocoderShadow.offline = false;
        return fix;
    }
}
