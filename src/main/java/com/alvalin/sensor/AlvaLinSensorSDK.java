package com.alvalin.sensor;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.alvalin.common.register.OnRegisterNotifier;
import com.alvalin.common.register.SignAction;
import com.alvalin.common.utils.Preconditions;
import com.alvalin.sensor.biz.ChipCallback;
import com.alvalin.sensor.biz.NdefSDK;
import com.alvalin.sensor.biz.config.ConfigNotifier;
import com.alvalin.sensor.biz.setting.SetConfigNotifier;
import com.alvalin.sensor.biz.setting.SettingParam;
import com.alvalin.sensor.biz.temperature.ReadSensorDataNotifier;
import com.alvalin.sensor.biz.temperature.SensorJsonData;
import com.alvalin.sensor.biz.verify.VerifyBean;
import com.alvalin.sensor.biz.verify.VerifyNotifier;
import com.alvalin.sensor.biz.verifycode.VerifyCodeNotifier;
import com.alvalin.sensor.connect.Command;
import com.alvalin.sensor.connect.ble.BLEConnectNotifier;

/**
 * AlvaLin sensor read sdk
 */
public class AlvaLinSensorSDK {

    private AlvaLinSensorSDK() {
        throw new RuntimeException(getClass().getSimpleName() + " should not be instantiated");
    }

    /**
     * Always call this in {@link Activity#onCreate(Bundle)} or
     * {@link Fragment#onCreate(Bundle)}
     * to read message from system intent
     */
    public static void onCreate(FragmentActivity activity) {
        NdefSDK.get().init(activity);
    }

    /**
     * Always call this in {@link Activity#onResume()} or
     * {@link Fragment#onResume()}
     * to init
     */
    public static void onResume(FragmentActivity activity) {
        NdefSDK.get().init(activity);
        NdefSDK.get().start();
    }

    /**
     * Always call this in {@link Activity#onResume()} or
     * {@link Fragment#onResume()}
     * to init
     */
    public static void onResume(FragmentActivity activity, OnTagListener onTagListener) {
        NdefSDK.get().init(activity);
        NdefSDK.get().start();
        NdefSDK.get().setOnTagListener(onTagListener);
    }

    /**
     * Always call this in {@link Activity#onPause()} or
     * {@link Fragment#onPause()}
     * to pause
     */
    public static void onPause() {
        NdefSDK.get().pause();
    }

    /**
     * Always call this in {@link Activity#onDestroy()} or
     * {@link Fragment#onDestroy()}
     * to destroy
     */
    public static void onDestroy() {
        NdefSDK.get().close();
    }

    /**
     * use this to enable ble
     */
    public static void initBLE(Context context) {
        NdefSDK.get().initBLE(context);
    }

    /**
     * ble connect
     *
     * @param address
     */
    public static void bleConnect(String address, BLEConnectNotifier bleConnectNotifier) {
        NdefSDK.get().bleConnect(address, bleConnectNotifier);
    }

    /**
     * ble disconnect
     */
    public static void bleDisconnect() {
        NdefSDK.get().bleDisconnect();
    }

    /**
     * is ble connected
     */
    public static boolean isBLEConnect() {
        return NdefSDK.get().isBLE();
    }

    /**
     * Send a command to the chip
     */
    public static void sendCommand(Command command, ChipCallback callback) {
        NdefSDK.get().sendCommand(command, callback);
    }

    /**
     * read sensor config
     */
    public static void readConfig(ConfigNotifier readConfigNotifier) {
        NdefSDK.get().readConfig(readConfigNotifier);
    }

    /**
     * request verify code
     */
    public static void readVerifyCode(VerifyCodeNotifier verifyCodeNotifier) {
        NdefSDK.get().requestVerifyCode(verifyCodeNotifier);
    }

    /**
     * set up the sensor config
     */
    public static void setupConfig(SettingParam settingParam, SetConfigNotifier setSensorConfigNotifier) {
        NdefSDK.get().writeConfig(settingParam, setSensorConfigNotifier);
    }

    /**
     * read sensor data
     */
    public static void readSensorData(String account, ReadSensorDataNotifier readSensorDataNotifier) {
        NdefSDK.get().readSensorData(account, readSensorDataNotifier);
    }

    /**
     * verify sensor data
     *
     * @throws IllegalArgumentException
     */
    public static void verifySensorData(VerifyBean verifyBean,
                                        final VerifyNotifier verifyNotifier)
            throws IllegalArgumentException {
        NdefSDK.get().verifySensorData(verifyBean, verifyNotifier);
    }

    /**
     * batch verify sensor data
     *
     * @throws IllegalArgumentException
     */
    public static void verifySensorDataBatch(SensorJsonData sensorBatchJsonData,
                                        final VerifyNotifier verifyNotifier)
            throws IllegalArgumentException {
        NdefSDK.get().verifySensorDataBatch(sensorBatchJsonData, verifyNotifier);
    }

    /**
     * Same as {@link #verifySensorDataBatch(SensorJsonData, VerifyNotifier)},
     * but provide the raw json data
     *
     * @param result         the json string of read sensor data
     * @param verifyNotifier verifyNotifier
     */
    public static void verifySensorDataBatch(String result,
                                             final VerifyNotifier verifyNotifier)
            throws IllegalArgumentException {
        NdefSDK.get().verifySensorDataBatch(result, verifyNotifier);
    }

    /**
     * The appId will be used as projectId as well
     *
     * @param appId your registered application ID
     */
    public static void init(String appId) {
        NdefSDK.get().init(appId, appId);
    }

    /**
     * If there has more than one App to register, projectAppId must be the ID of one of them, cannot be null
     *
     * @param appId        your registered application ID
     * @param projectAppId the appId of project your registered
     */
    public static void init(String appId, String projectAppId) {
        Preconditions.checkParameterNotEmpty(appId, "VerifyId can't be null");
        Preconditions.checkParameterNotEmpty(projectAppId, "VerifyId can't be null");
        NdefSDK.get().init(appId, projectAppId);
    }


    /**
     * Set the sign action and register, using the cache first and then the network
     */
    public static void register(OnRegisterNotifier callBack, SignAction signAction) {
        NdefSDK.get().setSignAction(signAction);
        NdefSDK.get().registerCacheThenNetwork(callBack);
    }
}
