// Stand-in for the Baidu location SDK's location result, filled by the stand-in LocationClient from the device's own fix.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int locType = TypeServerError;
    private double latitude;
    private double longitude;
    private float radius;
    private String time;
    private String country;
    private String province;
    private String city;
    private String addrStr;

    public int getLocType() {
        return locType;
    }

    void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * Fix time as "yyyy-MM-dd HH:mm:ss".
     */
    public String getTime() {
        return time;
    }

    void setTime(String time) {
        this.time = time;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    void setAddress(String country, String province, String city, String addrStr) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.addrStr = addrStr;
    }
}
