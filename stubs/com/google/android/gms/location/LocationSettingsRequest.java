/*
 * Stand-in for Google Play services' location settings request. The stand-in's settings check
 * looks at the providers alone, so the requests are not kept.
 */
package com.google.android.gms.location;

import java.util.Collection;

public class LocationSettingsRequest {
    public static class Builder {
        public Builder addAllLocationRequests(Collection<LocationRequest> requests) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
