package com.alvalin.prosdk.network.bean.rfid;

import com.alvalin.prosdk.network.bean.UHFBean;

import java.util.List;

/**
 * The access passwords of a batch of UHF chips, each chip echoing the vid it was sent with.
 */
public class RFIDPasswordResponse {
    private List<UHFBean> chips;

    public List<UHFBean> getChips() {
        return chips;
    }
}
