/*
 * Runnable that fetches the device location for the activity along two paths at once. It asks the
 * settings client whether a high-accuracy request can be served; on success it registers a
 * one-shot update callback, and on a resolvable failure it may show the system dialog that turns
 * location on. Meanwhile it asks the fused client for the last known location, storing it and
 * notifying the activity, or showing a location-off message when no enabled provider other than
 * passive exists. Both paths write shared activity fields such as requestManager, requestListener
 * and gpsDialogShown.
 */
package app.sos.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import valvadex.ai_jaspery125.SOS.MainActivity;
import valvadex.ai_jaspery125.SOS.R;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/** Request current location update. */
public class LocationUpdateTask implements Runnable {

    public final MainActivity activity;

    public LocationUpdateTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        // A short final alias for the activity, used by every anonymous listener below.
        final MainActivity act = activity;

        // Asks for high accuracy, with updates wanted every 3 s and accepted as often as every 1
        // s. setWaitForAccurateLocation lets the provider hold back an early, inaccurate first
        // fix.
        LocationRequest request = new LocationRequest()
                .setWaitForAccurateLocation(true)
                .setInterval(3000L)
                .setFastestInterval(1000L)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The settings check takes a list, here with just this request, so it tests the same
        // settings that requestLocationUpdates will need.
        List<LocationRequest> requests = new ArrayList<>();
        requests.add(request);
        final LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder()
                .addAllLocationRequests(requests);// add the location requests.

        Task<LocationSettingsResponse> settingsTask = LocationServices.getSettingsClient(activity.getApplicationContext())
                .checkLocationSettings(settingsBuilder.build());

        // Passing the activity ties the listener to its lifecycle, so the listener is removed when
        // the activity stops.
        settingsTask.addOnSuccessListener(act, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Settings of device are satisfied and we can do location updates.
                final LocationCallback callback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        // One-shot: the first result removes this callback and clears the stored
                        // listener. The fix is handed on to the screen.
                        act.requestManager.removeLocationUpdates(act.requestListener); //remove callback.
                        // Cleared so the activity field no longer points at a callback that has
                        // been removed.
                        act.requestListener = null;
                        // Hands the fix on through a holder that wraps this task.
                        new LocationUpdateCallback(new LocationHolder(LocationUpdateTask.this)).onLocationResult(locationResult);
                    }
                }; //location update callback

                // Stored before registering, because the callback removes itself through this same
                // field.
                act.requestListener = callback;

                try { //if user has disabled permissions, this will throw an exception.
                    // requestManager is assigned further down in run, before this listener fires.
                    // A null looper delivers callbacks on the calling thread's looper.
                    act.requestManager.requestLocationUpdates(request, callback, null);
                } catch (SecurityException e) {
                    // Without location permission nothing is registered, and the activity asks for
                    // permission instead.
                    act.requestLocationPermission();
                }
            }
        });
        settingsTask.addOnFailureListener(act, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A user preference, on by default, that allows the dialog asking to turn GPS on.
                boolean displayDialog = act.defaultPrefs.getBoolean("show_gps_dialog", true);
                //ignore if dialog is being displayed.
                if(e instanceof ResolvableApiException && !act.gpsDialogShown && !act.firstRun && displayDialog){
                    // Runs only for a resolvable failure, when no GPS dialog has been shown yet,
                    // it is not the first run, and the preference allows it.
                    try {
                        ResolvableApiException exception = (ResolvableApiException)e;
                        Status st = exception.getStatus();
                        if (st.hasResolution()){
                            PendingIntent pIntent = st.getResolution();
                            // Guards the dereference below: a null resolution throws here.
                            Preconditions.checkNotNull(pIntent);
                            // Request code 1 tags the result that the system dialog returns to the
                            // activity.
                            act.startIntentSenderForResult(pIntent.getIntentSender(), 1,null, 0, 0, 0);
                        }
                        // Set even when there is no resolution, so the dialog is tried at most
                        // once while the flag stays true.
                        act.gpsDialogShown = true;
                    } catch (IntentSender.SendIntentException f) {
                    }

                }
            }
        });

        //try the last known location first.
        act.requestManager = LocationServices.getFusedLocationProviderClient(act.getApplicationContext());
        // getLastLocation throws SecurityException at once if location permission is missing; the
        // catch asks for it.
        try {
            act.requestManager.getLastLocation()
                    .addOnSuccessListener(act, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                // A cached fix is used at once, so the screen can update before
                                // the one-shot callback delivers a fresh one.
                                act.lastLocation = location;
                                act.onLocationUpdated();
                            } else {//check if network or passive provider is enabled.
                                // With fine accuracy and enabledOnly set to true, getBestProvider
                                // returns an enabled provider, or null when none is enabled.
                                act.locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
                                act.networkLocationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
                                String bestProvider = act.networkLocationManager.getBestProvider(act.locationCriteria,true);
                                // The passive provider only relays fixes requested by others, so
                                // having only it counts as location being off, the same as null.
                                if(bestProvider == null || bestProvider.equals(LocationManager.PASSIVE_PROVIDER)){
                                    // Clears gpsChecked, hides the spinner, and shows the off
                                    // message in the alert colour at 20 sp.
                                    act.gpsChecked = false;
                                    act.locationProgress.setVisibility(View.GONE);
                                    act.latestLocationText.setText(act.getString(R.string.location_is_off_message));
                                    act.latestLocationText.setTextColor(act.getResources().getColor(R.color.colorAlert));
                                    act.latestLocationText.setTextSize(20);
                                }
                            }
                        }
                    });
        } catch (SecurityException e) {
            //show dialog
            act.requestLocationPermission();
        }
    }
}
