package com.alvalin.sensor.biz;

/**
 * Result of one command, on the main thread: a Response, an Integer string resource id, a
 * Boolean (BLE connect), a String ("tag error", "null") or null.
 */
public interface ChipCallback {
    void onCallback(Object result);
}
