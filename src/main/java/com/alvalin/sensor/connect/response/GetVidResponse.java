/*
 * Parses the 39-byte reply carrying a 20-byte identifier, a salt version and device status values.
 * SetData reads each field at a fixed offset after the answer and result header. It turns the
 * identifier and salt version into hex strings and the rest into integers. Getters expose them,
 * and CREATOR rebuilds instances from a Parcel.
 */
package com.alvalin.sensor.connect.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvalin.sensor.connect.Response;
import com.alvalin.sensor.connect.Util;

public class GetVidResponse extends Response {
    private int answer;
    private int result;
    private String vid;
    private String saltVersion;

    private int battery;
    private int DPD;
    private int ACTIVE;
    private int totalRam;
    private int accelerateRam;
    private int ratio;

    public GetVidResponse() {
        // 39 is the one-byte ratio at offset 38 plus one.
        LENGTH = 39;
    }

    private GetVidResponse(Parcel in) {
        super(in);
    }

    @Override
    protected void SetData(byte[] raw) throws ArrayIndexOutOfBoundsException {
        super.SetData(raw);

        answer = Util.bytes2Int(raw, 1, 1);
        result = Util.bytes2Int(raw, 2, 4);
        // Bytes 6 to 25 become vid and bytes 26 to 29 the salt version, both as hex text, whatever
        // result holds.
        vid = Util.bytesToHexStringWithoutPrefix(Util.copy(raw, 6, 20));
        saltVersion = Util.bytesToHexStringWithoutPrefix(Util.copy(raw, 26, 4));

        // battery, totalRam and accelerateRam are two-byte fields at offsets 30, 34 and 36. DPD,
        // ACTIVE and ratio are single bytes at offsets 32, 33 and 38.
        battery = Util.bytes2Int(raw, 30, 2);
        DPD = Util.bytes2Int(raw, 32, 1);
        ACTIVE = Util.bytes2Int(raw, 33, 1);
        totalRam = Util.bytes2Int(raw, 34, 2);
        accelerateRam = Util.bytes2Int(raw, 36, 2);
        ratio = Util.bytes2Int(raw, 38, 1);
    }

    public static final Parcelable.Creator<GetVidResponse> CREATOR = new Parcelable.Creator<GetVidResponse>() {
        @Override
        public GetVidResponse createFromParcel(Parcel in) {
            return new GetVidResponse(in);
        }

        @Override
        public GetVidResponse[] newArray(int size) {
            return new GetVidResponse[size];
        }
    };

    public int getAnswer() {
        return answer;
    }

    public String getVid() {
        return vid;
    }

    public String getSaltVersion() {
        return saltVersion;
    }

    public int getBattery() {
        return battery;
    }

    public int getDPD() {
        return DPD;
    }

    public int getACTIVE() {
        return ACTIVE;
    }

    public int getTotalRam() {
        return totalRam;
    }

    public int getAccelerateRam() {
        return accelerateRam;
    }

    public int getRatio() {
        return ratio;
    }
}
