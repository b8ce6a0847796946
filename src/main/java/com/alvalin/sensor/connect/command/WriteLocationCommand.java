/*
 * Builds a 16-byte WRITELOCATION frame of longitude, latitude, horizontal accuracy and time, each
 * stored lowest byte first, and encode returns that array unchanged.
 */
package com.alvalin.sensor.connect.command;

import android.os.Parcel;

import com.alvalin.sensor.connect.Command;
import com.alvalin.sensor.connect.NHSMessage;

public class WriteLocationCommand extends Command {
    private static final int LENGTH = 16;

    public static final Creator<WriteLocationCommand> CREATOR = new Creator<WriteLocationCommand>() {
        @Override
        public WriteLocationCommand createFromParcel(Parcel source) {
            return new WriteLocationCommand(source);
        }

        @Override
        public WriteLocationCommand[] newArray(int size) {
            return new WriteLocationCommand[size];
        }
    };



    public WriteLocationCommand(int longitude, int latitude, int horizontalAccuracy, int time) {
        super(NHSMessage.Id.WRITELOCATION, LENGTH);
        // Longitude and latitude take four unclamped bytes each, so -1 goes out as 0xFF, 0xFF,
        // 0xFF, 0xFF.
        data[2] = (byte) (longitude & 0xFF);
        data[3] = (byte) (longitude >> 8 & 0xFF);
        data[4] = (byte) (longitude >> 16 & 0xFF);
        data[5] = (byte) (longitude >> 24 & 0xFF);

        data[6] = (byte) (latitude & 0xFF);
        data[7] = (byte) (latitude >> 8 & 0xFF);
        data[8] = (byte) (latitude >> 16 & 0xFF);
        data[9] = (byte) (latitude >> 24 & 0xFF);

        // Horizontal accuracy keeps only its low 16 bits, while time in data[12..15] keeps all 32.
        data[10] = (byte) (horizontalAccuracy & 0xFF);
        data[11] = (byte) (horizontalAccuracy >> 8 & 0xFF);

        data[12] = (byte) (time & 0xFF);
        data[13] = (byte) (time >> 8 & 0xFF);
        data[14] = (byte) (time >> 16 & 0xFF);
        data[15] = (byte) (time >> 24 & 0xFF);

    }

    protected WriteLocationCommand(Parcel source) {
        super(source);
    }

    /**
     * Hands back data itself, so the caller gets the live array rather than a copy.
     */
    @Override
    public byte[] encode() {
        return data;
    }
}
