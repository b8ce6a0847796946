/*
 * Carries the per-chip failures from an RFID submission as a list; each entry holds a vid and an
 * integer reason code.
 */
package com.alvalin.prosdk.network.bean.rfid;

import java.util.List;

public class RFIDResponse {

    /**
     * Stays null when never set, so callers must check for null before iterating.
     */
    private List<FailListBean> failList;

    public List<FailListBean> getFailList() {
        return failList;
    }

    public void setFailList(List<FailListBean> failList) {
        this.failList = failList;
    }

    /**
     * Declared static, so instances can exist without an enclosing RFIDResponse.
     */
    public static class FailListBean {

        private String vid;
        private int reason;

        public int getReason() {
            return reason;
        }

        public void setReason(int reason) {
            this.reason = reason;
        }

        public String getVid() {
            return vid;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }
    }
}
