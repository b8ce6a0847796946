package com.alvalin.sensor.biz.verify;

import java.util.List;

/**
 * One data set to verify: the values as read (temperatures as Float, humidity as Integer,
 * acceleration as Accelerate samples or stream bytes), the device config block they were logged
 * under, the group size and the stream hash (signature), with the sensor's uid and vid.
 */
public class VerifyBean {
    private String appId;
    private String config;
    private List data;
    private int groupSize;
    private String signature;
    private String uid;
    private String vid;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data;
    }

    public void setGroupSize(int groupSize) {
        this.groupSize = groupSize;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
