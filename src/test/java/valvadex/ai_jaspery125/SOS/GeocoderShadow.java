/*
 * Replaces Geocoder.getFromLocation with one static answer that every Geocoder instance shares.
 * Tests steer address lookups by setting the two fields before the code under test runs.
 */
package valvadex.ai_jaspery125.SOS;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/** Test shadow: every Geocoder answers with the address a test sets, or fails when offline. */
@Implements(Geocoder.class)
public class GeocoderShadow {
    static List<Address> addresses = Collections.emptyList();
    /**
     * When set, every lookup throws IOException instead of answering.
     */
    static boolean offline;

    /**
     * Robolectric calls this after each test, so static values one test sets never reach the next.
     */
    @Resetter
    public static void reset() {
        addresses = Collections.emptyList();
        offline = false;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        if (offline) {
            throw new IOException("no network");
        }
        // The same list comes back for any coordinates and is not cut to maxResults; an empty list
        // means no address is known for the place.
        return addresses;
    }
}
