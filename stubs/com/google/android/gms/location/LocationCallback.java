// Stand-in for Play services' LocationCallback: receives the fused client's results.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
