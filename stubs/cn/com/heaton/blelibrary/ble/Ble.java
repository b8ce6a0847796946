// Stand-in for the BLE library's central: it scans, connects to and talks with the peripherals added through addPeripheral (stand-in devices), in place of the phone's Bluetooth stack.
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotiftCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

public class Ble<T extends BleDevice> {

    /** A device in range: it takes the packets written to it and answers with notify packets. */
    public interface Peripheral {
        String getAddress();

        String getName();

        /** The notify packets the device sends back after this write (none for a partial frame). */
        List<byte[]> onWrite(byte[] packet);
    }

    private static final List<Peripheral> peripherals = new CopyOnWriteArrayList<>();

    private final Options options;
    private final List<T> connected = new ArrayList<>();
    private BleNotiftCallback<T> notifyCallback;
    private boolean scanning;

    private Ble(Options options) {
        this.options = options;
    }

    public static void addPeripheral(Peripheral peripheral) {
        peripherals.add(peripheral);
    }

    public static void removePeripheral(Peripheral peripheral) {
        peripherals.remove(peripheral);
    }

    public static Options options() {
        return new Options();
    }

    @SuppressWarnings("unchecked")
    public synchronized void startScan(BleScanCallback<T> callback) {
        scanning = true;
        for (Peripheral p : peripherals) {
            if (!scanning) {
                break;
            }
            // This stub reports every added peripheral at once on the caller's thread, with a
            // fixed RSSI of -50 and an empty scan record; the library reports devices later from
            // Android's scanner.
            callback.onLeScan((T) new BleDevice(p), -50, new byte[0]);
        }
    }

    public synchronized void stopScan() {
        scanning = false;
    }

    public synchronized void connect(T device, BleConnectCallback<T> callback) {
        if (!peripherals.contains(device.peripheral())) {
            callback.onConnectException(device, 133);
            return;
        }
        device.setConnected(true);
        connected.add(device);
        callback.onConnectionChanged(device);
    }

    public synchronized void startNotify(T device, BleNotiftCallback<T> callback) {
        notifyCallback = callback;
        // These callbacks fire with null and do no GATT work, unlike the library, which passes the
        // discovered gatt.
        callback.onServicesDiscovered(null);
        callback.onNotifySuccess(null);
        callback.onReady(device);
    }

    @SuppressWarnings("deprecation")
    public synchronized boolean write(T device, byte[] data, BleWriteCallback<T> callback) {
        if (device == null || !device.isConnected() || !peripherals.contains(device.peripheral())) {
            return false;
        }
        BluetoothGattCharacteristic written = new BluetoothGattCharacteristic(options.writeUuid, 0, 0);
        written.setValue(data);
        List<byte[]> answers = device.peripheral().onWrite(data);
        if (callback != null) {
            callback.onWriteSuccess(written);
        }
        for (byte[] answer : answers) {
            BluetoothGattCharacteristic notified = new BluetoothGattCharacteristic(options.readUuid, 0, 0);
            notified.setValue(answer);
            if (notifyCallback != null) {
                notifyCallback.onChanged(device, notified);
            }
        }
        return true;
    }

    public synchronized List<T> getConnetedDevices() {
        return new ArrayList<>(connected);
    }

    public synchronized void disconnect(T device) {
        device.setConnected(false);
        connected.remove(device);
    }

    public static class Options {
        private UUID writeUuid;
        private UUID readUuid;

        /**
         * Only the two characteristic UUIDs are kept by this stub; these other settings are
         * ignored, while the library keeps and uses them.
         */
        public Options setLogBleExceptions(boolean log) {
            return this;
        }

        public Options setThrowBleException(boolean raise) {
            return this;
        }

        public Options setAutoConnect(boolean autoConnect) {
            return this;
        }

        public Options setFilterScan(boolean filterScan) {
            return this;
        }

        public Options setConnectFailedRetryCount(int count) {
            return this;
        }

        public Options setConnectTimeout(int millis) {
            return this;
        }

        public Options setScanPeriod(int millis) {
            return this;
        }

        public Options setUuidService(UUID uuid) {
            return this;
        }

        public Options setUuidWriteCha(UUID uuid) {
            writeUuid = uuid;
            return this;
        }

        public Options setUuidReadCha(UUID uuid) {
            readUuid = uuid;
            return this;
        }

        public <T extends BleDevice> Ble<T> create(Context context) {
            return new Ble<>(this);
        }
    }
}
