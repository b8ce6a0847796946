// Stand-in for the BLE library's device model: one stand-in peripheral as a scan finds it.
package cn.com.heaton.blelibrary.ble.model;

import cn.com.heaton.blelibrary.ble.Ble;

public class BleDevice {
    private final Ble.Peripheral peripheral;
    private volatile boolean connected;

    public BleDevice(Ble.Peripheral peripheral) {
        this.peripheral = peripheral;
    }

    public Ble.Peripheral peripheral() {
        return peripheral;
    }

    public String getBleAddress() {
        return peripheral.getAddress();
    }

    public String getBleName() {
        return peripheral.getName();
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
