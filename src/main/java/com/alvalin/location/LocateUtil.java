/*
 * Starts location through the Baidu channel and forwards at most one result to the caller. It also
 * checks whether device location is switched on and offers a shortcut to the location settings
 * screen. locateChannels tells the wrapper callback how many channel reports to wait for before it
 * gives up on a non-null result.
 */
package com.alvalin.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class LocateUtil {

    /**
     * Number of channels expected to report; start sets it to 1 on every call, so the starting
     * value is replaced before any callback runs.
     */
    private static int locateChannels = 2;

    public static void start(final Context context, final OnLocateCallback callback) {

        // 只使用百度定位
        locateChannels = 1;

        BaiduLocate.start(context, new OnLocateCallback() {
            private boolean isSuccess;
            private int count;

            @Override
            public void onLocateResult(WorkLocation workLocation) {
                // With one channel, the first report always ends the wait: a non-null location is
                // passed on by the first branch, and a null one reaches the second because count 1
                // >= 1.
                count++;
                if (!isSuccess && workLocation != null) {
                    isSuccess = true;
                    if (callback != null) {
                        callback.onLocateResult(workLocation);
                    }
                }
                if (!isSuccess && count >= locateChannels) {
                    isSuccess = true;
                    if (callback != null) {
                        callback.onLocateResult(workLocation);
                    }
                }
            }
        });
    }

    private static boolean isSupportGoogleService(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    public static boolean isLocationEnable(Context context) {
        // True if either the GPS or network provider is enabled, or if the system location mode is
        // not off.
        return isProviderEnabled(context) || isLocationSettingOn(context);
    }

    private static boolean isProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = locationManager.isProviderEnabled
                (LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled
                (LocationManager.NETWORK_PROVIDER);
        return gpsProvider || networkProvider;
    }


    private static boolean isLocationSettingOn(Context context) {
        // From KitKat on, the LOCATION_MODE setting is read, and a missing setting counts as off;
        // earlier versions treat any non-empty allowed-providers list as on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings
                        .Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public static void openGpsSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }
}
