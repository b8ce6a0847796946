/*
 * Holds one location fix as a mutable bean: every field is filled through its setter, but only the
 * coordinates, accuracy and time can be read back, while toString prints all nine fields for logs.
 */
package com.alvalin.location;

/**
 * One location fix: provider type, coordinates, accuracy in metres, fix time in epoch ms, and the
 * address parts where the provider gives them.
 */
public class WorkLocation {
    /**
     * A plain string rather than a LocationType, so any text is accepted; LocationType.getName
     * gives the two known values.
     */
    private String type;
    private double latitude;
    private double longitude;
    /**
     * An int, so a fractional accuracy must be rounded or truncated by the caller before
     * setAccuracy.
     */
    private int accuracy;
    private long time;
    private String country;
    private String prov;
    private String city;
    private String location;

    public void setType(String type) {
        this.type = type;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        // String fields are quoted, so an unset one prints as type='null' and an empty one as
        // type=''.
        return "WorkLocation{" +
                "type='" + type + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", accuracy=" + accuracy +
                ", time=" + time +
                ", country='" + country + '\'' +
                ", prov='" + prov + '\'' +
                ", city='" + city + '\'' +
                ", location='" + location + '\'' +
                '}';
    }
}
