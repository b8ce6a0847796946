package com.alvalin.prosdk.rfid;

import android.content.Context;

import com.alvalin.common.VersionInfo;
import com.alvalin.common.register.SignAction;
import com.alvalin.common.utils.Preconditions;
import com.alvalin.prosdk.rfid.callback.UHFBatchCallBack;
import com.alvalin.prosdk.rfid.callback.UHFSingleCallBack;
import com.alvalin.prosdk.rfid.type.UHFChipType;

/**
 * AlvaLin RFID sdk
 */
public class AlvaLinUHFSDK {

    private AlvaLinUHFSDK() {
        throw new RuntimeException(getClass().getSimpleName() + " should not be instantiated");
    }

    /**
     * At least one App must register, cannot be null.
     * Even though if only one App registered, the appId will be used as projectId
     *
     * @param verifyId your registered application ID
     */
    public static void registerSDK(Context context, String verifyId, SignAction signAction) {
        registerSDK(context, verifyId, verifyId, signAction);
    }

    /**
     * If there has more than one App to register, projectAppId must be the ID of one of them, cannot be null
     *
     * @param verifyId  your registered application ID
     * @param projectAppId the appId of project your registered
     */
    public static void registerSDK(Context context, String verifyId, String projectAppId, SignAction signAction) {
        Preconditions.checkParameterNotEmpty(verifyId, "VerifyId can't be null");
        Preconditions.checkParameterNotEmpty(projectAppId, "VerifyId can't be null");
        UHFReader.getDefault().init(context, verifyId,projectAppId, signAction);
    }

    /**
     * You may call {@link #stopRead()}  to stop read
     *
     * @param uhfChipType tell the RFID sdk which chip which know
     * @param callBack stream callBack
     */
    public static void readBatchTag(UHFChipType uhfChipType, UHFBatchCallBack callBack) {
        UHFReader.getDefault().readBatchTag(uhfChipType, callBack);
    }

    /**
     * You may call {@link #stopRead()}  to stop read
     *
     * @param uhfChipType tell the RFID sdk which chip which know
     * @param callBack stream callBack
     */
    public static void readSingleTag(UHFChipType uhfChipType, UHFSingleCallBack callBack) {
        UHFReader.getDefault().readSingleTag(uhfChipType, callBack);
    }

    /**
     * stop batch read
     */
    public static boolean stopRead() {
        return UHFReader.getDefault().stopScan();
    }

    /**
     * may need some time to complete power on
     *
     * @return whether power is on
     */
    public static boolean isPowerOn() {
        return UHFReader.getDefault().isPowerOn();
    }

    /**
     * may need some time to complete power on
     *
     * @param power power in dBm
     */
    public static void setPower(int power) {
        UHFReader.getDefault().setPower(power);
    }

    /**
     * may need some time to complete power on
     *
     * @return power in dBm
     */
    public static int getPower() {
        return UHFReader.getDefault().getPower();
    }


    /**
     * use to caution
     */
    public static void setAlarm(boolean isON) {
        UHFReader.getDefault().setAlarm(isON);
    }

    /**
     * Get the current version
     *
     * @return The current version
     */
    public static String getVersion() {
        return VersionInfo.getVersion();
    }

    /**
     * Init uhf
     */
    public static void initUHF() {
        UHFReader.getDefault().initUHF();
    }

}
