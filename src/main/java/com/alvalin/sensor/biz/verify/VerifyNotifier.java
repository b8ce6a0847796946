package com.alvalin.sensor.biz.verify;

/**
 * code 1: the server answered, and pass tells whether the data are genuine; any other code is an
 * error with its message.
 */
public interface VerifyNotifier {
    void onResult(int code, boolean pass, String msg);
}
