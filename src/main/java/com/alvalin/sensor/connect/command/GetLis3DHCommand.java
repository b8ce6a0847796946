/*
 * Builds a two-byte request tagged NHSMessage.Id.GETLIS3DH that writes no payload bytes of its
 * own, and re-creates it from a Parcel through CREATOR.
 */
package com.alvalin.sensor.connect.command;

import android.os.Parcel;

import com.alvalin.sensor.connect.Command;
import com.alvalin.sensor.connect.NHSMessage;

public class GetLis3DHCommand extends Command {
    private static final int LENGTH = 2;

    public static final Creator<GetLis3DHCommand> CREATOR = new Creator<GetLis3DHCommand>() {
        @Override
        public GetLis3DHCommand createFromParcel(Parcel source) {
            return new GetLis3DHCommand(source);
        }

        @Override
        public GetLis3DHCommand[] newArray(int size) {
            return new GetLis3DHCommand[size];
        }
    };


    /**
     * Protected rather than private, so subclasses can also restore from a Parcel; all state comes
     * from the superclass.
     */
    protected GetLis3DHCommand(Parcel source) {
        super(source);
    }

    public GetLis3DHCommand() {
        super(NHSMessage.Id.GETLIS3DH, LENGTH);
    }
}
