package com.alvalin.prosdk.network.bean;

/**
 * A Type 4 chip's signature over the challenge, for the server to check. timestamp holds the
 * challenge id as hex of its UTF-8 bytes.
 */
public class Type4Request {
    private String signature;
    private String timestamp;
    private String uid;
    private String saltNo;

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSaltNo(String saltNo) {
        this.saltNo = saltNo;
    }
}
