/*
 * Builds a 12-byte WRITELIS3DH frame: eight single-byte settings copied as given into data[2..9],
 * then a sample time in two bytes. The constructor also keeps each argument in a field, but this
 * class writes none of them to a Parcel.
 */
package com.alvalin.sensor.connect.command;

import android.os.Parcel;

import com.alvalin.sensor.connect.Command;
import com.alvalin.sensor.connect.NHSMessage;

public class WriteLis3DHCommand extends Command {
    private static final int LENGTH = 12;

    public static final Creator<WriteLis3DHCommand> CREATOR = new Creator<WriteLis3DHCommand>() {
        @Override
        public WriteLis3DHCommand createFromParcel(Parcel source) {
            return new WriteLis3DHCommand(source);
        }

        @Override
        public WriteLis3DHCommand[] newArray(int size) {
            return new WriteLis3DHCommand[size];
        }
    };


    private byte sensor;
    private byte lis3dhMode;
    private byte odrSetting;
    private byte rangeSetting;
    private byte interruptMode;
    private byte interruptGSetting;
    private byte interruptTime;
    private byte sampleCount;
    private int takeSampleTime;


    /**
     * Restores only superclass state, so an instance made here has every field at zero.
     */
    protected WriteLis3DHCommand(Parcel source) {
        super(source);
    }

    public WriteLis3DHCommand(byte sensor, byte lis3dhMode, byte odrSetting, byte rangeSetting, byte interruptMode,
                              byte interruptGSetting, byte interruptTime, byte sampleCount, int takeSampleTime) {
        super(NHSMessage.Id.WRITELIS3DH, LENGTH);
        this.sensor = sensor;
        this.lis3dhMode = lis3dhMode;
        this.odrSetting = odrSetting;
        this.rangeSetting = rangeSetting;
        this.interruptMode = interruptMode;
        this.interruptGSetting = interruptGSetting;
        this.interruptTime = interruptTime;
        this.sampleCount = sampleCount;
        this.takeSampleTime = takeSampleTime;

        data[2] = sensor;
        data[3] = lis3dhMode;
        data[4] = odrSetting;
        data[5] = rangeSetting;
        data[6] = interruptMode;
        data[7] = interruptGSetting;
        data[8] = interruptTime;
        data[9] = sampleCount;
        // takeSampleTime keeps its low 16 bits, low byte first: 1000 (0x03E8) gives 0xE8, 0x03,
        // and 70000 (0x11170) gives 0x70, 0x11.
        data[10] = (byte) (takeSampleTime & 0xFF);
        data[11] = (byte) (takeSampleTime >> 8 & 0xFF);
    }
}
