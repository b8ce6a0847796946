/*
 * Holds three capability flags (temperature, humidity, acceleration) and firmware and hardware
 * version strings, and can be written to an Android Parcel and rebuilt from it. writeToParcel and
 * the Parcel constructor must handle the fields in the same order. CREATOR is the factory Android
 * uses to rebuild instances. toString gives a one-line dump of all five fields.
 */
package com.alvalin.sensor.biz.versioninfo;

import android.os.Parcel;
import android.os.Parcelable;

public class SensorVersion implements Parcelable {

    private boolean isSupportTemperature;
    private boolean isSupportHumidity;
    private boolean isSupportAcceleration;
    private String firmwareVersion;
    private String hardwareVersion;

    @Override
    public String toString() {
        return "SensorVersion{" + "isSupportTemperature=" + isSupportTemperature + ", isSupportHumidity=" + isSupportHumidity + ", isSupportAcceleration=" + isSupportAcceleration + ", firmwareVersion='" + firmwareVersion + '\'' + ", hardwareVersion='" + hardwareVersion + '\'' + '}';
    }

    /**
     * Starts with all three flags false and both version strings null until the setters fill them.
     */
    public SensorVersion() {
    }

    public boolean isSupportTemperature() {
        return isSupportTemperature;
    }

    public void setSupportTemperature(boolean supportTemperature) {
        isSupportTemperature = supportTemperature;
    }

    public boolean isSupportHumidity() {
        return isSupportHumidity;
    }

    public void setSupportHumidity(boolean supportHumidity) {
        isSupportHumidity = supportHumidity;
    }

    public boolean isSupportAcceleration() {
        return isSupportAcceleration;
    }

    public void setSupportAcceleration(boolean supportAcceleration) {
        isSupportAcceleration = supportAcceleration;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Each boolean is written as a single byte, 1 or 0, followed by the two strings; the protected
     * constructor must read them back in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isSupportTemperature ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSupportHumidity ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSupportAcceleration ? (byte) 1 : (byte) 0);
        dest.writeString(this.firmwareVersion);
        dest.writeString(this.hardwareVersion);
    }

    /**
     * Reads fields in the order writeToParcel wrote them; any non-zero byte reads as true.
     */
    protected SensorVersion(Parcel in) {
        this.isSupportTemperature = in.readByte() != 0;
        this.isSupportHumidity = in.readByte() != 0;
        this.isSupportAcceleration = in.readByte() != 0;
        this.firmwareVersion = in.readString();
        this.hardwareVersion = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray returns an array of the
     * requested size with every slot null.
     */
    public static final Creator<SensorVersion> CREATOR = new Creator<SensorVersion>() {
        @Override
        public SensorVersion createFromParcel(Parcel source) {
            return new SensorVersion(source);
        }

        @Override
        public SensorVersion[] newArray(int size) {
            return new SensorVersion[size];
        }
    };
}
