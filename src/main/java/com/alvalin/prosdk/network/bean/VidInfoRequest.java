package com.alvalin.prosdk.network.bean;

/**
 * A vid and the url (domain) it was found with; "" when there is none.
 */
public class VidInfoRequest {
    private String vid;
    private String domain;

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
