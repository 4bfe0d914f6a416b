/*
 * Stand-in for Google Play services maps (play-services-maps), which cannot run without Google
 * Play services: the map's UI switches.
 */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean mapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
