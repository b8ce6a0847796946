/*
 * Holds a verification reply read through Gson: result and tampered flags, a token status string
 * and an access token. isOpen turns the status string into a single flag, so callers can test that
 * instead of comparing ttStatus themselves.
 */
package com.alvalin.prosdk.network.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ExternalVerifyResponse {


    private static final String CLOSE_KEY = "CLOSE";
    private boolean result;
    private boolean tampered;

    /**
     * 为空或"CLOSE"则未启用token功能
     */
    private String ttStatus;
    /**
     * Gson fills this field from either the vidAccessToken key or the accessToken key; if both
     * keys appear, the one read last wins.
     */
    @SerializedName(
            alternate = {"accessToken"},
            value = "vidAccessToken"
    )

    private String vidAccessToken;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getVidAccessToken() {
        return vidAccessToken;
    }

    public void setVidAccessToken(String vidAccessToken) {
        this.vidAccessToken = vidAccessToken;
    }

    public boolean isTampered() {
        return tampered;
    }

    public void setTampered(boolean tampered) {
        this.tampered = tampered;
    }

    public String getTtStatus() {
        return ttStatus;
    }

    public void setTtStatus(String ttStatus) {
        this.ttStatus = ttStatus;
    }

    /**
     * The comparison ignores case, so "close" also counts as off; a null or empty status returns
     * false as well.
     */
    public boolean isOpen() {
        return !TextUtils.isEmpty(ttStatus) && !CLOSE_KEY.equalsIgnoreCase(ttStatus);
    }
}
