/*
 * Stand-in for Google Play services maps (play-services-maps), which cannot run without Google
 * Play services: called with the map once it is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
