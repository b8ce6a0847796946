package com.alvalin.sensor.biz.setting;

/**
 * code 1 is success, with the estimated running time in seconds; any other code is an error.
 */
public interface SetConfigNotifier {
    void onResult(int code, String msg, long remainingSeconds);
}
