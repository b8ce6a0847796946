/*
 * Holds the outcome of one verification: a formatted vid, a content string kept in the url field,
 * a code, and an access token. The token is set afterwards through its setter, because the
 * constructor does not take it.
 */
package com.alvalin.prosdk.network.bean;

import com.alvalin.common.utils.VidUtils;

public class VerifyResult {
    private String vid;
    private String url;
    private String vidAccessToken;
    private int code;

    /**
     * The vid passes through VidUtils.formatVid, while content and code are stored as given.
     */
    public VerifyResult(String vid, String content, int code) {

        this.vid = VidUtils.formatVid(vid);
        this.url = content;
        this.code = code;

    }

    public String getVid() {
        return vid;
    }


    /**
     * Returns the url field, where the constructor stores its content argument; toString prints
     * this same value under the name url.
     */
    public String getContent() {
        return url;
    }

    public int getCode() {
        return code;
    }

    public String getVidAccessToken() {
        return vidAccessToken;
    }

    public void setVidAccessToken(String vidAccessToken) {
        this.vidAccessToken = vidAccessToken;
    }

    @Override
    public String toString() {
        return "VerifyResult{" +
                "vid='" + vid + '\'' +
                ", url='" + url + '\'' +
                ", vidAccessToken='" + vidAccessToken + '\'' +
                ", code=" + code +
                '}';
    }
}
