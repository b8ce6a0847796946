/*
 * Parses the 8-byte verification-code reply. After the answer byte and four-byte result, the two
 * bytes at offset 6 become a hex string returned by getVerifyCode. Getters expose all three
 * values, and CREATOR rebuilds instances from a Parcel.
 */
package com.alvalin.sensor.connect.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvalin.sensor.connect.Response;
import com.alvalin.sensor.connect.Util;

public class GetVerifyCodeResponse extends Response {
    private int answer;
    private int result;
    private String verifyCode;

    public GetVerifyCodeResponse() {
        // 8 is the code offset 6 plus its two bytes.
        LENGTH = 8;
    }

    private GetVerifyCodeResponse(Parcel in) {
        super(in);
    }

    @Override
    protected void SetData(byte[] raw) throws ArrayIndexOutOfBoundsException {
        super.SetData(raw);

        answer = Util.bytes2Int(raw, 1, 1);
        result = Util.bytes2Int(raw, 2, 4);
        // The code is converted even when result is nonzero and is kept as text, not as a number.
        verifyCode = Util.bytesToHexStringWithoutPrefix(Util.copy(raw, 6, 2));
    }

    public static final Parcelable.Creator<GetVerifyCodeResponse> CREATOR = new Parcelable.Creator<GetVerifyCodeResponse>() {
        @Override
        public GetVerifyCodeResponse createFromParcel(Parcel in) {
            return new GetVerifyCodeResponse(in);
        }

        @Override
        public GetVerifyCodeResponse[] newArray(int size) {
            return new GetVerifyCodeResponse[size];
        }
    };

    public int getAnswer() {
        return answer;
    }

    public int getResult() {
        return result;
    }

    public String getVerifyCode() {
        return verifyCode;
    }
}
