/*
 * Stand-in for Google Play services maps (play-services-maps), which cannot run without Google
 * Play services: what a new marker shows.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** The icon's anchor; this map draws no icons. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
