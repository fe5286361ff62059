// Stands in for Google Maps' TileOverlay. Plain stand-in: no Google Play services on this host.
// The map (GoogleMap) makes each overlay as a subclass that asks the provider for tiles.
package com.google.android.gms.maps.model;

public class TileOverlay {
    protected TileOverlay() {
    }

    /** Stops this overlay: the map asks its provider for no more tiles. */
    public void remove() {
    }
}
