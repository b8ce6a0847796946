/*
 * Serves as the read record, as the batch request element and, inside RFIDPasswordResponse, as the
 * reply element, so one object gathers a chip's ids, its state and the password or key the server
 * returns.
 */
package com.alvalin.prosdk.network.bean;

import com.alvalin.prosdk.rfid.type.UHFChipType;

/**
 * One UHF chip as read and as sent to the batch requests. status is 0 while unprocessed, 1 once
 * sent or verified, -1 when it failed; reason is the server's failure reason.
 */
public class UHFBean {
    private String uid;
    private String uii;
    private String saltNo;
    /**
     * RFIDPasswordResponse echoes this vid back with each chip, which is how a returned password
     * is paired with the chip that was sent.
     */
    private String vid;
    private UHFChipType uhfChipType;
    /**
     * Zero on construction, because an int field defaults to 0, so a new bean already counts as
     * unprocessed.
     */
    private int status;
    /**
     * Read back only by toString in this class; there is no getter.
     */
    private int reason;
    private String password;
    private String privateKey;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUii() {
        return uii;
    }

    public void setUii(String uii) {
        this.uii = uii;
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

    public UHFChipType getUhfChipType() {
        return uhfChipType;
    }

    public void setUhfChipType(UHFChipType uhfChipType) {
        this.uhfChipType = uhfChipType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * The chip type prints by its enum constant name, e.g. uhfChipType=UHF_CHIP_MR6P, or as null
     * when unset.
     */
    @Override
    public String toString() {
        // the password and private key stay out of logs
        return "UHFBean{" +
                "uid='" + uid + '\'' +
                ", uii='" + uii + '\'' +
                ", saltNo='" + saltNo + '\'' +
                ", vid='" + vid + '\'' +
                ", uhfChipType=" + uhfChipType +
                ", status=" + status +
                ", reason=" + reason +
                '}';
    }
}
