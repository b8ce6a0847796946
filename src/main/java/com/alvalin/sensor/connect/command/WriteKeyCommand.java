/*
 * Builds a 42-byte WRITEKEY frame from three parts: a hex vid right-aligned in a 20-byte field, a
 * four-byte salt and a 16-byte key. encode returns data as it stands. The two constructors differ
 * only in taking the salt as an int or as raw bytes.
 */
package com.alvalin.sensor.connect.command;

import android.os.Parcel;

import com.alvalin.sensor.connect.Command;
import com.alvalin.sensor.connect.NHSMessage;
import com.alvalin.sensor.connect.Util;

public class WriteKeyCommand extends Command {

    private static final int LENGTH = 42;


    public static final Creator<WriteKeyCommand> CREATOR = new Creator<WriteKeyCommand>() {
        @Override
        public WriteKeyCommand createFromParcel(Parcel source) {
            return new WriteKeyCommand(source);
        }

        @Override
        public WriteKeyCommand[] newArray(int size) {
            return new WriteKeyCommand[size];
        }
    };


    public WriteKeyCommand(String vid, int salt, byte[] key) {
        super(NHSMessage.Id.WRITEKEY, LENGTH);
        byte[] temp = Util.hexStringToByteArray(vid);
        // len is the number of zero bytes of padding needed. A 3-byte vid gives 17, so data[2..18]
        // become zero and data[19..21] take its bytes. A 22-byte vid gives -2, so its first two
        // bytes are skipped.
        int len = 20 - temp.length;
        if (len < 0) {
            int skip = 0 - len;
            for (int i = 0; i < 20; i++) {
                data[2 + i] = temp[skip + i];
            }
        } else {
            for (int i = 0; i < 20; i++) {
                if (i < len) {
                    data[2 + i] = 0;
                } else {
                    data[2 + i] = temp[i - len];
                }
            }
        }

        // The int salt goes lowest byte first into data[22..25], e.g. 0x01020304 gives 0x04, 0x03,
        // 0x02, 0x01.
        data[22] = (byte) (salt & 0xFF);
        data[23] = (byte) ((salt >> 8) & 0xFF);
        data[24] = (byte) ((salt >> 16) & 0xFF);
        data[25] = (byte) ((salt >> 24) & 0xFF);

        // key must be non-null. Its first 16 bytes go to data[26..41]; shorter keys are
        // zero-filled and longer ones are cut off.
        int size = key.length;
        for (int i = 0; i < 16; i++) {
            if (i < size) {
                data[i + 26] = key[i];
            } else {
                data[i + 26] = 0;
            }
        }


    }

    public WriteKeyCommand(String vid, byte[] salt, byte[] key) {
        super(NHSMessage.Id.WRITEKEY, LENGTH);
        byte[] temp = Util.hexStringToByteArray(vid);
        // Places the vid exactly as the int-salt constructor does.
        int len = 20 - temp.length;
        if (len < 0) {
            int skip = 0 - len;
            for (int i = 0; i < 20; i++) {
                data[2 + i] = temp[skip + i];
            }
        } else {
            for (int i = 0; i < 20; i++) {
                if (i < len) {
                    data[2 + i] = 0;
                } else {
                    data[2 + i] = temp[i - len];
                }
            }
        }


        // A null salt is allowed and gives four zero bytes; otherwise the first four bytes are
        // copied in their given order and zero-filled if there are fewer.
        int saltLen = salt != null ?  salt.length : 0;
        for (int i = 0; i < 4; i++) {
            if(i < saltLen){
                data[22 + i] = salt[i];
            }else {
                data[22 + i] = 0;
            }

        }

        int keyLen = key.length;
        for (int i = 0; i < 16; i++) {
            if (i < keyLen) {
                data[i + 26] = key[i];
            } else {
                data[i + 26] = 0;
            }
        }
    }


    protected WriteKeyCommand(Parcel source) {
        super(source);
    }

    /**
     * Returns data directly, with no key inserted here.
     */
    @Override
    public byte[] encode() {
        return data;
    }
}
