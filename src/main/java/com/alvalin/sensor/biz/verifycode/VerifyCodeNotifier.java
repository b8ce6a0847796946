package com.alvalin.sensor.biz.verifycode;

/**
 * Success: (code, 0, null); failure: ("", error code, message).
 */
public interface VerifyCodeNotifier {
    void onReadVerifyCode(String code, int result, String msg);
}
