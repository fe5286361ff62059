// Stands in for Google Play services' com.google.android.gms.location.LocationListener.
// Plain stand-in: no Google Play services on this host.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
