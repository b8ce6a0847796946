/*
 * Carries a MAC string in a Command built with NHSMessage.Id.NONE and length 2, and moves it
 * across a Parcel. writeToParcel writes the superclass state and then the MAC. The private Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.alvalin.sensor.connect.ble.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvalin.sensor.connect.Command;
import com.alvalin.sensor.connect.NHSMessage;

public class ConnectBLECommand extends Command {

    public static final Parcelable.Creator<ConnectBLECommand> CREATOR = new Creator<ConnectBLECommand>() {
        @Override
        public ConnectBLECommand createFromParcel(Parcel source) {
            return new ConnectBLECommand(source);
        }

        @Override
        public ConnectBLECommand[] newArray(int size) {
            return new ConnectBLECommand[size];
        }
    };

    private String mac;

    public ConnectBLECommand(String mac) {
        super(NHSMessage.Id.NONE, 2);
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mac);
    }

    /**
     * Reads must mirror writeToParcel, superclass first and then mac, or the string would be read
     * from the wrong position.
     */
    private ConnectBLECommand(Parcel source) {
        super(source);
        mac = source.readString();
    }
}
