// Stands in for Google Play services' FusedLocationProviderApi.
// Plain stand-in: no Google Play services on this host; it hands on to the platform
// android.location.LocationManager (GPS and
// network providers), so a location given to the device (in Robolectric: ShadowLocationManager
// setLastKnownLocation / simulateLocation) reaches the app. A missing permission is logged.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String TAG = "FusedLocationApi";
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newer of the GPS and network providers' last known locations, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = manager(client);
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, "getLastKnownLocation(" + provider + ") refused", e);
            }
        }
        return best;
    }

    /** Updates from each enabled platform provider, delivered on the main looper. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager lm = manager(client);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        forwarders.put(listener, forwarder);
        for (String provider : PROVIDERS) {
            try {
                if (lm.isProviderEnabled(provider)) {
                    lm.requestLocationUpdates(provider, 0L, 0f, forwarder, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, "requestLocationUpdates(" + provider + ") refused", e);
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) manager(client).removeUpdates(forwarder);
    }
}
