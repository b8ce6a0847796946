// Stand-in for the BLE library's write callback.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleWriteCallback<T> {
    public void onWriteSuccess(BluetoothGattCharacteristic characteristic) {
    }
}
