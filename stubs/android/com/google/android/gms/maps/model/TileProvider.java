// Stands in for Google Maps' TileProvider (supplies the images of a tile overlay).
// Plain stand-in: no Google Play services on this host.
package com.google.android.gms.maps.model;

public interface TileProvider {
    /** Returned by getTile when there is no tile at that place. */
    Tile NO_TILE = new Tile(-1, -1, null);

    /** Called off the main thread. */
    Tile getTile(int x, int y, int zoom);
}
