/*
 * Parses a 17-byte reply holding accelerometer settings. After the shared answer and result
 * header, nine one-byte settings at offsets 6 to 14 are stored as raw bytes, and a two-byte sample
 * time is read at offset 15. CREATOR rebuilds instances from a Parcel.
 */
package com.alvalin.sensor.connect.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvalin.sensor.connect.Response;
import com.alvalin.sensor.connect.Util;

public class GetLis3DHResponse extends Response {
    private int answer;
    private int result;
    private byte triggerCount;
    private byte sensor;
    private byte mode;
    private byte odr;
    private byte range;
    private byte interruptMode;
    private byte interruptGSetting;
    private byte interruptTime;
    private byte sampleCount;
    private int takeSampleTime;

    public GetLis3DHResponse(){
        // 17 is the offset 15 of takeSampleTime plus its two bytes.
        LENGTH = 17;
    }

    public GetLis3DHResponse(byte[] data){
        super(data);
    }

    private GetLis3DHResponse(Parcel in) {
        super(in);
    }

    @Override
    protected void SetData(byte[] raw) throws ArrayIndexOutOfBoundsException {
        super.SetData(raw);

        answer = Util.bytes2Int(raw, 1, 1);
        result = Util.bytes2Int(raw, 2, 4);
        // Assigned straight from the array, so these are signed Java bytes: a wire value of 0xC8
        // is stored as -56.
        triggerCount = raw[6];
        sensor = raw[7];
        mode = raw[8];
        odr = raw[9];
        range = raw[10];
        interruptMode = raw[11];
        interruptGSetting = raw[12];
        interruptTime = raw[13];
        sampleCount = raw[14];
        takeSampleTime = Util.bytes2Int(raw, 15, 2);
    }

    public static final Parcelable.Creator<GetLis3DHResponse> CREATOR = new Parcelable.Creator<GetLis3DHResponse>() {
        @Override
        public GetLis3DHResponse createFromParcel(Parcel in) {
            return new GetLis3DHResponse(in);
        }

        @Override
        public GetLis3DHResponse[] newArray(int size) {
            return new GetLis3DHResponse[size];
        }
    };
}
