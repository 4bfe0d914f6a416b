/*
 * Keeps one tracker built on the application context; init sets it up and getInstance returns it.
 * getLocation scans the enabled providers for their last known fixes and keeps the newest.
 * canGetLocation, getLatitude and getLongitude all read the fix stored by the latest getLocation
 * call, so that call must come first.
 */
package ch.clientcard.android.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The device's position: getLocation() takes the last fix the location providers know.
 */
public class GPSTracker {

    private static GPSTracker instance;

    private final Context mContext;
    private Location mLocation;

    private GPSTracker(Context context) {
        mContext = context;
    }

    public static synchronized void init(Context context) {
        // Using the application context keeps the singleton from holding on to an activity.
        instance = new GPSTracker(context.getApplicationContext());
    }

    public static GPSTracker getInstance() {
        // Returns null until init has run.
        return instance;
    }

    /**
     * Without the location permission, or with no provider that has a fix, there is no location.
     */
    public Location getLocation() {
        // Reset so that canGetLocation reports the result of this call, not of an earlier one.
        mLocation = null;
        // Either the fine or the coarse permission is enough; with neither, the result is null.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // The newest fix wins. For example, a gps fix at time 1000 and a network fix at time
            // 2000 give the network one.
            if (location != null && (mLocation == null || location.getTime() > mLocation.getTime())) {
                mLocation = location;
            }
        }
        return mLocation;
    }

    public boolean canGetLocation() {
        return mLocation != null;
    }

    /**
     * Reads the stored fix; canGetLocation tells whether there is one.
     */
    public double getLatitude() {
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }
}
