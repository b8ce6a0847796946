/*
 * Holds vid details read from a response: an authorized-URL value, the chain and chip types, and a
 * tc version with its URL. isTc4 reduces the version number to a single flag. The two chip
 * constants give values that callers can compare against chipType.
 */
package com.alvalin.prosdk.network.bean;

public class VidInfoResponse {

    public static final String CHIP_NTAG213 = "NTAG213";
    public static final String CHIP_QRCODE = "QRCODE";

    /**
     * Stored as an int here, while ProductResult keeps its authorizedURL as a boolean.
     */
    private int authorizedUrl;
    private String chaintype;
    private String chipType;
    private int tcVersion;
    private String tcUrl;

    public int getAuthorizedUrl() {
        return authorizedUrl;
    }

    public void setAuthorizedUrl(int authorizedUrl) {
        this.authorizedUrl = authorizedUrl;
    }

    public String getChaintype() {
        return chaintype;
    }

    public void setChaintype(String chaintype) {
        this.chaintype = chaintype;
    }

    public String getChipType() {
        return chipType;
    }

    public void setChipType(String chipType) {
        this.chipType = chipType;
    }

    public int getTcVersion() {
        return tcVersion;
    }

    public void setTcVersion(int tcVersion) {
        this.tcVersion = tcVersion;
    }

    public String getTcUrl() {
        return tcUrl;
    }

    public void setTcUrl(String tcUrl) {
        this.tcUrl = tcUrl;
    }

    /**
     * True for version 4 and above: 4 or 5 gives true, 3 gives false. A version that is never set
     * stays 0 and so gives false.
     */
    public boolean isTc4() {
        return tcVersion >= 4;
    }
}
