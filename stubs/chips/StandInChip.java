// Stand-in for an NFC chip behind android.nfc's tag service (INfcTag): the real Tag, NfcA, NfcV, IsoDep and Ndef classes talk to it as to a chip in the field. Subclasses keep the chip's memory and answer its commands.
package chips;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Arrays;

public abstract class StandInChip implements INfcTag {
    /** NDEF card state: read/write */
    static final int NDEF_READ_WRITE = 2;

    private final byte[] id;
    private final int[] techList;
    private final Bundle[] techExtras;
    private volatile boolean present = true;
    private int connectedTech = -1;

    StandInChip(byte[] id, int[] techList, Bundle[] techExtras) {
        this.id = id.clone();
        this.techList = techList.clone();
        this.techExtras = techExtras;
    }

    /** A Tag as the NFC service hands it to a reader callback. */
    public Tag tag() {
        return new Tag(id.clone(), techList.clone(), techExtras, 1, System.currentTimeMillis(), this);
    }

    /** Takes the chip out of (false) or back into (true) the reader's field. */
    public void setPresent(boolean present) {
        this.present = present;
        if (!present) {
            onDeselect();
        }
    }

    /**
     * One command frame in, the chip's answer out; null when the chip does not answer (NAK or
     * error), which the reader sees as a failed transceive.
     */
    abstract byte[] command(byte[] frame);

    /** The NDEF message in the chip's memory, or null when it holds none. */
    abstract NdefMessage ndef();

    /** The chip leaves its selected/authenticated state (field off, or a new activation). */
    abstract void onDeselect();

    static Bundle ndefExtras(int maxLength) {
        Bundle b = new Bundle();
        b.putInt("ndefmaxlength", maxLength);
        b.putInt("ndefcardstate", NDEF_READ_WRITE);
        b.putInt("ndeftype", 0);
        return b;
    }

    // ---------------------------------------------------------------- INfcTag

    @Override
    public synchronized int connect(int nativeHandle, int technology) {
        if (!present) {
            return -1;
        }
        for (int t : techList) {
            if (t == technology) {
                connectedTech = technology;
                return 0;
            }
        }
        return -21;
    }

    @Override
    public synchronized int reconnect(int nativeHandle) {
        if (!present) {
            return -1;
        }
        onDeselect();
        return 0;
    }

    @Override
    public int[] getTechList(int nativeHandle) {
        return techList.clone();
    }

    @Override
    public synchronized boolean isNdef(int nativeHandle) {
        for (int t : techList) {
            if (t == TagTechnology.NDEF) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPresent(int nativeHandle) {
        return present;
    }

    @Override
    public synchronized TransceiveResult transceive(int nativeHandle, byte[] data, boolean raw) {
        if (!present) {
            return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        }
        byte[] answer = command(data == null ? new byte[0] : Arrays.copyOf(data, data.length));
        if (answer == null) {
            return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
        }
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer);
    }

    @Override
    public synchronized NdefMessage ndefRead(int nativeHandle) {
        return present ? ndef() : null;
    }

    @Override
    public int ndefWrite(int nativeHandle, NdefMessage msg) {
        return -1;
    }

    @Override
    public int ndefMakeReadOnly(int nativeHandle) {
        return -1;
    }

    @Override
    public boolean ndefIsWritable(int nativeHandle) {
        return false;
    }

    @Override
    public int formatNdef(int nativeHandle, byte[] key) {
        return -1;
    }

    @Override
    public Tag rediscover(int nativeHandle) {
        return present ? tag() : null;
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        return 0;
    }

    @Override
    public int getTimeout(int technology) {
        return 0;
    }

    @Override
    public void resetTimeouts() {
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return false;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 253;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
