/*
 * Builds a four-byte request that shares NHSMessage.Id.GETLIS3DH with the no-argument
 * GetLis3DHCommand but adds a 16-bit offset in data[2..3], and can be rebuilt from a Parcel.
 */
package com.alvalin.sensor.connect.command;

import android.os.Parcel;

import com.alvalin.sensor.connect.Command;
import com.alvalin.sensor.connect.NHSMessage;

public class ReadLis3DHCommand extends Command {
    private static final int LENGTH = 4;

    public static final Creator<ReadLis3DHCommand> CREATOR = new Creator<ReadLis3DHCommand>() {
        @Override
        public ReadLis3DHCommand createFromParcel(Parcel source) {
            return new ReadLis3DHCommand(source);
        }

        @Override
        public ReadLis3DHCommand[] newArray(int size) {
            return new ReadLis3DHCommand[size];
        }
    };


    protected ReadLis3DHCommand(Parcel source) {
        super(source);
    }

    public ReadLis3DHCommand(int offset) {
        super(NHSMessage.Id.GETLIS3DH, LENGTH);
        // The offset goes low byte first and bits beyond 16 are dropped: 300 (0x012C) gives 0x2C,
        // 0x01.
        data[2] = (byte) (offset & 0xFF);
        data[3] = (byte) ((offset >> 8) & 0xFF);
    }
}
