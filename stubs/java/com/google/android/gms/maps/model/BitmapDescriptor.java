/*
 * Stand-in for Google Play services maps (play-services-maps), which cannot run without Google
 * Play services: a marker icon, by drawable resource id.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
