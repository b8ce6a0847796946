/*
 * Builds a two-byte request tagged NHSMessage.Id.GETVID with no payload written here, and
 * re-creates it from a Parcel through CREATOR.
 */
package com.alvalin.sensor.connect.command;

import android.os.Parcel;

import com.alvalin.sensor.connect.Command;
import com.alvalin.sensor.connect.NHSMessage;

public class GetVidCommand extends Command {
    private static final int LENGTH = 2;

    public static final Creator<GetVidCommand> CREATOR = new Creator<GetVidCommand>() {
        @Override
        public GetVidCommand createFromParcel(Parcel source) {
            return new GetVidCommand(source);
        }

        @Override
        public GetVidCommand[] newArray(int size) {
            return new GetVidCommand[size];
        }
    };

    public GetVidCommand() {
        super(NHSMessage.Id.GETVID, LENGTH);
    }

    /**
     * Nothing beyond the superclass is read, since this class keeps no state of its own.
     */
    private GetVidCommand(Parcel source) {
        super(source);
    }
}
