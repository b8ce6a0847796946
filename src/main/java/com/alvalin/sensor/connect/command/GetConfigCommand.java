/*
 * Builds a two-byte request tagged NHSMessage.Id.GETCONFIG with no payload set here, and
 * re-creates it from a Parcel through CREATOR.
 */
package com.alvalin.sensor.connect.command;

import android.os.Parcel;

import com.alvalin.sensor.connect.Command;
import com.alvalin.sensor.connect.NHSMessage;

public class GetConfigCommand extends Command {
    private static final int LENGTH = 2;

    public static final Creator<GetConfigCommand> CREATOR = new Creator<GetConfigCommand>() {
        @Override
        public GetConfigCommand createFromParcel(Parcel source) {
            return new GetConfigCommand(source);
        }

        @Override
        public GetConfigCommand[] newArray(int size) {
            return new GetConfigCommand[size];
        }
    };

    public GetConfigCommand() {
        super(NHSMessage.Id.GETCONFIG, LENGTH);
    }


    /**
     * Reached only through CREATOR; the class adds no fields, so the superclass restores
     * everything.
     */
    private GetConfigCommand(Parcel source) {
        super(source);
    }
}
