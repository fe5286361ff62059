// Stands in for Google Maps' Tile (one image of a tile overlay).
// Plain stand-in: no Google Play services on this host.
package com.google.android.gms.maps.model;

public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
