/*
 * Builds a five-byte GETCOMPRESSED request that holds a read command byte and a 16-bit offset, and
 * can be rebuilt from a Parcel through CREATOR.
 */
package com.alvalin.sensor.connect.command;

import android.os.Parcel;

import com.alvalin.sensor.connect.Command;
import com.alvalin.sensor.connect.NHSMessage;

public class GetCompressedCommand extends Command {
    private static final int LENGTH = 5;

    public static final Creator<GetCompressedCommand> CREATOR = new Creator<GetCompressedCommand>() {
        @Override
        public GetCompressedCommand createFromParcel(Parcel source) {
            return new GetCompressedCommand(source);
        }

        @Override
        public GetCompressedCommand[] newArray(int size) {
            return new GetCompressedCommand[size];
        }
    };

    public GetCompressedCommand(int offset, int readCommand) {
        super(NHSMessage.Id.GETCOMPRESSED, LENGTH);
        data[1] = 0x00;
        data[2] = (byte) readCommand;
        // The offset goes low byte first and keeps only its low 16 bits: 0x0123 gives 0x23, 0x01,
        // and 0x10005 gives 0x05, 0x00.
        data[3] = (byte) (offset & 0xFF);
        data[4] = (byte) ((offset >> 8) & 0xFF);
    }


    private GetCompressedCommand(Parcel source) {
        super(source);
    }
}
