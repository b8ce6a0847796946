/*
 * Static helpers: one hashes a hex-encoded signature with SHA-256 and returns it as hex, the rest
 * test single bits of a status integer to report whether temperature, humidity or acceleration
 * recording has stopped or is full.
 */
package com.alvalin.sensor.biz;

import android.text.TextUtils;

import com.alvalin.sensor.connect.Util;

public class SensorUtils {

    /**
     * Each constant has exactly one bit set and the bits differ, so one status value can report
     * several events together.
     */
    private static final int APP_MSG_EVENT_STOPPED = 0x00000010;
    private static final int APP_MSG_EVENT_FULL = 0x00000100;

    private static final int APP_MSG_EVENT_H_STOPPED = 0x00002000;
    private static final int APP_MSG_EVENT_H_FULL = 0x00008000;

    private static final int APP_MSG_EVENT_G_STOPPED = 0x00004000;
    private static final int APP_MSG_EVENT_G_FULL = 0x00010000;

    /**
     * 对十六进制签名做SHA-256，返回不带前缀的十六进制字符串
     * @param tempSignature
     * @return
     */
    public static String getSignature(String tempSignature){
        // Null or empty input returns an empty string instead of being hashed.
        if (TextUtils.isEmpty(tempSignature)) {
            return "";
        }
        return Util.bytesToHexStringWithoutPrefix(Util.sha256(Util.hexStringToByteArray(tempSignature)));
    }

    public static void main(String[] args) {
        String hexSign = "d58bd9f349897ac655a0c6a44abda5c475efeeb02059ba0821a1cf23edd3a630";
        String s = getSignature(hexSign);
        System.out.println(s);
    }

    public static boolean isTemperatureFull(int status){
        // For example, status 0x110 sets both the 0x100 and 0x10 bits, so isTemperatureFull and
        // isTemperatureStop both return true.
        return (status&APP_MSG_EVENT_FULL)!=0;
    }

    public static boolean isTemperatureStop(int status){
        return (status&APP_MSG_EVENT_STOPPED)!=0;
    }

    public static boolean isHumidityFull(int status){
        return (status&APP_MSG_EVENT_H_FULL)!=0;
    }

    public static boolean isHumidityStop(int status){
        return (status&APP_MSG_EVENT_H_STOPPED)!=0;
    }

    public static boolean isAccelerateFull(int status){
        return (status&APP_MSG_EVENT_G_FULL)!=0;
    }

    public static boolean isAccelerateStop(int status){
        return (status&APP_MSG_EVENT_G_STOPPED)!=0;
    }


}
