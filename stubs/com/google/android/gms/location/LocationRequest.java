// Stand-in for Play services' LocationRequest: the interval is the rate asked of the device's providers.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** The providers' own rate is the fastest: the stand-in hands on each fix they report. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** The stand-in always asks both GPS and network, which is what high accuracy means. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
