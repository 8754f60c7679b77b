package valvadex.ai_jaspery125.SOS;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The device for the tests: as on a phone, where this app targets SDK 30, a GPS status listener
 * is taken. Robolectric refuses it on every SDK above 30, whatever the app targets.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {
    final List<GpsStatus.Listener> gpsListeners = new ArrayList<>();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return gpsListeners.add(listener);
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsListeners.remove(listener);
    }
}
