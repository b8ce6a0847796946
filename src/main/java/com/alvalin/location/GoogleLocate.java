/*
 * Gets one location fix from Google Play services' fused provider and reports it to an
 * OnLocateCallback as a WorkLocation. start creates a fresh instance, and initGoogleLocation must
 * run before startGoogleLocation because it builds the client, request and callback that the start
 * uses. The first update that carries a location removes the updates and drops those references.
 * The fix is then converted inside RxUtils.onFlowable and passed to the callback, or null is
 * passed on error.
 */
package com.alvalin.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.alvalin.common.utils.RxUtils;

public class GoogleLocate {

    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private FusedLocationProviderClient fusedLocationProviderClient;

    private Context context;

    private OnLocateCallback callback;

    private GoogleLocate() {

    }

    public static void start(Context context, OnLocateCallback callback) {
        GoogleLocate googleLocate = new GoogleLocate();
        googleLocate.setContext(context);
        googleLocate.setCallback(callback);
        googleLocate.initGoogleLocation();
        googleLocate.startGoogleLocation();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(OnLocateCallback callback) {
        this.callback = callback;
    }


    /**
     * Suppresses the lint permission check, so the caller must already hold location permission
     * before requestLocationUpdates runs.
     */
    @SuppressLint("MissingPermission")
    private void initGoogleLocation() {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        // Asks for high-accuracy updates every 10 s and accepts them as often as every 5 s.
        locationRequest = LocationRequest.create().setInterval(10 * 1000).setFastestInterval(5 * 1000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Results without a last location are ignored, and updates keep coming.
                if (locationResult.getLastLocation() != null) {
                    stopGoogleLocation();
                    handleLocation(locationResult.getLastLocation());
                }
            }
        };
    }

    private void startGoogleLocation() {
        // Updates are delivered on the looper of the thread that calls start.
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }


    private void stopGoogleLocation() {
        fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        locationCallback = null;
        fusedLocationProviderClient = null;
        locationRequest = null;
    }

    private void handleLocation(Location location) {

        RxUtils.onFlowable(new RxUtils.BusinessCallBack<Location, WorkLocation>() {
            @Override
            public WorkLocation map(Location data) {
                WorkLocation workLocation = new WorkLocation();
                workLocation.setType(LocationType.GOOGLE.getName());
                workLocation.setLatitude(data.getLatitude());
                workLocation.setLongitude(data.getLongitude());
                workLocation.setAccuracy((int) data.getAccuracy());
                // Keeps the fix's own time in epoch milliseconds, whereas the Baidu path parses a
                // string.
                workLocation.setTime(data.getTime());
                return workLocation;
            }

            @Override
            public void onSuccess(WorkLocation data) {
                if (callback != null) {
                    callback.onLocateResult(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A mapping error is reported as a null result, so the caller still gets an
                // answer.
                super.onError(e);
                if (callback != null) {
                    callback.onLocateResult(null);
                }
            }
        }, location);
    }
}
