/*
 * Carries one chip's data to the server and the server's verdict back: the setters fill the
 * request side, the getters read the reply, and Gson maps JSON keys to these field names.
 */
package com.alvalin.prosdk.network.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A chip's data as sent to the password and private key checks, and the server's answer to
 * them.
 */
public class ChipResult {
    private int count;
    private String saltNo;
    private String vid;
    private String uid;
    private String projectAppId;
    private String privateKey;
    private String requestNo;
    private String password;
    /**
     * Both booleans stay false when the reply leaves them out, so a missing field reads as a
     * failed, untampered check.
     */
    private boolean success;
    private boolean tampered;
    /**
     * Gson writes this field under the key vidAccessToken and reads it from either vidAccessToken
     * or accessToken.
     */
    @SerializedName(
            alternate = {"accessToken"},
            value = "vidAccessToken"
    )
    private String vidAccessToken;

    public void setCount(int count) {
        this.count = count;
    }

    public void setSaltNo(String saltNo) {
        this.saltNo = saltNo;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setProjectAppId(String projectAppId) {
        this.projectAppId = projectAppId;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

    public String getPassword() {
        return password;
    }

    public String getRequestNo() {
        return requestNo;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isTampered() {
        return tampered;
    }

    public String getVidAccessToken() {
        return vidAccessToken;
    }
}
