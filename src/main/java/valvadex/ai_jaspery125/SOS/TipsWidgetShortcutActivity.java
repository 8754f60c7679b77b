/*
 * Shows the tips screen as a tabbed pager with a toolbar and a banner ad, after applying the
 * language saved under app_lang the same way ShortcutsActivity does. The widget providers open it
 * as a new task a few seconds after the first widget is added. onCreate sets the locale before
 * inflating the layout, wires TipsPagerAdapter to the ViewPager and TabLayout, makes the toolbar
 * the action bar with an up arrow, starts the ads SDK and loads the banner 100 ms later.
 */
package valvadex.ai_jaspery125.SOS;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.tabs.TabLayout;

import sos.common.ui.tips.pager.TipsPagerAdapter;

import java.util.Locale;

public class TipsWidgetShortcutActivity extends AppCompatActivity {
    public AdView adView;
    public AdRequest adRequest;
    public SharedPreferences prefs;
    public SharedPreferences defaultPrefs;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //SharedPreferences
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

            // "en" gives a language-only locale, "pt_BR" adds a country, a third part adds a
            // variant, and more parts or any exception give English.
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
        // The layout is inflated only after the locale update, so its strings resolve in the
        // chosen language.
        setContentView(R.layout.activity_tipswidgetshortcut);
        TipsPagerAdapter sectionsPagerAdapter = new TipsPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tips_ws_tabs);
        tabs.setupWithViewPager(viewPager);
        toolbar = findViewById(R.id.tips_ws_toolbar);
        // Once the toolbar is the action bar, the up arrow enabled below reaches
        // onOptionsItemSelected as android.R.id.home, and setTitle writes to the toolbar.
        getDelegate().setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_activity_tips_widget_shortcut);


        // The completion listener is empty, so nothing waits for initialisation before the banner
        // load below.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });

        // The banner lookup and load run on the main thread 100 ms after being posted, not inside
        // onCreate itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
        /* ADS */
                adView = findViewById(R.id.tips_ws_bannerAdView);
                adView.setVisibility(View.VISIBLE);
                // The request is built once and kept in the field, so a later run of this block
                // reuses it.
                if (adRequest == null) {

                    // Only a stored type_of_ads equal to the first entry of ads_type_entryvalue
                    // gets a plain request; any other value, including the "" default when nothing
                    // is stored, takes the else branch.
                    if (defaultPrefs.getString("type_of_ads", "").equals(getResources().getStringArray(R.array.ads_type_entryvalue)[0])) {
                        AdRequest.Builder builder = new AdRequest.Builder();
                        adRequest = builder.build();
                    } else {
                        Bundle extras = new Bundle();
                        // npa set to "1" in the AdMob network extras asks for non-personalised
                        // ads.
                        extras.putString("npa", "1");
                        AdRequest.Builder builder = new AdRequest.Builder();
                        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                        adRequest = builder.build();
                    }

                }

                adView.loadAd(adRequest);
            }
        }, 100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up closes this activity instead of navigating to a parent; returning true marks the
            // item as handled.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
