package com.alvalin.prosdk.rfid.callback;

import com.alvalin.prosdk.network.bean.VerifyResult;

import java.util.ArrayList;

/**
 * Results of a batch read, delivered as they come until the read stops.
 */
public interface UHFBatchCallBack {

    /**
     * @param code 1 with the chips verified in this round; otherwise the error code that ended the
     *             read, with a null list
     * @param list one result per chip, code 1 (genuine) or 2005
     */
    void onSuccess(int code, ArrayList<VerifyResult> list);
}
