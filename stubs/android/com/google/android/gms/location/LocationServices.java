// Stands in for Google Play services' LocationServices. Plain stand-in: no Google Play services
// on this host; FusedLocationApi hands on to the platform LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
