package com.alvalin.prosdk.network.bean;

/**
 * The dynamic ids a single-record tag carries in its url: vid, and the changing cid and did.
 */
public class ExternalVerifyRequest {
    private String vid;
    private String cid;
    private String did;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
