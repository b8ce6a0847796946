// Stand-in for the BLE library's notification callback.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleNotiftCallback<T> {
    public abstract void onChanged(T device, BluetoothGattCharacteristic characteristic);

    public void onReady(T device) {
    }

    public void onNotifySuccess(BluetoothGatt gatt) {
    }

    public void onServicesDiscovered(BluetoothGatt gatt) {
    }
}
