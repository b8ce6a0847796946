/*
 * Turns the raw SETCONFIG reply into its answer and result fields, read after super.SetData has
 * seen the same array; instances are also rebuilt from a Parcel through CREATOR.
 */
package com.alvalin.sensor.connect.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvalin.sensor.connect.Response;
import com.alvalin.sensor.connect.Util;

/**
 * Reply to SETCONFIG: answer at byte 1 and a 4-byte result at 2, 0 when the chip took it.
 */
public class SetConfigResponse extends Response {
    private int answer;
    private int result;

    public SetConfigResponse() {
        // Six bytes are the least SetData reads: byte 0, the answer at 1 and four result bytes at
        // 2 to 5.
        LENGTH = 6;
    }

    private SetConfigResponse(Parcel in) {
        super(in);
    }

    @Override
    protected void SetData(byte[] raw) throws ArrayIndexOutOfBoundsException {
        super.SetData(raw);

        answer = Util.bytes2Int(raw, 1, 1);
        // A 4-byte read is signed: bytes 01 00 00 00 give 1, and FF FF FF FF give -1.
        result = Util.bytes2Int(raw, 2, 4);
    }

    public static final Parcelable.Creator<SetConfigResponse> CREATOR = new Parcelable.Creator<SetConfigResponse>() {
        @Override
        public SetConfigResponse createFromParcel(Parcel in) {
            return new SetConfigResponse(in);
        }

        @Override
        public SetConfigResponse[] newArray(int size) {
            return new SetConfigResponse[size];
        }
    };

    public int getAnswer() {
        return answer;
    }

    public int getResult() {
        return result;
    }
}
