// Stands in for Google Maps' CameraUpdate (a camera move made by CameraUpdateFactory).
// Plain stand-in: no Google Play services on this host.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target; // null: keep the target
    final float zoom;    // NaN: keep the zoom

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
