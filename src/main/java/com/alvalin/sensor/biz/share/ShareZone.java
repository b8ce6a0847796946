/*
 * Holds the values read from a sensor's shared zone in a mutable bean whose setters store input
 * unchecked, so a battery outside 0 to 100 is kept as given.
 */
package com.alvalin.sensor.biz.share;

/**
 * The sensor's shared zone: its ids, battery in percent and the estimated remaining running
 * time in seconds.
 */
public class ShareZone {
    private String uid;
    private String vid;
    private String saltNo;
    private int battery;
    /**
     * Seconds as a long here, while SensorJsonData's DeviceBean keeps remainingRunTime as a
     * String, so copying between them needs a conversion.
     */
    private long remainingRunTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getSaltNo() {
        return saltNo;
    }

    public void setSaltNo(String saltNo) {
        this.saltNo = saltNo;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public long getRemainingRunTime() {
        return remainingRunTime;
    }

    public void setRemainingRunTime(long remainingRunTime) {
        this.remainingRunTime = remainingRunTime;
    }
}
