/*
 * Bundles every VerifyBean of one read under one appId and saltNo; all members are setters, so
 * nothing can be read back through it.
 */
package com.alvalin.sensor.biz.verify;

import java.util.List;

/**
 * All data sets of one read, with signature_all over their hashes.
 */
public class BatchVerifyBean {
    private String appId;
    private String saltNo;
    /**
     * The combined hash over the data sets, like signature_all in SensorJsonData.
     */
    private String signature;
    private List<VerifyBean> modelList;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSaltNo(String saltNo) {
        this.saltNo = saltNo;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setModelList(List<VerifyBean> modelList) {
        this.modelList = modelList;
    }
}
