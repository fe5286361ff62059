// Stands in for Google Maps' Marker. Plain stand-in: no Google Play services on this host.
// The map (GoogleMap) makes each marker as a subclass that shows it on its panel; this base
// class only holds the values.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Bitmap icon;
    private Object tag;

    protected Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon == null ? null : options.icon.bitmap;
    }

    /** The icon bitmap given through MarkerOptions.icon, or null. */
    protected Bitmap getIconBitmap() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
    }

    @Override
    public String toString() {
        return "Marker{" + title + " at " + position + "}";
    }
}
