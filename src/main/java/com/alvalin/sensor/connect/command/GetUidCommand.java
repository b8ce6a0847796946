/*
 * Builds a two-byte request tagged NHSMessage.Id.GETUID with no payload written here, and
 * re-creates it from a Parcel through CREATOR.
 */
package com.alvalin.sensor.connect.command;

import android.os.Parcel;

import com.alvalin.sensor.connect.Command;
import com.alvalin.sensor.connect.NHSMessage;

public class GetUidCommand extends Command {
    private static final int LENGTH = 2;

    public static final Creator<GetUidCommand> CREATOR = new Creator<GetUidCommand>() {
        @Override
        public GetUidCommand createFromParcel(Parcel source) {
            return new GetUidCommand(source);
        }

        @Override
        public GetUidCommand[] newArray(int size) {
            return new GetUidCommand[size];
        }
    };

    public GetUidCommand() {
        super(NHSMessage.Id.GETUID, LENGTH);
    }

    /**
     * Nothing beyond the superclass is read, since this class keeps no state of its own.
     */
    private GetUidCommand(Parcel source) {
        super(source);
    }
}
