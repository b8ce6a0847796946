// Stand-in for Play services' LocationRequest: the interval is the rate asked of the device's providers, the
// fastest interval the least time between two fixes handed on.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;
    long fastestInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** The stand-in always asks both GPS and network, which is what high accuracy means. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
