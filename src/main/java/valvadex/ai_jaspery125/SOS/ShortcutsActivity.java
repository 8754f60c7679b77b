/*
 * Handles taps on the widget buttons: it gives a short vibration, applies the language saved under
 * app_lang, then acts on the shortcut_signal extra. An sos signal is forwarded to MainActivity and
 * this activity finishes at once. Police, ambulance and fire read a number from the default
 * preferences and pass it to callNumber, which either starts a phone call or shows a toast and
 * finishes. After a call the activity stays open, and the start and resume counters finish it when
 * it comes back to the foreground.
 */
package valvadex.ai_jaspery125.SOS;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

public class ShortcutsActivity extends AppCompatActivity {
    public SharedPreferences prefs;
    public SharedPreferences defaultPrefs;
    public Vibrator vibrator;
    public String signal;
    /**
     * Counts onStart calls of this instance; the first start follows onCreate, so a value of 2
     * means the activity has returned to the foreground, for example after the call screen closes.
     */
    public int startCount = 0;
    public int resumeCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // One 60 ms pulse confirms the tap; API 26 and later take a VibrationEffect, older
        // versions take the duration directly, and a null vibrator is caught so the launch goes
        // on.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                vibrator.vibrate(VibrationEffect.createOneShot(60, VibrationEffect.DEFAULT_AMPLITUDE));
            else
                vibrator.vibrate(60);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        prefs = getSharedPreferences("pref", MODE_PRIVATE);
        prefs.edit();

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        defaultPrefs.edit();


        // Getting the current language
        String langcode = defaultPrefs.getString("app_lang", "en");

        //Changing the language of app according to current locale:
        Locale locale;
        try {
            WebView webView = new WebView(this);
            webView.destroy();

            // Splitting on underscores: "en" gives a language-only locale, "pt_BR" adds a country,
            // a third part becomes the variant, and four or more parts fall back to English; any
            // exception reaches the catch block, which applies English the same way.
            String[] temp = langcode.split("_");
            if (temp.length == 1) {
                locale = new Locale(temp[0]);
            } else if (temp.length == 2) {
                locale = new Locale(temp[0], temp[1]);
            } else if (temp.length == 3) {
                locale = new Locale(temp[0], temp[1], temp[2]);
            } else {
                locale = new Locale("en");
            }
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {
            WebView webView = new WebView(this);
            webView.destroy();
            locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
        AudioManager audioManager =
                (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        getPackageManager();


        NotificationManagerCompat.from(this);

        Intent intent = getIntent();

        signal = intent.getStringExtra("shortcut_signal");

        setTitle("");

        // Handle the shortcut (sos, police, fire, ambulance) that launched this activity
        if (signal != null && !signal.isEmpty()) {
            // The null and empty check above is needed because a switch on a null String throws
            // NullPointerException; a value outside the four cases leaves the activity open with
            // no action.
            switch (signal) {
                case "sos":
                    //starting MainActivity and signal SOS should be given on open MainActivity
                    Intent SOSIntent = new Intent(this, MainActivity.class);
                    SOSIntent.putExtra("main_activity_signal", "sos");
                    startActivity(SOSIntent);
                    // Finishing inside onCreate means onStart and onResume do not run for this
                    // instance, so the counters play no part in the SOS path.
                    finish();
                    break;
                case "police":
                    // An unset number comes back as the "" default, which sends callNumber to the
                    // no-number toast and finish().
                    callNumber(defaultPrefs.getString("police_number", ""));
                    break;
                case "ambulance":
                    callNumber(defaultPrefs.getString("ambulance_number", ""));
                    break;
                case "fire":
                    callNumber(defaultPrefs.getString("fire_number", ""));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the dialling path returns early and keeps the activity open; an empty number or a
     * missing CALL_PHONE permission both fall through to the toast and finish().
     */
    public final void callNumber(String number) {
        String no_call_perm_toast_msg = getString(R.string.no_call_perm);
        String no_num_prompt_msg = getString(R.string.error_no_phone_num_cannot_call);
        String toast_msg;

        // Check that there is a number and that we have permission to phone call
        if (number.length() > 0) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                // Change the title to "Press back button..." after 2 seconds
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setTitle(getString(R.string.press_back_button));
                    }
                }, 2000);

                Intent intent = new Intent(Intent.ACTION_CALL);
                // A stored number "555" becomes the URI tel:555; ACTION_CALL dials it without a
                // confirmation step, which is why the permission check comes first.
                intent.setData(Uri.parse("tel:" + number));
                startActivity(intent); // Start call
                return;
            } else {
                toast_msg = no_call_perm_toast_msg;
            }
        } else {
            toast_msg = no_num_prompt_msg;
        }
        // when "return" from method is not performed
        Toast toast = Toast.makeText(getApplicationContext(), toast_msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;

        // On API 21 to 25 the activity finishes on every second resume
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP && currentApiVersion <= Build.VERSION_CODES.N_MR1) {
            if (signal != null) {
                signal.equals("sos");
            }
            resumeCount = resumeCount + 1;
            if (resumeCount == 2) {
                finish();
            }
            if (resumeCount >= 2) { // reset the count for further launching
                resumeCount = 0;
            }
        }
    }


    @Override
    public void onStart() {
        // The activity finishes on every second start
        startCount = startCount + 1;
        // Trace for a call: onCreate dials and the first onStart sets 1; when the user returns,
        // the second onStart sets 2, finishes the activity and resets the count to 0.
        if (startCount == 2) {
            finish();
        }
        if (startCount >= 2) { // reset the count for further launching
            startCount = 0;
        }
        super.onStart();
    }
}
