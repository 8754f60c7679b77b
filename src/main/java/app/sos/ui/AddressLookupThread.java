/*
 * Turns a latitude and longitude into one readable address line on a background thread and hands
 * it to a Handler. The first Geocoder match is joined from its premises, address lines, street,
 * locality, admin areas, postal code and country, each added only where present. The result goes
 * back as a message with what set to 1 and the text under the "address" key. "noNetwork" replaces
 * the text when the lookup throws an IOException.
 */
package app.sos.ui;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AddressLookupThread extends Thread {
    public final Context context;
    public final Handler handler;
    public final double latitude;
    public final double longitude;

    public AddressLookupThread(Context context, double latitude, double longitude, Handler handler) {
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.handler = handler;
    }

    @Override
    public void run() {
        Geocoder geocoder;
        String result;
        try {
            geocoder = new Geocoder(this.context, Locale.getDefault());
            result = null;
        } catch (NullPointerException e) {
            return;
        }
        try {
            // getFromLocation blocks, which is why this runs on its own thread; asking for one
            // result means at most one Address comes back.
            List<Address> addresses = geocoder.getFromLocation(this.latitude, this.longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                StringBuilder builder = new StringBuilder();
                if (address.getPremises() != null) {
                    builder.append(address.getPremises());
                    builder.append(", ");
                }
                for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                    if (address.getAddressLine(i) != null) {
                        builder.append(address.getAddressLine(i));
                        builder.append(", ");
                    }
                }
                // Street number and street share one segment: 12 and High Street give 12 High
                // Street, followed by a single comma if either part exists.
                if (address.getSubThoroughfare() != null) {
                    builder.append(address.getSubThoroughfare());
                }
                if (address.getThoroughfare() != null) {
                    builder.append(" ");
                    builder.append(address.getThoroughfare());
                }
                if (address.getThoroughfare() != null || address.getSubThoroughfare() != null) {
                    builder.append(", ");
                }
                if (address.getSubLocality() != null) {
                    builder.append(address.getSubLocality());
                    builder.append(", ");
                }
                // Locality is added only when the country name is also known and differs from it,
                // so a place such as Singapore is not written twice.
                if (address.getLocality() != null && address.getCountryName() != null
                        && !address.getLocality().equals(address.getCountryName())) {
                    builder.append(address.getLocality());
                    builder.append(", ");
                }
                if (address.getSubAdminArea() != null) {
                    builder.append(address.getSubAdminArea());
                    builder.append(", ");
                }
                if (address.getAdminArea() != null) {
                    builder.append(address.getAdminArea());
                    builder.append(", ");
                }
                if (address.getPostalCode() != null) {
                    builder.append(address.getPostalCode());
                    builder.append(", ");
                }
                // The country ends the text with no trailing comma; without a country the text
                // ends in a comma and a space.
                if (address.getCountryName() != null) {
                    builder.append(address.getCountryName());
                }
                if (address.getFeatureName() != null && address.getPremises() != null
                        && !address.getFeatureName().equals(address.getPremises())) {
                    builder.append(" - ");
                    builder.append(address.getFeatureName());
                }
                result = builder.toString();
            }
        } catch (IOException e) {
            Message message = Message.obtain();
            message.setTarget(this.handler);
            message.what = 1;
            Bundle bundle = new Bundle();
            result = "noNetwork";
            bundle.putString("address", "noNetwork");
            message.setData(bundle);
        } finally {
            // The handler always gets a result, "noAddress" when nothing was found
            Message message = Message.obtain();
            message.setTarget(this.handler);
            message.what = 1;
            Bundle bundle = new Bundle();
            if (result != null) {
                bundle.putString("address", result);
            } else {
                bundle.putString("address", "noAddress");
            }
            message.setData(bundle);
            message.sendToTarget();
        }
    }
}
