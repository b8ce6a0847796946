/*
 * Gets a single location fix from the Baidu location SDK and hands it to an OnLocateCallback as a
 * WorkLocation. start builds a fresh instance for each request and stores the context and
 * callback. init must run before startLocation, so the listener and options are in place when the
 * client starts. The client polls every 3 seconds until the listener accepts a usable result. It
 * then stops the client, converts the fix, and calls the callback at most once, because it clears
 * the callback afterwards.
 */
package com.alvalin.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.alvalin.common.utils.ServerTimer;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class BaiduLocate {


    private Context context;
    private OnLocateCallback callback;

    /**
     * Created in init and null until then, which is why startLocation and stop check it before
     * use.
     */
    public LocationClient locationClient = null;

    private BaiduLocate() {
    }

    public static void start(Context context, OnLocateCallback callback) {
        BaiduLocate baiduLocate = new BaiduLocate();
        baiduLocate.setContext(context);
        baiduLocate.setCallback(callback);
        baiduLocate.init();
        baiduLocate.startLocation();
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private void setCallback(OnLocateCallback callback) {
        this.callback = callback;
    }

    private void init() {
        // Uses the application context, so the client does not keep a reference to whatever
        // context the caller passed, such as an activity.
        locationClient = new LocationClient(context.getApplicationContext());

        // 百度定位回调
        locationClient.registerLocationListener(new BDAbstractLocationListener() {


            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Null results and server errors are skipped without stopping the client, so
                // polling continues and a later report may still deliver a fix.
                if (bdLocation == null || bdLocation.getLocType() == BDLocation.TypeServerError) {
                    return;
                }

                // Stopping first ends the 3-second polling, and clearing callback below keeps any
                // result already queued from reaching the caller a second time.
                stop();
                WorkLocation workLocation = getWorkLocation(bdLocation);
                if (callback != null) {
                    callback.onLocateResult(workLocation);
                    callback = null;
                }
            }
        });

        LocationClientOption option = getDefaultLocationClientOption();
        locationClient.setLocOption(option);
    }

    private void startLocation() {
        if (locationClient != null) {
            locationClient.start();
        }
    }

    private void stop() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    private WorkLocation getWorkLocation(BDLocation bdLocation) {
        WorkLocation workLocation = new WorkLocation();
        workLocation.setType(LocationType.BAIDU.getName());
        workLocation.setLatitude(bdLocation.getLatitude());
        workLocation.setLongitude(bdLocation.getLongitude());
        // The radius is truncated to a whole number, e.g. 35.7 becomes 35.
        workLocation.setAccuracy((int) bdLocation.getRadius());
        // The SDK's time string becomes epoch milliseconds, or server time if it cannot be parsed.
        workLocation.setTime(parseTimeTimeZone8(bdLocation.getTime()));
        workLocation.setCountry(bdLocation.getCountry());
        workLocation.setProv(bdLocation.getProvince());
        workLocation.setCity(bdLocation.getCity());
        workLocation.setLocation(bdLocation.getAddrStr());
        return workLocation;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" as Beijing time (UTC+8), the time the location service gives. A
     * null or badly formed time throws, and the catch falls back to server time, so this never
     * fails.
     */
    private long parseTimeTimeZone8(String time) {
        long result;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            result = sdf.parse(time).getTime();
        } catch (Exception e) {
            result = ServerTimer.getServerTime();// 无法从百度获取时间时,直接获取服务器时间
        }
        return result;
    }

    /**
     * Builds the options: high accuracy, WGS84 coordinates, a 3000 ms request interval, and
     * address data so getWorkLocation can fill in country, province, city and address.
     */
    private LocationClientOption getDefaultLocationClientOption() {

        LocationClientOption option = new LocationClientOption();
        /*===================================================
         * 可选，设置定位模式，默认高精度
         * 高精度：LocationMode.Hight_Accuracy：高精度；
         * 低功耗：LocationMode. Battery_Saving：低功耗；
         * 仅设备(Gps)：LocationMode.Device_Sensors：仅使用设备；
         ====================================================*/
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        /*===================================================
         * 可选，
         * 设置返回经纬度坐标类型，默认国测局经纬度坐标系：gcj02
         * 国测局坐标系：gcj02；
         * 百度墨卡托坐标系: bd09；
         * 百度经纬度坐标系: bd09ll；
         * GPS坐标：wgs84
         *========================================================*/
        option.setCoorType("wgs84");
        /*===================================================
         * 可选，设置发起定位请求的间隔，int，单位ms
         * 如果设置为0，则代表单次定位，即仅定位一次，默认为0
         * = =如果设置非0，需设置1000ms以上才有效
         *======================================================*/
        option.setScanSpan(3000);

        /***返回的定位结果是否包含地址信息。默认值为false*********/
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        /***设置是否需要返回位置语义化信息，可以在BDLocation
         * .getLocationDescribe()中得到数据，ex:"在天安门附近",
         * 可以用作地址信息的补充**/
        option.setIsNeedLocationDescribe(true);
        /****设置是否需要返回位置POI信息，可以在BDLocation
         * .getPoiList()中得到数据*/
        option.setIsNeedLocationPoiList(false);
        option.setNeedDeviceDirect(false);
        option.setIgnoreKillProcess(true);
        /**** 可选，设置是否当卫星定位有效时按照1S/1次频率输出
         * GPS定位结果，默认false*/
        option.setLocationNotify(false);
        option.SetIgnoreCacheException(false);
        // Lets GPS be used as a source alongside network positioning.
        option.setOpenGps(true);
        option.setIsNeedAltitude(false);

        return option;
    }
}
