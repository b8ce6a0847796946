/*
 * Builds a two-byte request tagged NHSMessage.Id.GETVERSION with no payload set here, and
 * re-creates it from a Parcel through CREATOR.
 */
package com.alvalin.sensor.connect.command;

import android.os.Parcel;

import com.alvalin.sensor.connect.Command;
import com.alvalin.sensor.connect.NHSMessage;

public class GetVersionCommand extends Command {

    private static final int LENGTH =2;
    public static final Creator<GetVersionCommand> CREATOR = new Creator<GetVersionCommand>() {
        @Override
        public GetVersionCommand createFromParcel(Parcel source) {
            return new GetVersionCommand(source);
        }

        @Override
        public GetVersionCommand[] newArray(int size) {
            return new GetVersionCommand[size];
        }
    };

    public GetVersionCommand() {
        super(NHSMessage.Id.GETVERSION,LENGTH);
    }


    /**
     * Reached only through CREATOR; the class adds no fields, so the superclass restores
     * everything.
     */
    private GetVersionCommand(Parcel source) {
        super(source);
    }
}
