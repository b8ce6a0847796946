/*
 * Parses the 13-byte version reply into capability flags and version strings. SetData maps the
 * sensor-type byte at offset 6 to which of temperature, humidity and acceleration the device
 * supports. It then formats bytes 8 to 10 as a three-part firmware version and bytes 11 to 12 as a
 * two-part hardware version. Getters expose the results, setters let callers replace the flags and
 * strings after parsing, and CREATOR rebuilds instances from a Parcel.
 */
package com.alvalin.sensor.connect.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvalin.sensor.connect.Response;
import com.alvalin.sensor.connect.Util;

import java.util.Locale;

public class GetVersionResponse extends Response {
    private int answer;
    private int result;
    private int sensorType;
    private int reserved2;
    private int swMajorVersion;
    private int swMinorVersion;
    private int apiMajorVersion;
    private int apiMinorVersion;
    private int deviceId;

    private boolean isSupportTemp;
    private boolean isSupportHumidity;
    private boolean isSupportAccelerate;
    private String firmwareVersion;
    private String hardwareVersion;

    public GetVersionResponse() {
        // 13 is the last hardware byte at offset 12 plus one.
        LENGTH = 13;
    }

    private GetVersionResponse(Parcel in) {
        super(in);
    }

    @Override
    protected void SetData(byte[] raw) throws ArrayIndexOutOfBoundsException {
        super.SetData(raw);

        answer = Util.bytes2Int(raw, 1, 1);
        result = Util.bytes2Int(raw, 2, 4);
        // The type is held in a local variable and only drives the flags below.
        int sensorType = Util.bytes2Int(raw, 6, 1);
        // 0x06 enables temperature only, 0x07 adds humidity, 0x08 adds acceleration, and 0x09
        // enables all three. Any other value sets no flag, so a fresh instance then reports no
        // support at all. Flags are only set to true here, never cleared.
        if(sensorType == 0x6) {
            isSupportTemp = true;
        } else if(sensorType == 0x07) {
            isSupportTemp = true;
            isSupportHumidity = true;
        } else if(sensorType == 0x08) {
            isSupportTemp = true;
            isSupportAccelerate = true;
        } else if(sensorType == 0x09) {
            isSupportTemp = true;
            isSupportHumidity = true;
            isSupportAccelerate = true;
        }
        // Byte 7 is not read. Each version part is one byte, so bytes 1, 2, 3 give firmware
        // "1.2.3", and bytes 4, 0 give hardware "4.0".
        int sw_a = Util.bytes2Int(raw, 8, 1);
        int sw_b = Util.bytes2Int(raw, 9, 1);
        int sw_c = Util.bytes2Int(raw, 10, 1);
        int hw_a = Util.bytes2Int(raw, 11, 1);
        int hw_b = Util.bytes2Int(raw, 12, 1);
        // Locale.ENGLISH keeps ASCII digits in both strings whatever the device locale, since %d
        // otherwise follows the locale's digits.
        firmwareVersion = String.format(Locale.ENGLISH, "%d.%d.%d", sw_a, sw_b, sw_c);
        hardwareVersion = String.format(Locale.ENGLISH, "%d.%d", hw_a, hw_b);
    }

    public static final Parcelable.Creator<GetVersionResponse> CREATOR = new Parcelable.Creator<GetVersionResponse>() {
        @Override
        public GetVersionResponse createFromParcel(Parcel in) {
            return new GetVersionResponse(in);
        }

        @Override
        public GetVersionResponse[] newArray(int size) {
            return new GetVersionResponse[size];
        }
    };

    public int getAnswer() {
        return answer;
    }

    public int getResult() {
        return result;
    }

    public int getReserved2() {
        return reserved2;
    }

    public int getSwMajorVersion() {
        return swMajorVersion;
    }

    public int getSwMinorVersion() {
        return swMinorVersion;
    }

    public int getApiMajorVersion() {
        return apiMajorVersion;
    }

    public int getApiMinorVersion() {
        return apiMinorVersion;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public boolean isSupportTemp() {
        return isSupportTemp;
    }

    public void setSupportTemp(boolean supportTemp) {
        isSupportTemp = supportTemp;
    }

    public boolean isSupportHumidity() {
        return isSupportHumidity;
    }

    public void setSupportHumidity(boolean supportHumidity) {
        isSupportHumidity = supportHumidity;
    }

    public boolean isSupportAccelerate() {
        return isSupportAccelerate;
    }

    public void setSupportAccelerate(boolean supportAccelerate) {
        isSupportAccelerate = supportAccelerate;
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
}
