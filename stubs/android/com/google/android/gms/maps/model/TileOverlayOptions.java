// Stands in for Google Maps' TileOverlayOptions.
// Plain stand-in: no Google Play services on this host.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    TileProvider provider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        provider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return provider;
    }
}
