/*
 * Parses a variable-length accelerometer data reply and decodes its payload. SetData reads the
 * answer, result and a two-byte length at offset 6. It then copies the bytes from offset 8 when
 * result is zero and their count equals that length. decode passes the copied bytes to Util.decode
 * and returns the values as an int array.
 */
package com.alvalin.sensor.connect.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvalin.sensor.connect.Response;
import com.alvalin.sensor.connect.Util;

public class ReadLis3DHResponse extends Response {
    private int answer;
    private int result;
    private int offset;
    private int length;
    private byte[] compressedBytes;

    public ReadLis3DHResponse(){
        // LENGTH is 0 because the frame size follows the length field rather than being fixed.
        LENGTH = 0;
    }

    public ReadLis3DHResponse(byte[] data){
        super(data);
    }

    private ReadLis3DHResponse(Parcel in) {
        super(in);
    }

    @Override
    protected void SetData(byte[] raw) throws ArrayIndexOutOfBoundsException {
        super.SetData(raw);

        int size = raw.length;
        answer = Util.bytes2Int(raw, 1, 1);
        result = Util.bytes2Int(raw, 2, 4);
        length = Util.bytes2Int(raw, 6, 2);

        if (result != 0) {
            return;
        }

        if(length == 0){
            return;
        }

        // With length 50 and raw.length 58, the 50 bytes from offset 8 are copied. Any other size
        // leaves compressedBytes null, as do a nonzero result and a zero length.
        if (length > 0 && size - 8 == length) {
            compressedBytes = new byte[length];
            System.arraycopy(raw, 8, compressedBytes, 0, length);
        }
    }

    /**
     * Returns null when SetData copied no payload, and also when Util.decode throws any Exception
     * or Error, which is printed and not rethrown. Inside this method the local result array hides
     * the result field.
     */
    public int[] decode(int sensorCount) {
        if(compressedBytes == null) {
            return null;
        }
        int[] result = null;
        try {
            // Util.decode receives the payload, its full length, the value 8 and sensorCount; its
            // Integer collection is unboxed into an int array.
            result = Util.decode(compressedBytes, compressedBytes.length, 8,sensorCount).stream().mapToInt(Integer::intValue).toArray();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return result;
    }

    public static final Parcelable.Creator<ReadLis3DHResponse> CREATOR = new Parcelable.Creator<ReadLis3DHResponse>() {
        @Override
        public ReadLis3DHResponse createFromParcel(Parcel in) {
            return new ReadLis3DHResponse(in);
        }

        @Override
        public ReadLis3DHResponse[] newArray(int size) {
            return new ReadLis3DHResponse[size];
        }
    };
}
