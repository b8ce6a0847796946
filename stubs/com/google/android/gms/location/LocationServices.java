// Stand-in for Play services' LocationServices (the served play-services-location needs the Google Play
// services app, which can't be had here): hands out the stand-in fused location client.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context.getApplicationContext());
    }
}
