/*
 * Carries an integer count together with three string identifiers as a plain mutable holder; every
 * setter stores its argument unchanged and every getter returns it.
 */
package com.alvalin.prosdk.network.bean;

public class CheckCountRequest {
    /**
     * Defaults to 0 when never set.
     */
    private int count;
    private String requestNo;
    private String saltNo;
    private String vid;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

    public String getSaltNo() {
        return saltNo;
    }

    public void setSaltNo(String saltNo) {
        this.saltNo = saltNo;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
