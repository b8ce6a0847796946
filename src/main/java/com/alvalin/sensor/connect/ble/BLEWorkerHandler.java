/*
 * Runs the Bluetooth LE link to a sensor on a Handler thread, where handleMessage dispatches
 * Command objects to connect, disconnect or write. Connecting scans for a device whose address or
 * name matches the given string, connects to it and turns on notifications. Only when the
 * notification setup succeeds is isConnect set and true reported. Outgoing commands are encoded,
 * split by BleSend into framed packets and written one by one. Notified bytes go to BleReceive,
 * whose assembled Response is reported. Results reach the caller through report(): a Boolean for
 * link state, the string "null" for an unusable message, or a Response.
 */
package com.alvalin.sensor.connect.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotiftCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.alvalin.sensor.biz.log.CustomerLog;
import com.alvalin.sensor.connect.Command;
import com.alvalin.sensor.connect.Response;
import com.alvalin.sensor.connect.Util;
import com.alvalin.sensor.connect.WorkerHandler;
import com.alvalin.sensor.connect.ble.command.ConnectBLECommand;
import com.alvalin.sensor.connect.ble.command.DisconnectBLECommand;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BLEWorkerHandler extends WorkerHandler {
    // 连接超时时间
    private static final int CONNECT_TIME_OUT = 10000;
    // 扫描超时时间
    private static final int SCAN_TIME_OUT = 30000;
    /**
     * Service and characteristic UUIDs handed to the BLE library in init for writes and
     * notifications.
     */
    private static final UUID serviceUUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID writeCharacteristicUUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID readCharacteristicUUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    private Ble<BleDevice> ble;
    /**
     * isConnect becomes true only after notifications are on and false on any disconnect; device
     * is stored before isConnect turns true.
     */
    private boolean isConnect;
    private BleDevice device;

    private BleReceive bleReceive;

    public BLEWorkerHandler(Looper looper) {
        super(looper);
    }

    /**
     * Must run before any message is handled, since ble and bleReceive are created here; the
     * library is given the application context rather than the caller's.
     */
    public void init(Context context) {
        context = context.getApplicationContext();
        ble = Ble.options()
                .setLogBleExceptions(true)//设置是否输出打印蓝牙日志
                .setThrowBleException(true)//设置是否抛出蓝牙异常
                .setAutoConnect(false)//设置是否自动连接
                .setFilterScan(true)//设置是否过滤扫描到的设备(已扫描到的不会再次扫描)
                .setConnectFailedRetryCount(3)
                .setConnectTimeout(CONNECT_TIME_OUT)
                .setScanPeriod(SCAN_TIME_OUT)
                .setUuidService(serviceUUID)
                .setUuidWriteCha(writeCharacteristicUUID)
                .setUuidReadCha(readCharacteristicUUID)
                .create(context);
        bleReceive = new BleReceive();
    }

    @Override
    public void setRelease() {
        disconnect();
    }

    /**
     * reportListener comes from WorkerHandler; with none set, results are dropped.
     */
    private void report(Object obj) {
        if (reportListener != null) {
            reportListener.report(obj);
        }
    }

    @Override
    public void handleMessage(Message message) {
        Object object = message.obj;
        // A message with no object is ignored without a report, unlike a non-Command object, which
        // is reported as "null".
        if (object == null) {
            return;
        }
        if (object instanceof Command) {
            if (object instanceof ConnectBLECommand) {
                ConnectBLECommand connectCommand = (ConnectBLECommand) object;
                connect(connectCommand.getMac());
            } else if (object instanceof DisconnectBLECommand) {
                disconnect();
            } else {
                // A data command sent while not fully connected is not queued; the caller gets
                // "null" instead.
                if (!isConnect || device == null) {
                    report("null");
                    return;
                }
                write(((Command) object).encode());
            }
        } else {
            report("null");
        }
    }

    private void connect(String macAddress) {
        // An empty target fails at once with false.
        if (TextUtils.isEmpty(macAddress)) {
            report(false);
            return;
        }
        String addr = null;
        String bleName = null;
        if (device != null) {
            addr = device.getBleAddress();
            bleName = device.getBleName();
        }

        // The target may be an address or a device name, and both comparisons ignore case; a match
        // with the known device skips the scan.
        if ((addr != null && addr.equalsIgnoreCase(macAddress)) ||
                (bleName != null && bleName.equalsIgnoreCase(macAddress))) {
            callConnect(device);
            return;
        }
        //先进行扫描
        Disposable scanDispose = Flowable.timer(SCAN_TIME_OUT, TimeUnit.MILLISECONDS)
                .subscribe(aLong -> {
                    //此处可能存在无BLE设备被扫描到 而定时器被触发
                    ble.stopScan();
                    report(false);
                });
        // If no device matches within SCAN_TIME_OUT, the timer above stops the scan and reports
        // false; a match disposes the timer first, so the timeout is not reported afterwards.
        ble.startScan(new BleScanCallback<BleDevice>() {

            @Override
            public void onLeScan(BleDevice curDevice, int rssi, byte[] scanRecord) {
                String mac = curDevice.getBleAddress();
                String bleName = curDevice.getBleName();
                Log.v("bledebug","bleName="+bleName);
                // Same address-or-name rule as for the known device; the first match cancels the
                // timeout and stops the scan before connecting.
                if (mac != null && mac.equalsIgnoreCase(macAddress)) {
                    //目标设备被扫描到
                    scanDispose.dispose();
                    ble.stopScan();
                    callConnect(curDevice);
                } else {
                    if(bleName!=null && bleName.equalsIgnoreCase(macAddress)){
                        scanDispose.dispose();
                        ble.stopScan();
                        callConnect(curDevice);
                    }

                }
            }

        });
    }

    /**
     * 真正的连接.
     *
     * @param curDevice
     */
    private void callConnect(BleDevice curDevice) {
        ble.connect(curDevice, new BleConnectCallback<BleDevice>() {
            @Override
            public void onConnectionChanged(BleDevice device) {
                // Connection alone does not set isConnect; setNotify does that once notifications
                // are on, so commands are refused until then.
                if (device != null && device.isConnected()) {
                    if (!isConnect) {
                        CustomerLog.append("onConnectionChanged: 连接成功");
                        Log.v("bledebug","onConnectionChanged: 连接成功");
                        BLEWorkerHandler.this.device = device;
                        setNotify(device);
                    }
                } else {
                    // A drop is reported only if the link was fully up; a drop before the
                    // notification setup succeeded produces no report here.
                    if (isConnect) {
                        CustomerLog.append("onConnectionChanged: 连接断开");
                        Log.v("bledebug","onConnectionChanged: 连接断开");
                        disconnect();
                        report(false);
                    }
                }

            }

            // Connection errors and timeouts both clear the state and report false.
            @Override
            public void onConnectException(BleDevice device, int errorCode) {
                super.onConnectException(device, errorCode);
                CustomerLog.append("onConnectException: 连接异常 errorCode=" + errorCode);
                disconnect();
                report(false);
            }

            @Override
            public void onConnectTimeOut(BleDevice device) {
                super.onConnectTimeOut(device);
                disconnect();
                report(false);
            }
        });
    }

    private void setNotify(BleDevice device) {
        ble.startNotify(device, new BleNotiftCallback<BleDevice>() {
            // Sets isConnect and reports true once per connection; a repeated success call does
            // nothing.
            public void onNotifySuccess(BluetoothGatt gatt) {
                Log.v("bledebug", "onChanged: onNotifySuccess is success");
                if (!isConnect) {
                    isConnect = true;
                    report(true);
                }
            }

            @Override
            public void onReady(BleDevice device) {

            }

            public void onServicesDiscovered(BluetoothGatt gatt) {

            }

            @Override
            public void onChanged(BleDevice device, BluetoothGattCharacteristic characteristic) {
                // Notified bytes are logged as hex and fed to BleReceive, which hands an assembled
                // Response to receiveListener.
                byte[] bytes = characteristic.getValue();
                final String msg = "onChanged: " + Util.toHexString(bytes);
                Log.v("bledebug", msg);
                CustomerLog.append(msg);
                receiveBuffer(bytes);
            }

        });
    }


    /**
     * Forwards each Response assembled by BleReceive to report().
     */
    private BleReceive.ReceiveListener receiveListener = new BleReceive.ReceiveListener() {
        @Override
        public void onReceive(Response response) {
            report(response);
        }
    };

    private void write(byte[] bytes) {
        String hexStr = Util.bytesToHexStringWithoutPrefix(bytes);
        Log.v("bledebug", hexStr);
        CustomerLog.append(hexStr);
        // The listener is attached before the first packet is written so that the reply can be
        // reported.
        bleReceive.setReceiveListener(receiveListener);

        // Packets are written back to back without waiting for each write callback.
        List<byte[]> list = BleSend.getPackage(bytes);
        for(byte[] p : list){
            String string = "发送数:" + Util.bytesToHexStringWithoutPrefix(p);
            CustomerLog.append(string);
            Log.v("bledebug", string);
            send(p);
        }
    }

    private void send(byte[] bytes){
        boolean write = ble.write(device, bytes, new BleWriteCallback<BleDevice>() {
            public void onWriteSuccess(BluetoothGattCharacteristic characteristic) {
                // 发送数据到设备成功（蓝牙返回成功）
                CustomerLog.append("发送数据成功!");
                Log.v("bledebug", "发送数据成功!");
            }
        });
        // A failed write is only logged; nothing is reported to the caller.
        if (!write) {
            CustomerLog.append("changeLevelInner: 发送数据失败!");
            Log.v("bledebug", "changeLevelInner: 发送数据失败!");
        }
    }

    private void receiveBuffer(byte[] bytes) {
        bleReceive.receiveBuffer(bytes);
    }

    private void disconnect() {
        // Cleared first, so commands are refused from here on.
        isConnect = false;

        if (device != null) {
            boolean exist = false;
            String macAddress = device.getBleAddress();
            // The library is asked to disconnect only if its connected list holds the same
            // address; otherwise only local state is cleared.
            List<BleDevice> list = ble.getConnetedDevices();
            if (list != null && !list.isEmpty()) {
                for (BleDevice dev : list) {
                    String mac = dev.getBleAddress();
                    if (macAddress.equalsIgnoreCase(mac)) {
                        exist = true;
                        break;
                    }
                }
            }
            if (exist) {
                ble.disconnect(device);
            }
        }
        // The device is always forgotten, so the next connect scans again.
        this.device = null;
    }

    public boolean isConnect() {
        return isConnect;
    }

}
