/*
 * Wraps a single vid string, set by the constructor and replaceable by the setter, with no
 * formatting applied.
 */
package com.alvalin.prosdk.network.bean;

public class SKUInfoRequest {
    private String vid;

    public SKUInfoRequest(String vid) {
        this.vid = vid;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
