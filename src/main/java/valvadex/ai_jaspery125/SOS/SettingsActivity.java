/*
 * Shows the app's settings as a preference screen hosted by the activity, with the nested
 * PrefsFragment holding the preferences from pref_main. The activity's onCreate applies the stored
 * app language to its resources, then fills static fields that the fragment reads: the custom
 * message and camera-permission flag from the private "pref" file, and whether the device has a
 * flash. onStart rebuilds the contacts summary and reloads the message, and the fragment shows
 * both as summaries. The fragment removes items the device or API level can't use, and on each
 * resume enables or disables items by the runtime permissions held.
 */
package valvadex.ai_jaspery125.SOS;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.sos.ui.ContactNumbers;
import app.sos.ui.DelegatingPreferenceActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

public class SettingsActivity extends DelegatingPreferenceActivity {

	/**
	 * Static so the fragment can read them; hasFlash stays true until onCreate checks the flash
	 * feature, and needCameraPerm comes from the "needCameraPerm" key in "pref".
	 */
	public static boolean hasFlash = true, needCameraPerm;
	
    public SharedPreferences prefs;
    public SharedPreferences defaultPrefs;
    public PackageManager packageManager;
    public static String customMessage;
    /**
     * A shared builder that onStart clears and refills, and that the fragment hands to the
     * contacts button as its summary.
     */
    public static StringBuilder smsSummary = new StringBuilder();
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onIsMultiPane() {
        // Masks out the screen size bits and compares them with the extra-large class, so only
        // extra-large screens use two panes.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public boolean isValidFragment(String fragmentName) {
        // Only these two fragment class names may be loaded into this activity; any other name is
        // rejected.
        return PreferenceFragment.class.getName().equals(fragmentName) || PrefsFragment.class.getName().equals(fragmentName);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class PrefsFragment extends PreferenceFragment {
    	public EditTextPreference fireNumber, policeNumber, ambulanceNumber;
    	public CheckBoxPreference callEmergencyBox, sendSmsBox, flashSignalBox;
    	public ListPreference appLang, themeColor, adsType, flashSpeed;
    	public Preference contactButton, messageButton, grantCallPerm, grantCallPerm2,
    	grantLocationPerm, grantCameraPerm;
    	public PreferenceCategory sosTriggers, sosGpSettings, generalSettings, rescueGpSettings;
    	
    	 @Override
         public void onCreate(Bundle savedInstanceState) {
             super.onCreate(savedInstanceState);
             // The preferences looked up below come from this resource, so it must be added before
             // any findPreference call.
             addPreferencesFromResource(R.xml.pref_main);
             setHasOptionsMenu(true);
             
             callEmergencyBox = (CheckBoxPreference) findPreference("check_box_call_em");
             sendSmsBox = (CheckBoxPreference) findPreference("check_box_send_sms");
             flashSignalBox = (CheckBoxPreference) findPreference("check_box_flash_sos_signal");
             CheckBoxPreference maxSirenBox = (CheckBoxPreference) findPreference("check_box_play_siren");
             grantCallPerm = findPreference("button_grant_call_perm");
             grantLocationPerm = findPreference("button_grant_location_perm");
             grantCameraPerm = findPreference("button_grant_camera_perm");
             grantCallPerm2 = findPreference("button_grant_call_perm2");
             
             sosTriggers = (PreferenceCategory) findPreference("sos_triggers");
             sosGpSettings = (PreferenceCategory) findPreference("sos_gp_settings");
             rescueGpSettings = (PreferenceCategory) findPreference("rescue_gp_settings");
             generalSettings = (PreferenceCategory) findPreference("general_settings");
             
             contactButton = findPreference("button_to_contact");
             messageButton = findPreference("button_to_message");
             
             adsType = (ListPreference) findPreference("type_of_ads");
             flashSpeed = (ListPreference) findPreference("speed_of_flashlight");
             themeColor = (ListPreference) findPreference("theme_color");
             appLang = (ListPreference) findPreference("app_lang");
             
             fireNumber = (EditTextPreference) findPreference("fire_number");
             policeNumber = (EditTextPreference) findPreference("police_number");
             ambulanceNumber = (EditTextPreference) findPreference("ambulance_number");
             
             // Shows each stored emergency number as its summary straight away and keeps the
             // summary in step with later edits.
             initSummary(fireNumber);
             initSummary(policeNumber);
             initSummary(ambulanceNumber);
             
             // customMessage is set in the activity's onCreate after the fragment transaction is
             // committed; the transaction runs later, so the value is there by now.
             messageButton.setSummary(customMessage);
             
             adsType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                 @Override
                 public boolean onPreferenceChange(final Preference preference, final Object value) {
                	 // The value is only accepted after this listener returns true. At index 1 of
                	 // ads_type_entryvalue, API 28 and up shows the restart notice 3 s after the
                	 // first toast and returns. Older versions fall through to an immediate
                	 // notice. The toasts use the activity kept here, as the fragment may be gone by
                	 // then.
                	 final Activity activity = getActivity();
                	 new Handler().postDelayed(new Runnable(){
                	   public void run(){
                		   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                			   if (value.toString().equals(activity.getResources().getStringArray(R.array.ads_type_entryvalue)[1])) {
                                  Toast.makeText(activity, activity.getString(R.string.ask_personal_ads_again_title), Toast.LENGTH_LONG).show();	
                                  new Handler().postDelayed(new Runnable(){
                                	   public void run(){
                                		   Toast.makeText(activity, activity.getString(R.string.setting_apply_after_restart), Toast.LENGTH_SHORT).show();
                                	   }
                                  }, 3000);
                                  
                                  return;
                              }
                		   } else {
                			   if (value.toString().equals(activity.getResources().getStringArray(R.array.ads_type_entryvalue)[1])) {
                                  Toast.makeText(activity, activity.getString(R.string.ask_personal_ads_again_title), Toast.LENGTH_LONG).show();	
                              }
                		   }
                		   
                		   Toast.makeText(activity, activity.getString(R.string.setting_apply_after_restart), Toast.LENGTH_SHORT).show();  
                         }
                	 }, 400);
                     return true;
                 }
             });
             
             themeColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                 @Override
                 public boolean onPreferenceChange(final Preference preference, final Object value) {
                	 
                	 // The new value is passed on before the preference is saved, since the
                	 // listener runs first and the change is only kept once it returns true.
                	 MainActivity.applyTheme(value.toString());
                	 Snackbar.make(getView(), getString(R.string.setting_apply_after_restart), Snackbar.LENGTH_LONG).show();
                	 
                     return true;
                 }
             });
             
             appLang.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {             
            	 @Override
                 public boolean onPreferenceChange(final Preference preference, final Object value) {
                	 
                	 // The language is read only in SettingsActivity.onCreate, so a new choice
                	 // shows once the activity is created again.
                	 Snackbar.make(getView(), getString(R.string.setting_apply_after_restart), Snackbar.LENGTH_LONG).show();
                     return true;
                 }
             });
             
             // The theme choice is dropped below API 29.
             if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            	 generalSettings.removePreference(themeColor);
            	 
             }
             // Depends on hasFlash, which the activity's onCreate sets from the flash feature
             // check; without a flash, the flash toggle, the camera grant button and the flash
             // speed list are dropped.
             if(!hasFlash) {
            	 sosTriggers.removePreference(flashSignalBox);
            	 sosTriggers.removePreference(grantCameraPerm);
            	 sosGpSettings.removePreference(flashSpeed);
             }
         }
    	 
    	 @Override
         public void onResume() {
    		// Runtime checks run only from API 23, above LOLLIPOP_MR1; below that every else
    		// branch runs, so all items are enabled and the grant buttons removed. This runs on
    		// every resume, so returning from a permission dialog refreshes the screen.
    		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
 	            != PackageManager.PERMISSION_GRANTED) {
 	    
 	            // Without call permission the call toggle and all three number fields are
 	            // disabled; the two grant buttons ask for CALL_PHONE with request code 2 and
 	            // return false, so the click is not reported as handled.
 	            callEmergencyBox.setEnabled(false);
 	            fireNumber.setEnabled(false);
 	            policeNumber.setEnabled(false);
 	            ambulanceNumber.setEnabled(false);
 	            
 	            grantCallPerm.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
 	                @Override
 	                public boolean onPreferenceClick(Preference preference) {
 	                	ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 2);
 	                    return false;
 	                }
 	            });
 	            
 	            grantCallPerm2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	                @Override
	                public boolean onPreferenceClick(Preference preference) {
	                	ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 2);
	                    return false;
	                }
 	            });
 	        } else {
 	            callEmergencyBox.setEnabled(true);
 	            fireNumber.setEnabled(true);
	            policeNumber.setEnabled(true);
	            ambulanceNumber.setEnabled(true);
	            sosTriggers.removePreference(grantCallPerm);
	            rescueGpSettings.removePreference(grantCallPerm2);
 	        }

 	        // Both coarse and fine location must be granted; missing either disables the SMS
 	        // toggle, and the button asks for both with request code 1.
 	        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
	            != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
	            != PackageManager.PERMISSION_GRANTED)) {
 	            sendSmsBox.setEnabled(false);
 	            
 	            grantLocationPerm.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
 	                @Override
 	                public boolean onPreferenceClick(Preference preference) {
 	                	ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}
 	                	, 1);
 	                    return false;
 	                }
 	            });
 	        } else {
 	            sendSmsBox.setEnabled(true);
 	            sosTriggers.removePreference(grantLocationPerm);
 	        }
 	        
 	        // Camera permission is checked only when needCameraPerm is set; when it is clear, the
 	        // flash toggle is enabled without a check. The null checks cover findPreference
 	        // finding no such key.
 	        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && needCameraPerm && 
 	        ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
 	        if (flashSignalBox != null) {
 	        	flashSignalBox.setEnabled(false);
 	        }
 	        if (grantCameraPerm != null) {
 	        	grantCameraPerm.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
 	                @Override
 	                public boolean onPreferenceClick(Preference preference) {
 	                	// Request code 4 marks the camera request.
 	                	ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 4);
 	                    return false;
 	                }
 	            });
 	        }
 	        } else {
 	        	if (flashSignalBox != null) {
 	        		flashSignalBox.setEnabled(true);
 	        	}
 	        	if (grantCameraPerm != null) {
 	        		sosTriggers.removePreference(grantCameraPerm);
 	        	}
 	        }     	
    		 
    		 super.onResume();
    	 }
    	
    	 @Override
    	 public void onStart() {
    		// The 1000 ms delay below matches the activity's delayed reload of customMessage in
    		// its own onStart, so the summary can pick up text saved in MessageActivity.
    		contactButton.setSummary(SettingsActivity.smsSummary);
         	new Handler().postDelayed(new Runnable() {
         		@Override
                 public void run() {
                 	messageButton.setSummary(SettingsActivity.customMessage) ;
                 }
         	}, 1000);
         	
         	super.onStart();
    	}
    	
    }
    
    /**
     * Attaches the shared summary listener, then calls it once with the value stored in the
     * default preferences, or an empty string if there is none, so the summary is set before any
     * edit.
     */
    public static void initSummary(Preference preference) {
    	preference.setOnPreferenceChangeListener(summaryListener);
    	summaryListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }
    
    /**
     * Sets the summary to the new value. A ListPreference shows the entry label at the value's
     * index, or no summary when the value is not among its entry values; other types show the raw
     * string, so a number "112" shows as "112". Returning true lets the change be stored.
     */
    public static Preference.OnPreferenceChangeListener summaryListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            CharSequence summary = stringValue;

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                
                summary = prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null;
            }

            preference.setSummary(summary);
            return true;
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	ActionBar actionBar = getDelegate().getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
    	
    	prefs = getSharedPreferences("pref", MODE_PRIVATE);
    	prefs.edit();
    	
    	defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        defaultPrefs.edit();
        
        // The language code defaults to "en"; it is split on "_" into up to three parts for
        // language, country and variant, and any other count falls back to English.
        String lang = defaultPrefs.getString("app_lang", "en");
        
    	try {		
    		WebView mWebView = new WebView(this);
    		mWebView.destroy();
    		
    		String[] locale_raw = lang.split("_");
    		Locale locale;
    		
    		if (locale_raw.length == 1) { // en
    			locale = new Locale(locale_raw[0]);
            } else if (locale_raw.length == 2) { // en_US
            	locale = new Locale(locale_raw[0], locale_raw[1]);
            } else if (locale_raw.length == 3) { // zh_TW_ROC
            	locale = new Locale(locale_raw[0], locale_raw[1], locale_raw[2]);
            } else {
            	locale = new Locale("en");
            }
    		
    		// Updating the base context's resources here, before the fragment and the title load
    		// strings, makes them use the chosen language; any exception takes the catch and
    		// applies English the same way.
    		Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
            
    	} catch (Exception e) {
    		
    		WebView mWebView = new WebView(this);
    		mWebView.destroy();

    		Locale locale = new Locale("en");
    		Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
            
    	}
    	
        // The transaction is committed here but runs after onCreate returns, so the statics set
        // below are in place when PrefsFragment.onCreate reads them.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
        
        setTitle(R.string.title_settings);
        
        customMessage = prefs.getString("custom_message", getString(R.string.default_sms_message));
        
    	needCameraPerm = prefs.getBoolean("needCameraPerm", false);
    	
		packageManager = getPackageManager();
		hasFlash = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();

		if (id == android.R.id.home) {
			// The up arrow enabled in onCreate closes this screen.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onStart() {
    	// smsln is 47. The stored numbers for the ten keys in ContactNumbers.contactNumbers are
    	// joined with ", ", the trailing separator is cut, and anything longer than 47 characters
    	// is cut to 47 plus "...". For example, "111" and "222" give "111, 222, " and then "111,
    	// 222".
    	final int smsln = 56-9;
    	
    	// Contacts summary
    	if (smsSummary.length() > 0) {
			// Clearing first is needed because the builder is static and keeps the last build
			// across starts.
			smsSummary.delete(0, smsSummary.length());
		}
    	
    	for (int i = 0; i < 10; i++) {
    		String numbers = prefs.getString(ContactNumbers.contactNumbers[i], "");
    		
    		if (numbers.length() > 0) {
    			smsSummary.append(numbers + ", "  );
    		}
    	}
    	
    	if (smsSummary.length() > 0) {
    	    // Runs only when at least one number was appended, so there is always a trailing ", "
    	    // to remove; a result of 60 characters is then cut to 47 and becomes 50 with "...".
    	    smsSummary.delete(smsSummary.length() - 2,smsSummary.length());
    	    
    	    if(smsSummary.length() > smsln) {
       	 	smsSummary.delete(smsln, smsSummary.length());
       	 	smsSummary.append("...");
          }
    	} 
    	
    	// Delayed by 1000 ms, like the fragment's message summary update in its onStart.
    	new Handler().postDelayed(new Runnable() {
    		@Override
            public void run() {
               customMessage = prefs.getString("custom_message", getString(R.string.default_sms_message));
            }
    	}, 1000);
    	
    	super.onStart();
    }
}
