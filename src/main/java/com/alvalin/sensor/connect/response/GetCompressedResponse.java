/*
 * Parses a variable-length reply into header fields and an optional payload. SetData reads answer,
 * result, sensorType, offset and length from bytes 1 to 10. It then copies the bytes from offset
 * 11 only when result is zero and their count equals length. The getters expose these values, and
 * CREATOR rebuilds instances from a Parcel.
 */
package com.alvalin.sensor.connect.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvalin.sensor.connect.Response;
import com.alvalin.sensor.connect.Util;

public class GetCompressedResponse extends Response {
    private int answer;
    private int result;

    private int sensorType;
    private int offset;

    private int length;
    private byte[] compressedBytes;

    public GetCompressedResponse() {
        // LENGTH is 0 because the frame size follows the length field rather than being fixed.
        LENGTH = 0;
    }

    protected GetCompressedResponse(Parcel in) {
        super(in);
    }

    @Override
    protected void SetData(byte[] raw) throws ArrayIndexOutOfBoundsException {
        super.SetData(raw);

        int size = raw.length;
        answer = Util.bytes2Int(raw, 1, 1);
        result = Util.bytes2Int(raw, 2, 4);

        sensorType = Util.bytes2Int(raw, 6, 1);
        offset = Util.bytes2Int(raw, 7, 2);

        length = Util.bytes2Int(raw, 9, 2);

        // A nonzero result or a zero length returns early and leaves compressedBytes null.
        if (result != 0) {
            return;
        }

        if(length == 0){
            return;
        }

        // Copies only on an exact match: with length 100 and raw.length 111, the 100 bytes from
        // offset 11 are copied, while raw.length 110 copies nothing.
        if (length > 0 && size - 11 == length) {
            compressedBytes = new byte[length];
            System.arraycopy(raw, 11, compressedBytes, 0, length);
        }
    }

    public int getResult() {
        return result;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    /**
     * Returns the stored array itself, or null when SetData copied nothing.
     */
    public byte[] getCompressedBytes() {
        return compressedBytes;
    }

    public static final Parcelable.Creator<GetCompressedResponse> CREATOR = new Parcelable.Creator<GetCompressedResponse>() {
        @Override
        public GetCompressedResponse createFromParcel(Parcel in) {
            return new GetCompressedResponse(in);
        }

        @Override
        public GetCompressedResponse[] newArray(int size) {
            return new GetCompressedResponse[size];
        }
    };

    public int getAnswer() {
        return answer;
    }
}
