/*
 * Keeps a process-wide country name, sCountryName, and uses it to choose the Chinese or English
 * privacy URL. refreshCountryCode sets the name from the best enabled location provider,
 * reverse-geocoding the last known fix. When there is no fix, it sets the Chinese default at once
 * and a one-shot listener overwrites it when a fix arrives. isZh and getPrivacyUrl therefore see
 * the default until a refresh finishes.
 */
package com.lanlaria.ecotrac.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanlaria.ecotrac.R;

import java.util.List;
import java.util.Locale;

public class LocationUtils {
    private static final String TAG = "LocationUtils";

    public static final String DEFAULT_COUNTRY_NAME_CN = "中国";
    public static final String DEFAULT_COUNTRY_NAME_EN = "China";

    /**
     * Written from the calling thread and from the listener callback. It starts as the Chinese
     * default, so isZh is true before any refresh.
     */
    public static String sCountryName = DEFAULT_COUNTRY_NAME_CN;

    // The listener waiting for a first fix, if any; a later refresh replaces it.
    private static LocationListener sListener;

    public static String getPrivacyUrl(Activity activity) {
        return isZh()
                ? activity.getString(R.string.privacy_url_zh)
                : activity.getString(R.string.privacy_url_en);
    }

    /**
     * True for the default name in either language; any other country name, or a null name, gives
     * false.
     */
    public static boolean isZh() {
        return TextUtils.equals(sCountryName, DEFAULT_COUNTRY_NAME_CN)
                || TextUtils.equals(sCountryName, DEFAULT_COUNTRY_NAME_EN);
    }

    public static void refreshCountryCode(Activity activity) {
        // The caller must already hold location permission, or the provider and location calls
        // throw SecurityException.
        // The application context, so a listener still waiting for a fix holds no activity.
        final Context context = activity.getApplicationContext();
        final LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        // 设置查询精度
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 设置是否需要方位信息
        criteria.setBearingRequired(false);
        // 设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // 返回最合适的符合条件的provider，第2个参数为true表示只返回已启用的provider

        Log.v(TAG, "location provider：" + locationManager.getProviders(true));
        String locationProvider = locationManager.getBestProvider(criteria, true);

        Log.v(TAG, "best location provider：" + locationProvider);

        // With no enabled provider matching the criteria, the name falls back to the Chinese
        // default rather than keeping an earlier result.
        if (TextUtils.isEmpty(locationProvider)) {
            sCountryName = DEFAULT_COUNTRY_NAME_CN;
            return;
        }

        Location location = locationManager.getLastKnownLocation(locationProvider);

        // 监听位置变化
        if (location == null) {
            // A minimum time and distance of 0 take the first fix. The listener then removes
            // itself, so it fires only once. One from an earlier call that is still waiting is
            // removed first.
            if (sListener != null) {
                locationManager.removeUpdates(sListener);
            }
            locationManager.requestLocationUpdates(locationProvider, 0, 0, sListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Log.d(TAG, "onLocationChanged");

                    // The callback uses the application context captured above and may overwrite
                    // the default set below at any later time.
                    sCountryName = getCountryNameByLocation(context, location);

                    locationManager.removeUpdates(this);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    Log.d(TAG, "onStatusChanged");
                }

                @Override
                public void onProviderEnabled(String provider) {
                    Log.d(TAG, "onProviderEnabled");
                }

                @Override
                public void onProviderDisabled(String provider) {
                    Log.d(TAG, "onProviderDisabled");
                }
            });

            // Set right after registering, so until the first fix arrives callers read the Chinese
            // default.
            sCountryName = DEFAULT_COUNTRY_NAME_CN;
            return;
        }

        sCountryName = getCountryNameByLocation(activity, location);
    }

    private static String getCountryNameByLocation(Context context, Location location) {
        List<Address> locationInfo = null;
        try {
            Geocoder gc = new Geocoder(context, Locale.getDefault());
            // Asks for at most one address; the first one's country name becomes the result.
            locationInfo = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            Log.v(TAG, "获取地址信息：" + locationInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Geocoding errors are caught and logged, leaving locationInfo null; that case and an
        // empty result both give the Chinese default.
        if (locationInfo == null || locationInfo.isEmpty()) {
            return DEFAULT_COUNTRY_NAME_CN;
        }

        return locationInfo.get(0).getCountryName();
    }
}
