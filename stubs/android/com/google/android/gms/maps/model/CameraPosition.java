// Stands in for Google Maps' CameraPosition (where the map camera looks).
// Plain stand-in: no Google Play services on this host.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
