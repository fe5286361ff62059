// Stands in for Google Maps' OnMapReadyCallback. Plain stand-in: no Google Play services on
// this host.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
