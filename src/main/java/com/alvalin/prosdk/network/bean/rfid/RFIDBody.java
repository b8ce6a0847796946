/*
 * Request body that pairs a project app id with a list of UHFBean chips. The list is stored and
 * returned by reference, so later changes the caller makes to it show up in the body.
 */
package com.alvalin.prosdk.network.bean.rfid;

import com.alvalin.prosdk.network.bean.UHFBean;

import java.util.List;

public class RFIDBody {
    private String projectAppId;
    private List<UHFBean> chips;

    public String getProjectAppId() {
        return projectAppId;
    }

    public void setProjectAppId(String projectAppId) {
        this.projectAppId = projectAppId;
    }

    public List<UHFBean> getChips() {
        return chips;
    }

    public void setChips(List<UHFBean> chips) {
        this.chips = chips;
    }
}
