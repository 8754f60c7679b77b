/*
 * Receives fused location results and keeps the last location of each batch on the activity
 * reached through the holder. It then notifies that activity once per batch.
 */
package app.sos.ui;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public class LocationUpdateCallback extends LocationCallback {
    public final LocationHolder holder;

    public LocationUpdateCallback(LocationHolder locationHolder) {
        this.holder = locationHolder;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        if (locationResult == null) {
            return;
        }
        // Each location overwrites the previous one, so only the final one in the list remains.
        for (Location location : locationResult.getLocations()) {
            this.holder.owner.activity.lastLocation = location;
        }
        this.holder.owner.activity.onLocationUpdated();
    }
}
