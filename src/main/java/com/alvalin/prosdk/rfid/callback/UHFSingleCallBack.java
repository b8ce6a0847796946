package com.alvalin.prosdk.rfid.callback;

import com.alvalin.prosdk.network.bean.VerifyResult;

/**
 * Result of a single read; failures arrive here too, told apart by the result's code.
 */
public interface UHFSingleCallBack {

    void onSuccess(VerifyResult result);
}
