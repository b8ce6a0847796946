package com.alvalin.sensor.connect.ble;

/**
 * Result of a BLE connect: true once notifications are on, false on failure or a drop.
 */
public interface BLEConnectNotifier {
    void onBLEConnect(boolean connected);
}
