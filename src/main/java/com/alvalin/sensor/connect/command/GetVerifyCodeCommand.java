/*
 * Builds a two-byte request tagged NHSMessage.Id.GETVERIFYCODE that sets no payload bytes, and
 * re-creates it from a Parcel through CREATOR.
 */
package com.alvalin.sensor.connect.command;

import android.os.Parcel;

import com.alvalin.sensor.connect.Command;
import com.alvalin.sensor.connect.NHSMessage;

public class GetVerifyCodeCommand extends Command {

    private static final int LENGTH = 2;

    public static final Creator<GetVerifyCodeCommand> CREATOR = new Creator<GetVerifyCodeCommand>() {
        @Override
        public GetVerifyCodeCommand createFromParcel(Parcel source) {
            return new GetVerifyCodeCommand(source);
        }

        @Override
        public GetVerifyCodeCommand[] newArray(int size) {
            return new GetVerifyCodeCommand[size];
        }
    };

    public GetVerifyCodeCommand() {
        super(NHSMessage.Id.GETVERIFYCODE, LENGTH);
    }

    /**
     * Used only by CREATOR; the class adds no fields, so all state comes back through the
     * superclass constructor.
     */
    private GetVerifyCodeCommand(Parcel source) {
        super(source);
    }
}
