/*
 * Runs the main screen: an SOS tab with siren and flashlight switches, and a rescue tab with three
 * call buttons. onCreate wires the views, status icons, receivers, notification channels, ads and
 * the first-run agreement and permission chain. onStart, onResume, onStop and onDestroy then start
 * and undo location polling, switch state, reminder notifications and listeners. A fix held in
 * lastLocation becomes address and mapsUrl through updateLocationAddress, and performSosActions
 * reads those two fields when it builds the message. It runs when the launching intent carries the
 * "sos" signal, and then texts, calls, sounds a siren or flashes the light as the settings choose.
 */
package valvadex.ai_jaspery125.SOS;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.sos.ui.AddressLookupThread;
import app.sos.ui.AdLoadCallback;
import app.sos.ui.AdsTypeDialogListener;
import app.sos.ui.AmbulanceCallLongClickListener;
import app.sos.ui.BluetoothEnableListener;
import app.sos.ui.ContactNumbers;
import app.sos.ui.CopyAddressClickListener;
import app.sos.ui.DialogConfirmListener;
import app.sos.ui.EmptyAlertListener;
import app.sos.ui.EmptyCancelListener;
import app.sos.ui.EmptyDismissListener;
import app.sos.ui.EmptyRetryListener;
import app.sos.ui.FireCallLongClickListener;
import app.sos.ui.FlashlightToggleListener;
import app.sos.ui.FlexibleUpdateListener;
import app.sos.ui.LocationSettingsListener;
import app.sos.ui.LocationUpdateTask;
import app.sos.ui.PoliceCallLongClickListener;
import app.sos.ui.PrimaryTriggerHintListener;
import app.sos.ui.RefreshClickListener;
import app.sos.ui.ReviewRequestListener;
import app.sos.ui.SecondaryTriggerHintListener;
import app.sos.ui.SirenToggleListener;
import app.sos.ui.SosHintClickListener;
import app.sos.ui.SosLongClickListener;
import app.sos.ui.StatusExplainDialogFragment;
import app.sos.ui.TertiaryTriggerHintListener;
import app.sos.ui.UpdateAvailabilityListener;
import app.sos.ui.UpdateCompleteClickListener;
import app.sos.ui.UpdateDownloadedListener;
import app.sos.ui.WifiEnableListener;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * The main activity of SOS app.
 */
public class MainActivity extends AppCompatActivity {
	public static final int NONE = 0;

	public Criteria locationCriteria = new Criteria();
	// false makes a tap on the location text show the "location is off" dialog
	public boolean gpsChecked = true;
	public ProgressBar sosProgress, locationProgress;
	public Button sosButton;
	public NotificationManagerCompat notificationManager;
	/**
	 * Both count as known only when longer than one character, which performSosActions and the
	 * wait in onResume test; updateLocationAddress fills mapsUrl at once and address when the
	 * lookup answers.
	 */
	public String address, mapsUrl;
	public Location lastLocation;
	public TextView latestLocationText, titleText;
	public ConstraintLayout mainContainer;
	public ImageView iconView;
	public ImageButton dataStatusButton, wifiStatusButton, gpsStatusButton, bluetoothStatusButton;
	public ImageButton locationInfoButton, clipboardButton;
	public Button fireButton, policeButton, ambulanceButton;
	public TelephonyManager telephonyManager;
	public PhoneStateListener phoneStateListener;
	public LocationManager gpsLocationManager, networkLocationManager;
	public GpsStatus.Listener gpsStatusListener;
	public WifiManager wifiManager;
	public Vibrator vibrator;
	public PackageManager packageManager;

	public SwitchCompat sirenSwitch, flashlightSwitch;

	public AudioManager audioManager;
	public BluetoothAdapter bluetoothAdapter;

	/**
	 * False while location permission is missing; a tap on the location text then offers the
	 * permission dialog instead of the location-off dialog.
	 */
	public boolean locationAllowed = true;
	public boolean locationDialogShown = false;
	public boolean callPermissionDialogShown = false;
	/**
	 * True only while code here sets sirenSwitch itself; flashlightSwitchUpdating does the same
	 * for the flashlight switch.
	 */
	public boolean sirenSwitchUpdating = false;
	public boolean isHtc = false;
	public boolean adsAllowed = true;
	public boolean flashlightSwitchUpdating = false;
	/**
	 * Once requestReview sets it, it stays true for this activity instance, and
	 * maybeShowInterstitial shows no ad while it is.
	 */
	public boolean reviewRequested = false;
	public boolean wifiOn = false;
	public boolean gpsOn = false;
	public boolean dataOn = false;
	public boolean bluetoothOn = false;
	/**
	 * True when no ranBefore flag was stored; it routes the permission results into the first-run
	 * chain and makes onCreate leave the ads dialog to that chain.
	 */
	public boolean firstRun = false;
	public boolean locationPermMessageShown = false;
	public boolean smsPending = false;
	public boolean callPending = false;
	/**
	 * Set only when a lookup reported no network; locationPollTask retries the lookup every 5
	 * seconds while it stays true, and each new lookup clears it.
	 */
	public boolean retryLocation = false;
	/**
	 * Set by onStop and cleared by onStart; locationPollTask ends its repost chain when it sees
	 * true.
	 */
	public boolean stopped = false;
	/**
	 * Keeps the Play services error dialog to one showing per activity instance, though
	 * startLocationUpdates runs on each resume.
	 */
	public boolean playServicesDialogShown = false;
	public boolean smsEnabled = false;
	public boolean callEnabled = false;
	public boolean sirenEnabled = false;
	public boolean flashEnabled = false;
	// Each stays true for a while after its button's long press, so the tap fired on release shows
	// no hint.
	public boolean sosLongPressed = false;
	public boolean fireLongPressed = false;
	public boolean policeLongPressed = false;
	public boolean ambulanceLongPressed = false;
	public boolean gpsDialogShown = false;


	public BottomNavigationView bottomNavigation;
	public SharedPreferences prefs, defaultPrefs;
	public SharedPreferences.Editor prefsEditor, defaultPrefsEditor;
	public AdView adView;
	public FlexibleUpdateListener updateListener;
	public AppUpdateManager appUpdateManager;
	public ReviewManager reviewManager;
	public Task<ReviewInfo> reviewInfoTask;
	public FusedLocationProviderClient requestManager;
	public LocationCallback requestListener;
	public int adFrequency = 3;  // Ads show frequency. (random(frequency -1) == 0)
	public InterstitialAd interstitialAd;
	public AdRequest adRequest;

	/**
	 * Builds the ad request if needed and loads the interstitial ad.
	 */
	public static void loadInterstitialAd(final MainActivity mainActivity) {
		// The request depends on the stored ad type, so it is built lazily here if initAds has not
		// yet run; initAds also sets adFrequency.
		if (mainActivity.adRequest == null) {
			mainActivity.initAds();
		}

		// The result arrives later in AdLoadCallback, built with this activity;
		// maybeShowInterstitial checks interstitialAd for null before showing.
		InterstitialAd.load(mainActivity.getApplicationContext(), mainActivity.getString(R.string.admob_fullpage_ad_id_no_video),
				mainActivity.adRequest, new AdLoadCallback(mainActivity));
	}

