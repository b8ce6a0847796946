/*
 * Parses the 13-byte reply carrying a seven-byte NFC UID. SetData reads the answer byte and
 * four-byte result, then renders bytes 6 to 12 as a hex string. Getters expose the three values,
 * and CREATOR rebuilds instances from a Parcel.
 */
package com.alvalin.sensor.connect.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvalin.sensor.connect.Response;
import com.alvalin.sensor.connect.Util;

public class GetUidResponse extends Response {
    private int answer;
    private int result;
    private String nfcUid;

    public GetUidResponse() {
        // 13 is the UID offset 6 plus its 7 bytes.
        LENGTH = 13;
    }

    private GetUidResponse(Parcel in) {
        super(in);
    }

    @Override
    protected void SetData(byte[] raw) throws ArrayIndexOutOfBoundsException {
        super.SetData(raw);

        answer = Util.bytes2Int(raw, 1, 1);
        result = Util.bytes2Int(raw, 2, 4);
        // The UID is converted even when result is nonzero.
        nfcUid = Util.bytesToHexStringWithoutPrefix(Util.copy(raw, 6, 7));
    }

    public static final Parcelable.Creator<GetUidResponse> CREATOR = new Parcelable.Creator<GetUidResponse>() {
        @Override
        public GetUidResponse createFromParcel(Parcel in) {
            return new GetUidResponse(in);
        }

        @Override
        public GetUidResponse[] newArray(int size) {
            return new GetUidResponse[size];
        }
    };

    public int getAnswer() {
        return answer;
    }

    public int getResult() {
        return result;
    }

    public String getNfcUid() {
        return nfcUid;
    }
}
