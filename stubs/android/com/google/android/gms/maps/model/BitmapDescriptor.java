// Stands in for Google Maps' BitmapDescriptor (a marker icon image).
// Plain stand-in: no Google Play services on this host; it just holds the bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