	/**
	 * Explains that SOS needs location and, on yes, asks again through requestLocationPermission
	 * with request code 1; no or cancel leave everything as it is.
	 */
	public void showLocationPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(getString(R.string.request_permission));
		builder.setMessage(getString(R.string.message_dont_work_no_locate_permission));
		builder.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						requestLocationPermission();
					}
				});
		builder.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.create().show();
	}

	/**
	 * Offers the restart action once an update has downloaded; any exception is printed and
	 * swallowed, so the prompt cannot break the screen.
	 */
	public final void showUpdateSnackbar() {
		try {
			// The restart prompt stays until acted on.
			Snackbar snackbar = Snackbar.make(findViewById(R.id.container), getString(R.string.update_downloaded), Snackbar.LENGTH_INDEFINITE);
			snackbar.setAction(getString(R.string.restart), new UpdateCompleteClickListener(this));
			snackbar.setActionTextColor(getResources().getColor(R.color.colorAlert));
			snackbar.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Posts the ongoing notification with id 101 on the "STOP SIREN" channel; a tap fires the
	 * "StopSiren" broadcast, and onResume cancels id 101 when the screen returns.
	 */
	public void showSirenNotification() {
		Intent broadcastIntent = new Intent("StopSiren");
		// Request code 10 with FLAG_CANCEL_CURRENT gives the siren its own PendingIntent, replaced
		// on each post, apart from the flashlight's code 11 in onStop.
		PendingIntent actionIntent = PendingIntent.getBroadcast(this, 10, broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "STOP SIREN");
		builder.setSmallIcon(R.drawable.notification_icon);
		builder.setContentTitle(getString(R.string.siren_is_on));
		builder.setContentText(getString(R.string.tap_turn_off_siren));
		builder.setPriority(NotificationCompat.PRIORITY_LOW);
		builder.setContentIntent(actionIntent);
		builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		builder.setColor(getResources().getColor(R.color.colorPrimary));
		builder.setOngoing(true);
		builder.setAutoCancel(true);
		notificationManager.notify(101, builder.build());
	}

	/**
	 * Called on each resume with permission and after a location grant. It marks location allowed
	 * and starts a LocationUpdateTask thread when Play services are usable, else shows a warning.
	 * In either case it then refreshes the GPS icon and re-registers the GPS status listener.
	 */
	public void startLocationUpdates() {
		locationAllowed = true;
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int result = apiAvailability.isGooglePlayServicesAvailable(this);
		// 0 is ConnectionResult.SUCCESS; any other code goes to getErrorDialog for the matching
		// resolution dialog.
		if (result == 0) {  // Play services available
			// Spinner on and text cleared in the contrast colour at size 16, the same normal
			// styling that onLocationUpdated restores.
			locationProgress.setVisibility(View.VISIBLE);
			latestLocationText.setText("");
			latestLocationText.setTextColor(getResources().getColor(R.color.colorBackgroundContrast));
			latestLocationText.setTextSize(16);
			new Thread(new LocationUpdateTask(this)).start();
		} else {
			// The red size-20 warning here is the same one the cancel listener below reapplies.
			locationProgress.setVisibility(View.GONE);
			latestLocationText.setText(getString(R.string.update_play_services));
			latestLocationText.setTextColor(getResources().getColor(R.color.colorAlert));
			latestLocationText.setTextSize(20);

			Dialog errDialog = apiAvailability.getErrorDialog(this,
					result,
					0,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							locationProgress.setVisibility(View.GONE);
							latestLocationText.setText(getString(R.string.update_play_services));
							latestLocationText.setTextColor(getResources().getColor(R.color.colorAlert));
							latestLocationText.setTextSize(20);
						}
					});
			if (!playServicesDialogShown) {
				errDialog.show();
				playServicesDialogShown = true;
			}
		}

		// The icon shows only whether the GPS provider is enabled, not whether a fix exists.
		gpsLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (gpsLocationManager != null && gpsLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			gpsStatusButton.setImageResource(R.drawable.ic_gps_ok);
			gpsOn = true;
		} else {
			gpsStatusButton.setImageResource(R.drawable.ic_gps_off);
			gpsOn = false;
		}

		try {
			// The listener of an earlier resume goes first, so one at most is registered.
			if (gpsStatusListener != null) {
				gpsLocationManager.removeGpsStatusListener(gpsStatusListener);
			}
			gpsStatusListener = new GpsStatus.Listener() {
				public void onGpsStatusChanged(int event) {
					if (gpsLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						gpsOn = true;
						gpsStatusButton.setImageResource(R.drawable.ic_gps_ok);
					} else {
						gpsStatusButton.setImageResource(R.drawable.ic_gps_off);
						gpsOn = false;
					}
				}
			};
			// Registering needs location permission; without it the SecurityException below asks
			// for it.
			gpsLocationManager.addGpsStatusListener(gpsStatusListener);
		} catch (SecurityException e) {
			requestLocationPermission();
		}
	}

	/**
	 * Asks for an in-app review at most once per 30 days, timed from lastReviewPopDate in prefs;
	 * onCreate seeds that key at first install, so the first request comes at least 30 days after
	 * install.
	 */
	public final void requestReview() {
		if (VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				Date now = new Date(System.currentTimeMillis());
				// at most once every 30 days
				if (TimeUnit.DAYS.convert(now.getTime() - prefs.getLong("lastReviewPopDate", 0), TimeUnit.MILLISECONDS) >= 30) {
					// Set before the request finishes, so maybeShowInterstitial, which the menu
					// handlers call right after, shows no ad on the same tap.
					reviewRequested = true;
					// start ReviewManager
					Context applicationContext = getApplicationContext();
					if (applicationContext == null) applicationContext = this;
					reviewManager = ReviewManagerFactory.create(applicationContext);
					// request review info
					reviewInfoTask = reviewManager.requestReviewFlow();
					// ReviewRequestListener runs on the main thread and receives now, the time
					// this request was made.
					reviewInfoTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new ReviewRequestListener(this, now));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Holds the language code derived from the device locale below.
		String langCode;
		// The theme setting is applied before the views inflate, so they take its colours and
		// onStart's applyTheme leaves nothing for AppCompat to recreate.
		if (VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			applyTheme(PreferenceManager.getDefaultSharedPreferences(this).getString("theme_color", ""));
		}
		super.onCreate(savedInstanceState);

		// prefs holds the app's own flags, contacts and message; defaultPrefs holds the values of
		// the settings screen.
		prefs = getSharedPreferences("pref", MODE_PRIVATE);  // for some flags
		prefsEditor = prefs.edit();
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		defaultPrefsEditor = defaultPrefs.edit();


		// Set app's locale.
		boolean langInListFound = containsString(defaultPrefs.getString("app_lang", ""),
				getResources().getStringArray(R.array.lang_list_entryvalue));
		// A missing or unknown app_lang means no valid choice yet, so one is derived from the
		// device locale and saved.
		if (!langInListFound) {
			try {
				// Locale.toString gives forms such as "de_DE" or "zh_TW_#Hant", so after the split
				// index 0 is the language and index 1 the country.
				String langTem = Locale.getDefault().toString();
				String[] langTems = langTem.split("_");
				if (langTems.length > 0) {
					switch (langTems[0]) {
						case "de":
							langCode = "de";
							break;
						case "zh":
							// Each listed country maps to a traditional or simplified script code;
							// a bare "zh" with no country part throws on index 1 and the catch
							// below sets English.
							switch (langTems[1]) {
								case "HK":
									langCode = "zh_HK_#Hant";
									break;
								case "MO":
									langCode = "zh_MO_#Hant";
									break;
								case "TW":
									langCode = "zh_TW_#Hant";
									break;
								case "CN":
									langCode = "zh_CN_#Hans";
									break;
								case "SG":
									langCode = "zh_SG_#Hans";
									break;
								default:
									langCode = "zh_HK_#Hant";
									break;
							}
							break;
						default:
							// Any other language ends in English; setEnglishLanguage already saves
							// and applies "en", and the lines after the switch do it again.
							langCode = "en";
							setEnglishLanguage();
							break;
					}
					defaultPrefsEditor.putString("app_lang", langCode);
					defaultPrefsEditor.commit();
					// setAppLocale runs before setContentView below, so the layout inflates with
					// strings of the chosen language.
					setAppLocale(langCode);
				} else {
					setEnglishLanguage();
				}
			} catch (Exception e) {
				setEnglishLanguage();
			}
		} else {
			// A valid stored choice is applied as it is.
			setAppLocale(defaultPrefs.getString("app_lang", "en"));
		}


		// Multi-window mode on N and later gets its own layout.
		if (VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
			setContentView(R.layout.activity_main_mw);
		} else {
			setContentView(R.layout.activity_main);
		}

		// The completion callback is empty; the ads load 100 ms later in the runnable further
		// down.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		bottomNavigation = findViewById(R.id.navigation);
		// navigationListener shows one tab's controls and hides the other's; onResume picks which
		// tab is selected.
		bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);

		packageManager = getPackageManager();
		mainContainer = findViewById(R.id.main_container);

		// SOS tab: long press sends SOS and a tap shows the hint; the switches run the siren and the
		// flashlight, which is offered only where the device has a flash.
		sosButton = findViewById(R.id.sos_button);
		sosButton.setOnLongClickListener(new SosLongClickListener(this));
		sosButton.setOnClickListener(new SosHintClickListener(this));
		sirenSwitch = findViewById(R.id.siren_switch);
		sirenSwitch.setOnCheckedChangeListener(new SirenToggleListener(this));
		flashlightSwitch = findViewById(R.id.flashlight_switch);
		// Without a camera flash the switch is hidden and the field nulled, and the uses in this
		// class check flashlightSwitch for null.
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			flashlightSwitch.setOnCheckedChangeListener(new FlashlightToggleListener(this));
		} else {
			flashlightSwitch.setVisibility(View.GONE);
			flashlightSwitch = null;
		}

		// Rescue tab: long press calls fire, police or ambulance and a tap shows the hint.
		fireButton = findViewById(R.id.fire_button);
		fireButton.setOnLongClickListener(new FireCallLongClickListener(this));
		fireButton.setOnClickListener(new PrimaryTriggerHintListener(this));
		policeButton = findViewById(R.id.police_button);
		policeButton.setOnLongClickListener(new PoliceCallLongClickListener(this));
		policeButton.setOnClickListener(new SecondaryTriggerHintListener(this));
		ambulanceButton = findViewById(R.id.ambulance_button);
		ambulanceButton.setOnLongClickListener(new AmbulanceCallLongClickListener(this));
		ambulanceButton.setOnClickListener(new TertiaryTriggerHintListener(this));
		setTitle(R.string.app_name);

		// Check whether it is first run.
		boolean ranBefore = prefs.getBoolean("ranBefore", false);
		// ranBefore is written only when the agreement is accepted, so declining closes the screen
		// and the agreement comes back on the next launch.
		if (!ranBefore) {
			firstRun = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle(getString(R.string.agreement_title));
			builder.setMessage(getString(R.string.agreement));
			builder.setPositiveButton(R.string.agree,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Above SDK 22 the first-run chain asks for the call permission (code
							// 2) when not yet granted; its result asks for location (code 1),
							// whose result opens the ads dialog. On older versions the ads dialog
							// opens straight away.
							if (VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
								// Android 5.1, SDK 22
								locationAllowed = false;  // disallow until user set granted
								requestCallPermission();
							} else {
								showPersonalAdsDialog();
							}
							prefsEditor.putBoolean("ranBefore", true);
							prefsEditor.commit();
						}
					});
			builder.setNegativeButton(R.string.disagree,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
			builder.create().show();
		}

		long firstInstallDate = prefs.getLong("1stInstallDate", 0);
		// Seeding lastReviewPopDate with the install time holds back the first review request for
		// 30 days.
		if (firstInstallDate <= 0) {  // no install date saved yet
			Date now = new Date(System.currentTimeMillis());
			prefsEditor.putLong("1stInstallDate", now.getTime());
			prefsEditor.commit();
			prefsEditor.putLong("lastReviewPopDate", now.getTime());  // count as just requested.
			prefsEditor.commit();
		}

		titleText = findViewById(R.id.textView);

		latestLocationText = findViewById(R.id.latest_location);
		// A tap only explains a problem: without permission it offers the permission dialog, with
		// gpsChecked false it offers the location settings, otherwise it does nothing.
		latestLocationText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!locationAllowed) {
					showLocationPermissionDialog();
				} else {
					if (!gpsChecked) {
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setCancelable(true);
						builder.setTitle(getString(R.string.location_is_off));
						builder.setMessage(getString(R.string.error_location_off));
						builder.setPositiveButton(android.R.string.yes, new LocationSettingsListener(MainActivity.this));
						builder.setNegativeButton(android.R.string.no, new EmptyRetryListener(MainActivity.this));
						builder.create().show();
					}
				}
			}
		});

		locationProgress = findViewById(R.id.loading_location);
		sosProgress = findViewById(R.id.loading_sos);

		clipboardButton = findViewById(R.id.main_clipboard_btn);
		clipboardButton.setOnClickListener(new CopyAddressClickListener(this));

		// The manufacturer test decides how mobile data is watched below and what onDestroy tears
		// down.
		isHtc = Build.MANUFACTURER.equalsIgnoreCase("HTC");
		dataStatusButton = findViewById(R.id.status_data);
		dataStatusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only an off state reacts: the wireless settings open with a centred hint to
				// switch data on.
				if (!dataOn) {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					Toast t = Toast.makeText(getApplicationContext(), getString(R.string.switch_data_to_on), Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
		});

		// Check for mobile data status.
		if (isHtc) {
			// for HTC only
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(dataReceiver, filter);
		} else {
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Only the connected and disconnected states change the icon; any other state leaves
			// it as it is.
			phoneStateListener = new PhoneStateListener() {
				public void onDataConnectionStateChanged(int state) {
					switch (state) {
						default:
							break;
						case TelephonyManager.DATA_CONNECTED:
							dataStatusButton.setImageResource(R.drawable.ic_data_ok);
							dataOn = true;
							// With a fix known, the address is looked up again 2 s after data
							// returns.
							if (lastLocation != null) {
								// retest address
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										updateLocationAddress();
									}
								}, 2000);
							}
							break;
						case TelephonyManager.DATA_DISCONNECTED:
							dataStatusButton.setImageResource(R.drawable.ic_data_off);
							dataOn = false;
							break;
					}
				}
			};

			// The listener stays registered until onDestroy passes LISTEN_NONE.
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		}

		gpsStatusButton = findViewById(R.id.status_gps);
		gpsStatusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!gpsOn) {
					startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

					int tipToast;
					// P and later show switch_to_on, KitKat up to before P show
					// switch_to_high_accuracy, and older versions switch_to_gps.
					if (VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						tipToast = R.string.switch_to_on;
					} else if (VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						tipToast = R.string.switch_to_high_accuracy;
					} else {
						tipToast = R.string.switch_to_gps;
					}

					Toast t = Toast.makeText(getApplicationContext(), getString(tipToast), Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
		});

		wifiStatusButton = findViewById(R.id.status_wifi);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so wifiReceiver also runs at
		// registration and sets the first icon; onDestroy unregisters it.
		registerReceiver(wifiReceiver, filter);
		wifiStatusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!wifiOn) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setCancelable(true);
					builder.setTitle(getString(R.string.turn_on_wifi));
					builder.setMessage(getString(R.string.turn_on_wifi_ask));
					builder.setPositiveButton(android.R.string.yes, new WifiEnableListener(MainActivity.this));
					builder.setNegativeButton(android.R.string.no, new EmptyCancelListener(MainActivity.this));
					builder.create().show();
				}
			}
		});

		bluetoothStatusButton = findViewById(R.id.status_bluetooth);
		// Without Bluetooth hardware the icon is hidden and no receiver is registered; onDestroy
		// repeats this feature test before unregistering.
		if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
			bluetoothStatusButton.setVisibility(View.GONE);
		} else {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// A null adapter counts as off.
			if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
				bluetoothStatusButton.setImageResource(R.drawable.ic_bluetooth_ok);
				bluetoothOn = true;
			} else {
				bluetoothStatusButton.setImageResource(R.drawable.ic_bluetooth_off);
				bluetoothOn = false;
			}
			IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(bluetoothReceiver, filter2);
			bluetoothStatusButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!bluetoothOn) {
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setCancelable(true);
						builder.setTitle(getString(R.string.turn_on_bluetooth));
						builder.setMessage(getString(R.string.turn_on_bluetooth_ask));
						builder.setPositiveButton(android.R.string.yes, new BluetoothEnableListener(MainActivity.this));
						builder.setNegativeButton(android.R.string.no, new EmptyDismissListener(MainActivity.this));
						builder.create().show();
					}
				}
			});
		}

		locationInfoButton = findViewById(R.id.info_location_status);
		locationInfoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new StatusExplainDialogFragment().show(getSupportFragmentManager(), null);
			}
		});

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		notificationManager = NotificationManagerCompat.from(this);
		String channelName;
		String channelDescription;
		NotificationChannel channel;
		// Channels exist only from O on; on older versions NotificationCompat ignores the channel
		// id given to its builders.
		if (VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			channelName = getString(R.string.turn_off_siren_noti_bar);
			channelDescription = getString(R.string.turn_off_siren_noti_bar_desctiption);
			// The ids "STOP SIREN" and "STOP FLASHLIGHT" must match the builders in
			// showSirenNotification and onStop.
			channel = new NotificationChannel("STOP SIREN", channelName, NotificationManager.IMPORTANCE_LOW);
			channel.setDescription(channelDescription);
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}

		}

		// Flashlight O
		if (VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			channelName = getString(R.string.turn_off_flashlight_noti_bar);
			channelDescription = getString(R.string.turn_off_flashlight_noti_bar_desctiption);
			channel = new NotificationChannel("STOP FLASHLIGHT", channelName, NotificationManager.IMPORTANCE_LOW);
			channel.setDescription(channelDescription);
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
		}


		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);


		// On first run the ads dialog is left to the agreement and permission chain; otherwise it
		// shows now if no ad type is stored.
		if (!firstRun) {
			showPersonalAdsDialog();
		}

		// 100 ms after onCreate the banner and an interstitial load with adRequest, which is built
		// here first if still null.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				adView = findViewById(R.id.mainAdView);
				adView.setVisibility(View.VISIBLE);
				if (adRequest == null) {
					initAds();
				}
				adView.loadAd(adRequest);
				loadInterstitialAd(MainActivity.this);
			}
		}, 100);

		// camera request, not repeated by a screen that is only recreated (after a theme change)
		if (VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (savedInstanceState == null && prefs.getBoolean("needCameraPerm", false)) {
				requestCameraPermission();
			}
		}


		// check flashlight light SOS speed
		if (!containsString(defaultPrefs.getString("speed_of_flashlight", ""),
				getResources().getStringArray(R.array.flashlight_speed_entryvalue))) {
			// An unset or unknown value is replaced by the first entry value; front_page_choice
			// and theme_color get the same repair below.
			defaultPrefsEditor.putString("speed_of_flashlight", getResources().getStringArray(R.array.flashlight_speed_entryvalue)[0]);
			defaultPrefsEditor.commit();
		}

		// check front page choice default value
		if (!containsString(defaultPrefs.getString("front_page_choice", ""),
				getResources().getStringArray(R.array.front_page_entryvalue))) {
			defaultPrefsEditor.putString("front_page_choice", getResources().getStringArray(R.array.front_page_entryvalue)[0]);
			defaultPrefsEditor.commit();
		}

		// check theme color default value
		if (!containsString(defaultPrefs.getString("theme_color", ""),
				getResources().getStringArray(R.array.night_mode_list_entryvalue))) {
			defaultPrefsEditor.putString("theme_color", getResources().getStringArray(R.array.night_mode_list_entryvalue)[0]);
			defaultPrefsEditor.commit();
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The update check runs 1 s after onCreate, but not in a screen that is only
				// recreated, which would offer the update again. Any failure is only logged, so
				// startup goes on.
				try {
					updateListener = new FlexibleUpdateListener(MainActivity.this);
					appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
					if (savedInstanceState == null) {
						appUpdateManager.getAppUpdateInfo().addOnSuccessListener(TaskExecutors.MAIN_THREAD, new UpdateAvailabilityListener(MainActivity.this));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Settings, tips and about each open their screen, then requestReview runs before
			// maybeShowInterstitial, so a due review blocks the ad on the same tap.
			case R.id.action_settings:
				startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
				requestReview();
				maybeShowInterstitial();
				return true;
			case R.id.action_open_map:
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setCancelable(true);
				builder.setTitle(getString(R.string.open_in_google_maps_ask));
				builder.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// mapsUrl counts as ready only when longer than one character; if
								// not, one retry follows 1 s later, and a toast if it is still
								// missing.
								if (mapsUrl != null && mapsUrl.length() > 1) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mapsUrl)));
								} else {
									// Delay and retry: latest location not updated?
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											if (mapsUrl != null && mapsUrl.length() > 1) {
												startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mapsUrl)));
											} else {
												Toast.makeText(getApplicationContext(),
														getString(R.string.error_try_again_later),
														Toast.LENGTH_SHORT).show();
											}
										}
									}, 1000);
								}
							}
						});
				builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				builder.create().show();
				return true;
			case R.id.action_tipswidgetshortcut:
				startActivity(new Intent(getApplicationContext(), TipsWidgetShortcutActivity.class));
				requestReview();
				maybeShowInterstitial();
				return true;
			case R.id.action_about:
				startActivity(new Intent(getApplicationContext(), AboutActivity.class));
				requestReview();
				maybeShowInterstitial();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Asks for an ad type only when type_of_ads holds no known entry value. Yes stores entry 0
	 * and, on first run, opens the settings with ads turned off until the next onStart. No asks a
	 * second time, and AdsTypeDialogListener or RefreshClickListener handle that answer.
	 */
	public void showPersonalAdsDialog() {
		boolean personalAdsTypeInListFound = containsString(
				defaultPrefs.getString("type_of_ads", ""),
				getResources().getStringArray(R.array.ads_type_entryvalue));
		if (!personalAdsTypeInListFound) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle(getString(R.string.ask_personal_ads_title));
			builder.setMessage(getString(R.string.ask_personal_ads_content));
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Entry 0 is the value initAds turns into the plain request with
							// adFrequency 5.
							defaultPrefsEditor.putString("type_of_ads", getResources().getStringArray(R.array.ads_type_entryvalue)[0]);
							defaultPrefsEditor.commit();
							Toast.makeText(getApplicationContext(), getString(R.string.thank_you), Toast.LENGTH_SHORT).show();
							if (firstRun) {
								adsAllowed = false;
								startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
							}
						}
					});
			builder.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							AlertDialog.Builder againBuilder = new AlertDialog.Builder(MainActivity.this);
							againBuilder.setCancelable(false);
							againBuilder.setTitle(getString(R.string.really_want_non_personal_ads));
							againBuilder.setMessage(getString(R.string.ask_personal_ads_again_title));
							againBuilder.setPositiveButton(R.string.yes, new AdsTypeDialogListener(MainActivity.this));
							againBuilder.setNegativeButton(R.string.no, new RefreshClickListener(MainActivity.this));
							againBuilder.create().show();
						}
					});
			builder.create().show();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		// Request codes: 1 for location, 2 for the call permission; the camera request's code 4
		// goes to the default branch.
		switch (requestCode) {
			case 1:
				// first result of the location request
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startLocationUpdates();
				} else {
					// permission denied
					if (!locationDialogShown) {
						locationDialogShown = true;
						showLocationPermissionDialog();
					}
					locationAllowed = false;
					locationProgress.setVisibility(View.GONE);
					latestLocationText.setText(getString(R.string.no_location_perm));
					latestLocationText.setTextColor(getResources().getColor(R.color.colorAlert));
					latestLocationText.setTextSize(20);
				}
				// On first run the location result ends the permission chain with the ads dialog.
				if (firstRun) {
					showPersonalAdsDialog();
				}
				break;
			case 2:
				// The last entry is tested, which for the single CALL_PHONE request is its own
				// result; an empty result array, as from an interrupted request, counts as denied.
				if (grantResults.length <= 0
						|| grantResults[grantResults.length - 1] != PackageManager.PERMISSION_GRANTED) {
					if (!callPermissionDialogShown) {
						callPermissionDialogShown = true;
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setCancelable(true);
						builder.setTitle(getString(R.string.request_permission));
						builder.setMessage(getString(R.string.message_dont_work_no_call_permission));
						builder.setPositiveButton(android.R.string.yes,
								new DialogConfirmListener(this));
						builder.setNegativeButton(android.R.string.no,
								new EmptyAlertListener(this));
						builder.create().show();
					}
				}
				// On first run the call result leads on to the location request.
				if (firstRun) {
					requestLocationPermission();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

	}

	@Override
	public void onResume() {
		// location permission
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// Both coarse and fine are required, matching what requestLocationPermission asks for.
			startLocationUpdates();
		} else {
			// Without permission the text shows the red warning and a tap on it offers the
			// permission dialog.
			locationAllowed = false;
			locationProgress.setVisibility(View.GONE);
			latestLocationText.setText(getString(R.string.no_location_perm));
			latestLocationText.setTextColor(getResources().getColor(R.color.colorAlert));
			latestLocationText.setTextSize(20);
		}

		if (notificationManager != null) {
			// The visible screen replaces the reminders posted by onStop and performSosActions:
			// 101 for the siren and 102 for the flashlight.
			notificationManager.cancel(101);
		}
		if (notificationManager != null) {
			notificationManager.cancel(102);
		}


		// The switches follow the running services here, so their listeners start and stop nothing.
		if (sirenSwitch != null) {
			sirenSwitchUpdating = true;
			if (isSirenRunning()) {
				sirenSwitch.setChecked(true);
			} else {
				sirenSwitch.setChecked(false);
			}
			sirenSwitchUpdating = false;
		}

		if (flashlightSwitch != null) {
			flashlightSwitchUpdating = true;
			if (isFlashlightRunning()) {
				flashlightSwitch.setChecked(true);
			} else {
				flashlightSwitch.setChecked(false);
			}
			flashlightSwitchUpdating = false;
		}

		String settingsFrontPage = defaultPrefs.getString("front_page_choice", "");
		boolean justCalled = prefs.getBoolean("justCalledRescue", false);

		// Index 1 of front_page_entryvalue selects the rescue tab, as does justCalledRescue, which
		// onStart clears 2 s later; anything else shows the SOS tab.
		if (justCalled || settingsFrontPage.equals(getResources().getStringArray(R.array.front_page_entryvalue)[1])) {
			bottomNavigation.setSelectedItemId(R.id.navigation_rescue);
		} else {
			bottomNavigation.setSelectedItemId(R.id.navigation_sos);
		}

		Intent intent = getIntent();
		String signal = intent.getStringExtra("main_activity_signal");
		// The extra is removed so a later resume with the same intent does not fire SOS again.
		intent.removeExtra("main_activity_signal");

		if (signal == null || signal.isEmpty() || !signal.equals("sos")) {
			// Without the sos signal only an update check runs, 2 s later.
			new Handler().postDelayed(new UpdateCheckRunnable(), 2000);

		} else {
			// With the signal the SOS tab is forced and the button hidden and disabled; both
			// runnables below restore it just before performSosActions.
			sosProgress.setVisibility(View.VISIBLE);
			// disable SOS button
			try {
				bottomNavigation.setSelectedItemId(R.id.navigation_sos);
				sosButton.setVisibility(View.INVISIBLE);
				sosButton.setEnabled(false);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			// need some time to update address(location)
			Runnable action;

			boolean sendSMSEnabled = defaultPrefs.getBoolean("check_box_send_sms", false);
			boolean locationPermissionGiven = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

			// Waiting is needed only when an SMS with location is due and address or mapsUrl is
			// not yet known; otherwise the actions start when the 1 s delay ends.
			if (sendSMSEnabled && locationPermissionGiven
					&& (address == null || address.length() <= 1 || mapsUrl == null || mapsUrl.length() <= 1)) {
				// wait up to 8 seconds for the address. The wait runs off the main thread, which
				// delivers the address meanwhile, and the SOS actions run back on the main thread.
				final Runnable sosAfterWait = new Runnable() {
					@Override
					public void run() {
						sosProgress.setVisibility(View.GONE);
						try {
							sosButton.setVisibility(View.VISIBLE);
							sosButton.setEnabled(true);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						performSosActions();
					}
				};
				action = new Runnable() {
					@Override
					public void run() {
						new Thread(new Runnable() {
							@Override
							public void run() {
								boolean timedOut = true;
								// 80 rounds of 100 ms give up to 8 s, after the 1 s delay before
								// this thread starts; either way sosAfterWait runs once, and
								// performSosActions checks again whether the address arrived.
								for (int loop = 1; loop <= 80; loop++) {
									if (address != null && address.length() > 1 && mapsUrl != null && mapsUrl.length() > 1) {
										Log.i("sosPressed", "delay 1");
										runOnUiThread(sosAfterWait);
										timedOut = false;
										break;
									}
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

								if (timedOut) {
									Log.i("sosPressed", "delay 2");
									runOnUiThread(sosAfterWait);
								}
							}
						}).start();
					}
				};
			} else {
				// No wait here: the actions run directly when the 1 s delay ends.
				action = new Runnable() {
					@Override
					public void run() {
						sosProgress.setVisibility(View.GONE);

						try {
							sosButton.setVisibility(View.VISIBLE);
							sosButton.setEnabled(true);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						Log.i("sosPressed", "instant 1");
						performSosActions();
					}
				};
			}

			new Handler().postDelayed(action, 1000);
		}

		super.onResume();
	}

	/**
	 * The check that onResume schedules: shows the restart snackbar when an update has finished
	 * downloading.
	 */
	public class UpdateCheckRunnable implements Runnable {
		/**
		 * Exposes the enclosing activity to holders of this runnable, such as the
		 * UpdateDownloadedListener built below with it.
		 */
		public final MainActivity activity = MainActivity.this;

		@Override
		public void run() {
			// appUpdateManager is created 1 s into onCreate; a resume before then, or after its
			// creation threw, skips the check.
			if (appUpdateManager != null) {
				appUpdateManager.getAppUpdateInfo().addOnSuccessListener(TaskExecutors.MAIN_THREAD, new UpdateDownloadedListener(this));
			}
		}
	}

	@Override
	public void onStop() {
		// When requestListener is set, requestManager must be set as well, since it is
		// dereferenced here.
		if (requestListener != null) {
			requestManager.removeLocationUpdates(requestListener);
		}

		// A running siren or flashlight gets an ongoing reminder whose tap fires the "StopSiren"
		// or "StopFlash" broadcast; onResume cancels both.
		if (isSirenRunning()) {
			showSirenNotification();
		}

		if (isFlashlightRunning()) {
			Intent broadcastIntent2 = new Intent("StopFlash");
			// Request code 11 keeps this PendingIntent apart from the siren's code 10.
			PendingIntent actionIntent2 = PendingIntent.getBroadcast(this, 11, broadcastIntent2, PendingIntent.FLAG_CANCEL_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "STOP FLASHLIGHT");
			builder.setSmallIcon(R.drawable.notification_icon);
			builder.setContentTitle(getString(R.string.flashlight_is_on));
			builder.setContentText(getString(R.string.tap_turn_off_flashlight));
			builder.setPriority(NotificationCompat.PRIORITY_LOW);
			builder.setContentIntent(actionIntent2);
			builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
			builder.setColor(getResources().getColor(R.color.colorPrimary));
			builder.setOngoing(true);
			builder.setAutoCancel(true);
			notificationManager.notify(102, builder.build());
		}

		// Ends the locationPollTask repost chain at its next run.
		stopped = true;

		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Teardown mirrors onCreate: the receiver or phone listener chosen by isHtc, the Wi-Fi
		// receiver, and the Bluetooth receiver only where the same feature test registered it.
		if (isHtc) {
			unregisterReceiver(dataReceiver);
		} else {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		unregisterReceiver(wifiReceiver);
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
			unregisterReceiver(bluetoothReceiver);
		}
		// gpsLocationManager is set whenever gpsStatusListener is, since startLocationUpdates
		// assigns it before creating the listener.
		if (gpsStatusListener != null) {
			gpsLocationManager.removeGpsStatusListener(gpsStatusListener);
		}

		// The update listener is unregistered 3 s later through a posted runnable.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (appUpdateManager != null) {
					if (updateListener != null) {
						appUpdateManager.unregisterListener(updateListener);
					}
				}
			}
		}, 3000);

		super.onDestroy();
	}


	/**
	 * Returns false with a toast when CALL_PHONE is missing; otherwise dials straight away with
	 * ACTION_CALL and returns true. Ads are turned off in both cases until onStart allows them
	 * again.
	 */
	public boolean callNumber(String number) {
		adsAllowed = false;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(getApplicationContext(), getString(R.string.no_call_perm), Toast.LENGTH_SHORT).show();
			return false;
		} else {
			Intent intent = new Intent(Intent.ACTION_CALL);

			// For example "123" becomes the URI "tel:123".
			intent.setData(Uri.parse("tel:" + number));
			MainActivity.this.startActivity(intent);
			return true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Finds the flashlight service by class name among running services, checking the class
	 * startFlashlightService chooses for this version: Flashlight22 up to SDK 22, Flashlight
	 * above.
	 */
	public boolean isFlashlightRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
				if (Flashlight.class.getName().equals(service.service.getClassName())) {
					return true;
				}
			} else {
				if (Flashlight22.class.getName().equals(service.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns false for a null string or a null or empty array; otherwise true at the first
	 * element equal to str, false if none is.
	 */
	public boolean containsString(String str, String[] stringArray) {
		if (str == null || stringArray == null ||
				stringArray.length <= 0) {
			return false;
		}

		for (int loop = 0; loop < stringArray.length; loop++) {
			if (str.equals(stringArray[loop])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same running-service scan as isFlashlightRunning, for the Siren class on every version.
	 */
	public boolean isSirenRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (Siren.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks only when not granted; the result, code 4, goes to the default branch of
	 * onRequestPermissionsResult.
	 */
	public void requestCameraPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA},
					4);
		}
	}

	/**
	 * Code 2; on first run its result leads on to the location request. When already granted no
	 * request is made and no result comes back.
	 */
	public void requestCallPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CALL_PHONE},
					2);
		}
	}

	/**
	 * The service starts whatever the volume; a muted music stream only adds a toast to turn it
	 * up.
	 */
	public void startSiren() {
		startService(new Intent(this, Siren.class));
		if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.message_turn_volume_up), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Requests both permissions together under code 1 when either is missing; the handler tests
	 * only the first result, coarse.
	 */
	public void requestLocationPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
					1);
		}
	}

	/**
	 * Applies a language code (lang, lang_COUNTRY or lang_COUNTRY_variant) to the app's resources.
	 *
	 * @param lang	language code from the settings
	 */
	public final void setAppLocale(String lang) {
		String[] langTems;
		Locale locale;

		try {
			// A throwaway WebView is created and destroyed first, so WebView setup has already run
			// when the locale is applied below.
			WebView w = new WebView(this);
			w.destroy();

			// Examples: "en" gives Locale("en"); "zh_HK_#Hant" gives language zh, country HK and
			// variant #Hant; four or more parts fall back to English.
			langTems = lang.split("_");
			if (langTems.length == 1) {
				locale = new Locale(langTems[0]);
			} else if (langTems.length == 2) {
				locale = new Locale(langTems[0], langTems[1]);
			} else if (langTems.length == 3) {
				locale = new Locale(langTems[0], langTems[1], langTems[2]);
			} else {
				locale = new Locale("en");
			}
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.setLocale(locale);
			// updateConfiguration changes the base context's resources, so strings loaded
			// afterwards, including by setContentView, use this locale.
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		} catch (Exception e) {
			WebView w = new WebView(this);
			w.destroy();

			locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.setLocale(locale);
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		}
	}

	/**
	 * If back from upgrade page.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);

		switch (requestCode) {
			// Code 21 is handled as the return from the update flow; whatever the result, the
			// update listener is unregistered when both objects exist.
			case 21:
				if (resultCode != Activity.RESULT_OK) {
					Log.w("", "Update flow failed! Result code: " + resultCode);
				}

				if (appUpdateManager == null || updateListener == null) {
					return;
				}

				appUpdateManager.unregisterListener(updateListener);
				break;
		}

	}

	/**
	 * Saves and applies "en"; used when the device language is not listed or cannot be read.
	 */
	public final void setEnglishLanguage() {
		defaultPrefsEditor.putString("app_lang", "en");
		defaultPrefsEditor.commit();
		setAppLocale("en");
	}

	/**
	 * Shows an interstitial on some calls only: not while a siren runs, which also turns ads off
	 * until onStart, not after a call or SOS cleared adsAllowed, and not once a review was
	 * requested.
	 */
	public void maybeShowInterstitial() {
		// avoid too many ads
		if (isSirenRunning()) {
			adsAllowed = false;
		}

		// nextInt(adFrequency - 1) == 0: with frequency 3 that is nextInt(2), about one call in
		// two; with 5 it is nextInt(4), about one in four.
		if (new Random(System.currentTimeMillis()).nextInt(adFrequency - 1) == 0) {
			if (adsAllowed && !reviewRequested) {
				// An ad still loading gets one more look after 101 ms; if it is still null then,
				// nothing is shown.
				if (interstitialAd == null) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (interstitialAd != null) {
								interstitialAd.show(MainActivity.this);
							}
						}
					}, 101);
				} else {
					interstitialAd.show(this);
				}
			}
		}
	}

	/**
	 * Reads the four SOS settings fresh on each run and does each enabled one in order: SMS, then
	 * the call, siren and flashlight, staggered by delays. With none enabled only a toast shows.
	 * Otherwise ads stay off from here until the next onStart.
	 */
	public void performSosActions() {
		vibrate();

		callEnabled = defaultPrefs.getBoolean("check_box_call_em", false);
		smsEnabled = defaultPrefs.getBoolean("check_box_send_sms", false);
		sirenEnabled = defaultPrefs.getBoolean("check_box_play_siren", false);
		flashEnabled = defaultPrefs.getBoolean("check_box_flash_sos_signal", false);
		if (!callEnabled && !smsEnabled && !sirenEnabled && !flashEnabled) {
			Toast.makeText(getApplicationContext(), getString(R.string.no_action_selected), Toast.LENGTH_LONG).show();
			return;
		}
		adsAllowed = false;

		// Send SMS
		if (smsEnabled) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

				// SMS is enabled but the location is missing, so the method returns here and the
				// call, siren and flashlight below are skipped as well. On P and later the second
				// toast is posted 2 s later.
				if (address == null || address.length() <= 1 || mapsUrl == null || mapsUrl.length() <= 1) {
					// no location information, so no message will be sent

					Toast.makeText(getApplicationContext(), getString(R.string.error_try_again_later), Toast.LENGTH_SHORT).show();
					if (VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), getString(R.string.uncheck_to_sos_without_location), Toast.LENGTH_LONG).show();
							}
						}, 2000);
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.uncheck_to_sos_without_location), Toast.LENGTH_LONG).show();
					}
					return;
				} else {

					// Get custom text message
					String customMessage = prefs.getString("custom_message",
							getString(R.string.default_sms_message));

					// Recipient numbers separator,
					// Samsung = ',',
					// others = ';'
					StringBuilder phoneNumbers = new StringBuilder();
					String contactNumber;
					Boolean samsungDevice = Build.MANUFACTURER.equalsIgnoreCase("Samsung");

					// collect all saved contact numbers
					for (int loop = 0; loop < 10; loop++) {
						// Up to ten keys from ContactNumbers; empty entries are skipped, and each
						// kept number is followed by the separator chosen above.
						contactNumber = prefs.getString(ContactNumbers.contactNumbers[loop], "");
						if (contactNumber.length() > 0) {
							phoneNumbers.append(contactNumber);
							phoneNumbers.append(samsungDevice ? "," : ";");
						}
					}

					if (phoneNumbers.length() == 0) {
						Toast.makeText(getApplicationContext(), getString(R.string.error_no_phone_num_cannot_send), Toast.LENGTH_LONG).show();
					} else {
						// deleteCharAt removes the last character
						phoneNumbers.deleteCharAt(phoneNumbers.length() - 1);

						// Example: numbers 111 and 222 give "111;222;", and removing the last
						// character leaves "111;222" (commas instead on the matched manufacturer).
						Intent intent = new Intent(Intent.ACTION_SENDTO);
						intent.setData(Uri.parse("smsto: " + phoneNumbers));
						// The body is the custom message, a newline, the my_location label, the
						// address, a space and mapsUrl.
						intent.putExtra("sms_body",
								customMessage
										+ "\n"
										+ getString(R.string.my_location)
										+ address
										+ " "
										+ mapsUrl);

						// Verify that the intent will resolve to an activity
						if (intent.resolveActivity(getPackageManager()) != null) {
							// The messaging app only opens prefilled; the toast asks the user to
							// press send and, when a call is enabled, says it follows.
							startActivity(intent);

							if (callEnabled) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.press_send_button_now)
												+ "\n"
												+ getString(R.string.call_will_start_soon),
										Toast.LENGTH_LONG).show();
							} else
								Toast.makeText(getApplicationContext(),
										getString(R.string.press_send_button_now),
										Toast.LENGTH_LONG).show();

						} else {
							/* no messaging app is found on the users phone
							   try and send sms anyway */
							try {
								// Even with no resolving activity the start is tried; the
								// resulting exception is caught and reported as no SMS app.
								startActivity(intent);

								if (callEnabled) {
									Toast.makeText(getApplicationContext(),
											getString(R.string.press_send_button_now)
													+ "\n"
													+ getString(R.string.call_will_start_soon),
											Toast.LENGTH_LONG).show();
								} else
									Toast.makeText(getApplicationContext(),
											getString(R.string.press_send_button_now),
											Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.cannot_find_sms),
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				}
			} else {
				// no location permission, so no SMS
				smsEnabled = false;
				// smsEnabled was just cleared, so the call below starts at once instead of after
				// the 5 s SMS delay.
				Toast.makeText(getApplicationContext(), getString(R.string.error_no_location_perm_cannot_send), Toast.LENGTH_LONG).show();
			}
		}

		// Call Emergency Number
		if (callEnabled) {
			// make call
			int callTo = prefs.getInt("contactDialTo", 0);
			// contactDialTo picks which saved number is called, index 0 by default; an empty entry
			// gives a toast instead of a call.
			String contactNumber = prefs.getString(ContactNumbers.contactNumbers[callTo], "");
			if (smsEnabled) {
				// give the SMS app 5 seconds before calling
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (contactNumber.length() > 0)
							callNumber(contactNumber);
						else {
							Toast.makeText(getApplicationContext(), getString(R.string.error_no_phone_num_cannot_call), Toast.LENGTH_LONG).show();
						}
					}
				}, 5000);
			} else {
				// make call now
				if (contactNumber.length() > 0) {
					callNumber(contactNumber);
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.error_no_phone_num_cannot_call), Toast.LENGTH_LONG).show();
				}
			}
		}


		// start Siren Sound
		if (sirenEnabled) {
			// With a call enabled the siren starts 2 s later and posts its reminder right away;
			// without one it starts at once, and onStop posts the reminder when the screen leaves.
			if (callEnabled) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						startSiren();
						if (sirenSwitch != null) {
							// The updating flag brackets setChecked so the switch follows the
							// service that was just started.
							sirenSwitchUpdating = true;
							sirenSwitch.setChecked(true);
							sirenSwitchUpdating = false;
						}
						showSirenNotification();
					}
				}, 2000);
			} else {
				startSiren();
				if (sirenSwitch != null) {
					sirenSwitchUpdating = true;
					sirenSwitch.setChecked(true);
					sirenSwitchUpdating = false;
				}
			}
		}

		// turn on Flashlight
		if (this.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			if (flashEnabled) {
				// On SDK 21 and 22 the switch is checked without raising flashlightSwitchUpdating,
				// unlike the branch below; the service is started directly only when
				// flashlightSwitch is null.
				if (VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
					if (flashlightSwitch != null) {
						flashlightSwitch.setChecked(true);
					} else {
						startFlashlightService();
					}
				} else {
					// On other versions the service starts here and the switch is then set under
					// the updating flag.
					startFlashlightService();
					if (flashlightSwitch != null) {
						flashlightSwitchUpdating = true;
						flashlightSwitch.setChecked(true);
						flashlightSwitchUpdating = false;
					}
				}
			}
		}
	}

	/**
	 * Up to SDK 22 starts Flashlight22; above that starts Flashlight, then 600 ms later reads
	 * needCameraPerm from prefs and, when set, asks for the camera and unchecks the switch.
	 */
	public void startFlashlightService() {
		if (VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			startService(new Intent(MainActivity.this, Flashlight22.class));
		} else {
			startService(new Intent(MainActivity.this, Flashlight.class));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (prefs.getBoolean("needCameraPerm", false)) {
						requestCameraPermission();
						if (flashlightSwitch != null) {
							flashlightSwitch.setChecked(false);
						}
					}
				}
			}, 600);
		}
	}

	/**
	 * Feedback before a rescue call, as vibrate() is before the SOS actions.
	 */
	public void prepareForCall() {
		vibrate();
	}

	/**
	 * Applies a night_mode_list_entryvalue ("follow_system", "light" or "dark") as the app's night
	 * mode.
	 */
	public static void applyTheme(String themeColor) {
		// Any other value, unknown ones included, follows the system setting.
		switch (themeColor) {
			case "light":
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				break;
			case "dark":
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				break;
			default:
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
				break;
		}
	}

	/**
	 * Shows the fix held in lastLocation: clearing the text and restoring contrast colour and size
	 * 16 undoes the "location off" styling, then the address is looked up.
	 */
	public void onLocationUpdated() {
		// With gpsChecked true a later tap on the location text shows no location-off dialog.
		gpsChecked = true;
		latestLocationText.setText("");
		latestLocationText.setTextColor(getResources().getColor(R.color.colorBackgroundContrast));
		latestLocationText.setTextSize(16);
		updateLocationAddress();
	}

	/**
	 * Vibrate when permorming SOS actions.
	 */
	public void vibrate() {
		// A 20 ms pulse; before O the deprecated millisecond overload gives the same.
		if (VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
		} else {
			//deprecated in API 26
			vibrator.vibrate(20);
		}
	}


    /* BroadcastReceiver for WiFi, Data, GPS state ---------------------------------------------- */

	// WiFi state receiver
	public BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as unknown and shows Wi-Fi off; the enabling and disabling
			// states change nothing.
			int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			switch (state) {
				case WifiManager.WIFI_STATE_DISABLED:
				case WifiManager.WIFI_STATE_UNKNOWN:
					wifiStatusButton.setImageResource(R.drawable.ic_wifi_off);
					wifiOn = false;
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					wifiStatusButton.setImageResource(R.drawable.ic_wifi_ok);
					wifiOn = true;
					// With a fix known, the address is looked up again 3 s after Wi-Fi comes on.
					if (lastLocation != null) {
						// retest address
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								updateLocationAddress();
							}
						}, 3000);
					}
					break;
			}
		}
	};

	// Used on HTC devices; reads the mobile data state through reflection
	public BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stays false when the reflective call fails, so any error shows data as off.
			boolean dataEnabled = false;
			ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				// getMobileDataEnabled is looked up by name on the manager's runtime class and
				// made accessible; any exception is swallowed.
				Method m = Class.forName(conMgr.getClass().getName()).getDeclaredMethod("getMobileDataEnabled");
				m.setAccessible(true);
				dataEnabled = (Boolean) m.invoke(conMgr);
			} catch (Exception ex) {
			}

			if (dataEnabled) {
				dataStatusButton.setImageResource(R.drawable.ic_data_ok);
				dataOn = true;
				if (lastLocation != null) {
					// retest address
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							updateLocationAddress();
						}
					}, 2000);
				}
			} else {
				dataStatusButton.setImageResource(R.drawable.ic_data_off);
				dataOn = false;
			}
		}
	};

	public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// A missing state extra reads as Integer.MIN_VALUE and goes to the default branch.
				switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
					// The turning-on and turning-off states are ignored.
					case BluetoothAdapter.STATE_OFF:
						bluetoothStatusButton.setImageResource(R.drawable.ic_bluetooth_off);
						bluetoothOn = false;
						return;
					case BluetoothAdapter.STATE_ON:
						bluetoothStatusButton.setImageResource(R.drawable.ic_bluetooth_ok);
						bluetoothOn = true;
						return;
					default:
						return;
				}
			}
		}
	};

	// Retries the address lookup every 5 seconds while the activity is started.
	public Handler handler = new Handler();
	public Runnable locationPollTask = new Runnable() {
		@Override
		public void run() {
			if (stopped) {
				return;
			}

			// Reposting before the work keeps the 5 s chain going until stopped is seen; only a
			// lookup that reported no network is retried.
			handler.postDelayed(this, 5000);

			if (retryLocation && lastLocation != null) {
				updateLocationAddress();
			}
		}
	};

	@Override
	public void onStart() {
		stopped = false;
		// Runs the first poll at once, which starts the 5 s chain again after onStop ended it.
		locationPollTask.run();

		// reset the flag after onResume() has used it
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				prefsEditor.putBoolean("justCalledRescue", false);
				prefsEditor.commit();
			}
		}, 2000);

		// Ads are allowed again each time the screen starts; calls, SOS and a running siren turn
		// them off.
		adsAllowed = true;

		// setTheme
		if (VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// On Q and later the stored theme is applied again and the background, navigation and
			// title colours are set from resources for that mode.
			String settingsThemeColor = defaultPrefs.getString("theme_color",
					getResources().getStringArray(R.array.night_mode_list_entryvalue)[0]);
			applyTheme(settingsThemeColor);
			getWindow().getDecorView().setBackgroundColor(getColor(R.color.mainBackgroundColor));
			bottomNavigation.setBackgroundColor(getColor(R.color.mainBackgroundColor));
			titleText.setTextColor(getColor(R.color.colorGrey));
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The keep_screen_awake setting is read 1 s after start and sets or clears the
				// window flag.
				if (defaultPrefs.getBoolean("keep_screen_awake", false) == true) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}, 1000);
		super.onStart();
	}

	/**
	 * Needs lastLocation set, which the callers in this class check or follow a fix. It clears
	 * retryLocation, starts an AddressLookupThread and sets mapsUrl at once, while address is set
	 * later by the handler.
	 */
	public void updateLocationAddress() {
		final double latitude = lastLocation.getLatitude();
		final double longitude = lastLocation.getLongitude();

		retryLocation = false;

		// The Handler is bound to the looper of the thread calling this method, and handleMessage
		// updates fields and views there.
		Handler locationHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// what 1 carries the result under "address": the marker "noAddress" or
					// "noNetwork", or the address text itself.
					case 1:
						Bundle locationBundle = msg.getData();
						String msgContent = locationBundle.getString("address");

						locationProgress.setVisibility(View.GONE);
						if (msgContent != null && msgContent.equals("noAddress")) {
							// Example for 22.3 and 114.2: the latitude label with 22.3, a newline,
							// then the longitude label with 114.2.
							address =
									getString(R.string.latitude)
											+ String.valueOf(latitude)
											+ "\n"
											+ getString(R.string.longitude)
											+ String.valueOf(longitude);
							latestLocationText.setText(
									address
											+ "\n"
											+ getString(R.string.cannot_find_address));
						} else if (msgContent != null && msgContent.equals("noNetwork")) {
							address =
									getString(R.string.latitude)
											+ String.valueOf(latitude)
											+ "\n"
											+ getString(R.string.longitude)
											+ String.valueOf(longitude);
							latestLocationText.setText(
									address
											+ "\n"
											+ getString(R.string.connect_network_get_address));
							// Only the no-network case sets retryLocation, so locationPollTask
							// retries it.
							retryLocation = true;
						} else {
							// Example: 22.3, 114.2 and a found address give "22.3  114.2", a
							// newline, then the address.
							address = String.valueOf(latitude)
									+ "  "
									+ String.valueOf(longitude)
									+ "\n"
									+ msgContent;  // original address.
							latestLocationText.setText(address);
						}
						break;
					// Any other what clears address, so the SOS path treats the location as
					// unknown.
					default:
						// lookup failed
						address = null;
						break;
				}
			}
		};

		AddressLookupThread addrLookupThread =
				new AddressLookupThread(getApplicationContext(), latitude, longitude, locationHandler);
		// mapsUrl is set right after the lookup starts, without waiting for it, so it can be ready
		// before address is; with 22.3 and 114.2 the query ends in "22.3,114.2".
		addrLookupThread.start();

		// maps url
		mapsUrl = "https://www.google.com/maps/search/?api=1&query="
				+ String.valueOf(latitude)
				+ ","
				+ String.valueOf(longitude);
	}

	public final void initAds() {
		// Entry 0 of ads_type_entryvalue gives a plain request and adFrequency 5; any other value,
		// unset included, gives frequency 3 and the npa extra set to "1", which the AdMob adapter
		// reads as a request for non-personalised ads.
		if (defaultPrefs.getString("type_of_ads", "")
				.equals(getResources().getStringArray(R.array.ads_type_entryvalue)[0])) {
			adFrequency = 5;
			AdRequest.Builder builder = new AdRequest.Builder();
			adRequest = builder.build();
		} else {
			adFrequency = 3;
			Bundle extraParams = new Bundle();
			extraParams.putString("npa", "1");
			AdRequest.Builder builder = new AdRequest.Builder();
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extraParams);
			adRequest = builder.build();
		}
	}

	public BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
		@Override
		public boolean onNavigationItemSelected(MenuItem menuItem) {
			// Other item ids return false, so they are not shown as selected.
			switch (menuItem.getItemId()) {
				case R.id.navigation_sos:
				case R.id.navigation_rescue:
					// Each tab shows its own controls in main_container.
					boolean sosTab = menuItem.getItemId() == R.id.navigation_sos;
					findViewById(R.id.sos_tab).setVisibility(sosTab ? View.VISIBLE : View.GONE);
					findViewById(R.id.rescue_tab).setVisibility(sosTab ? View.GONE : View.VISIBLE);
					return true;
			}

			return false;
		}
	};


}
