// Part of the stand-in NFC chips: lays out the NDEF records a provisioned chip was given, the way the SDK's ChipReader reads them.
package chips;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.util.ArrayList;
import java.util.List;

import server.AlvalinRecords;

final class Layout {
    /** the NDEF message bytes */
    final byte[] message;
    /** offset in message of the ASCII counter digit, or -1 when the layout has no counter */
    final int counterOffset;

    private Layout(byte[] message, int counterOffset) {
        this.message = message;
        this.counterOffset = counterOffset;
    }

    /**
     * Records of the salt layout: record 0 the url or the vid, record 1 the flags and salt (and a
     * counter digit), record 2 the vid when the url does not carry it.
     */
    static Layout of(AlvalinRecords.Chip chip) {
        int flags = chip.flags;
        boolean hasUrl = (flags & 0x80) != 0;
        boolean urlHasVid = (flags & 0x20) != 0;
        boolean hasCounter = (flags & 0x0C) != 0;
        List<NdefRecord> records = new ArrayList<>();
        NdefRecord vidRecord = binary(vidPayload(chip));
        if (hasUrl) {
            records.add(NdefRecord.createUri(chip.url));
        } else {
            records.add(vidRecord);
        }
        byte[] salt = AlvalinRecords.hex(chip.saltNo());
        byte[] saltPayload = new byte[hasCounter ? 5 : 4];
        System.arraycopy(salt, 0, saltPayload, 0, 4);
        if (hasCounter) {
            saltPayload[4] = '0';
        }
        NdefRecord saltRecord = binary(saltPayload);
        records.add(saltRecord);
        if (hasUrl && !urlHasVid) {
            records.add(vidRecord);
        }
        byte[] message = new NdefMessage(records.toArray(new NdefRecord[0])).toByteArray();
        int counterOffset = -1;
        if (hasCounter) {
            int before = new NdefMessage(records.get(0)).toByteArray().length;
            int saltLength = new NdefMessage(saltRecord).toByteArray().length;
            counterOffset = before + saltLength - 1;
        }
        return new Layout(message, counterOffset);
    }

    /** One url record, as a dynamic url or a plain (QR-like) tag carries it. */
    static byte[] single(String url) {
        return new NdefMessage(NdefRecord.createUri(url)).toByteArray();
    }

    /** 20-byte vids sit at offset 2 of their record, 32-byte ones at offset 0. */
    private static byte[] vidPayload(AlvalinRecords.Chip chip) {
        byte[] vid = AlvalinRecords.hex(chip.tagVid());
        boolean vid20 = (chip.flags & 0x10) != 0;
        byte[] payload = new byte[vid20 ? 22 : 32];
        System.arraycopy(vid, 0, payload, vid20 ? 2 : 0, Math.min(vid.length, vid20 ? 20 : 32));
        return payload;
    }

    private static NdefRecord binary(byte[] payload) {
        return new NdefRecord(NdefRecord.TNF_UNKNOWN, null, null, payload);
    }

    /** NDEF TLV (03, length, message, FE terminator) for tag memory. */
    static byte[] tlv(byte[] message) {
        byte[] out = new byte[message.length + 3];
        out[0] = 0x03;
        out[1] = (byte) message.length;
        System.arraycopy(message, 0, out, 2, message.length);
        out[out.length - 1] = (byte) 0xFE;
        return out;
    }

    /** The NDEF message of a TLV area, or null when there is none or it does not parse. */
    static NdefMessage fromTlv(byte[] memory, int start, int end) {
        int i = start;
        while (i < end) {
            int t = memory[i] & 0xff;
            if (t == 0x00) {
                i++;
                continue;
            }
            if (t == 0xFE || i + 1 >= end) {
                return null;
            }
            int len = memory[i + 1] & 0xff;
            int value = i + 2;
            if (len == 0xFF) {
                len = ((memory[i + 2] & 0xff) << 8) | (memory[i + 3] & 0xff);
                value = i + 4;
            }
            if (t == 0x03) {
                if (value + len > end) {
                    return null;
                }
                byte[] msg = new byte[len];
                System.arraycopy(memory, value, msg, 0, len);
                try {
                    return new NdefMessage(msg);
                } catch (Exception e) {
                    return null;
                }
            }
            i = value + len;
        }
        return null;
    }

    /** Steps an ASCII hex digit up by one, stopping at F. */
    static void countUp(byte[] memory, int offset) {
        int digit = Character.digit(memory[offset], 16);
        if (digit >= 0 && digit < 15) {
            memory[offset] = (byte) Character.toUpperCase(Character.forDigit(digit + 1, 16));
        }
    }
}
