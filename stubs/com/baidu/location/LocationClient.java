// Stand-in for the Baidu location SDK's client: it reports the device's own last known fix (android LocationManager) on the main looper, repeating every scan span until stopped.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Passes LocationManager's coordinates on unconverted and never reads the option's coordinate
 * type, whereas Baidu's client returns them in the gcj02, bd09ll or bd09 system the option names.
 */
public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            // a scan without a fix reports nothing; the next scan tries again
            if (location != null) {
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    if (!started) {
                        break;
                    }
                    listener.onReceiveLocation(location);
                }
            }
            // A scan with no fix tells the listeners nothing and tries again a second later, even
            // when the scan span is under 1000 ms, whereas Baidu's client reports the failure to
            // its listeners through an error loc type and then ends a one-shot request.
            if (started && (option.scanSpan >= 1000 || location == null)) {
                handler.postDelayed(this, Math.max(option.scanSpan, 1000));
            } else {
                started = false;
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(scan);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    private BDLocation locate() {
        Location best = null;
        int type = BDLocation.TypeNetWorkLocation;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return null;
            }
            if (option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                best = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                type = BDLocation.TypeGpsLocation;
            }
            if (best == null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                best = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                type = BDLocation.TypeNetWorkLocation;
            }
        } catch (SecurityException e) {
            // no location permission: no fix
            return null;
        }
        if (best == null) {
            return null;
        }
        BDLocation location = new BDLocation();
        location.setLocType(type);
        location.setLatitude(best.getLatitude());
        location.setLongitude(best.getLongitude());
        location.setRadius(best.getAccuracy());
        SimpleDateFormat beijing = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        beijing.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        location.setTime(beijing.format(new Date(best.getTime())));
        if (option.isNeedAddress) {
            fillAddress(location);
        }
        return location;
    }

    @SuppressWarnings("deprecation")
    private void fillAddress(BDLocation location) {
        try {
            if (!Geocoder.isPresent()) {
                return;
            }
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address a = addresses.get(0);
                location.setAddress(a.getCountryName(), a.getAdminArea(), a.getLocality(),
                        a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
            }
        } catch (Exception e) {
            // no geocoder service: the fix goes without address
        }
    }
}
