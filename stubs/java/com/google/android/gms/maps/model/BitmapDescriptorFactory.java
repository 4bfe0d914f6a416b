/*
 * Stand-in for Google Play services maps (play-services-maps), which cannot run without Google
 * Play services: makes marker icons.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
