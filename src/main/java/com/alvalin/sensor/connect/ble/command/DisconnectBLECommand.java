/*
 * Represents a request as a Command with NHSMessage.Id.NONE and length 2 and no state of its own,
 * so parceling goes entirely through the superclass.
 */
package com.alvalin.sensor.connect.ble.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvalin.sensor.connect.Command;
import com.alvalin.sensor.connect.NHSMessage;

public class DisconnectBLECommand extends Command {

    public static final Parcelable.Creator<DisconnectBLECommand> CREATOR = new Creator<DisconnectBLECommand>() {
        @Override
        public DisconnectBLECommand createFromParcel(Parcel source) {
            return new DisconnectBLECommand(source);
        }

        @Override
        public DisconnectBLECommand[] newArray(int size) {
            return new DisconnectBLECommand[size];
        }
    };

    public DisconnectBLECommand() {
        super(NHSMessage.Id.NONE, 2);
    }

    /**
     * Reached only through CREATOR; there is nothing beyond the superclass to restore.
     */
    private DisconnectBLECommand(Parcel source) {
        super(source);
    }
}
