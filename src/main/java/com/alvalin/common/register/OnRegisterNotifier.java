package com.alvalin.common.register;

/**
 * Result of a registration or a cache read. On code 1 message is the token; otherwise it is the
 * error message.
 */
public interface OnRegisterNotifier {
    void onRegisterResult(int code, String message);
}
