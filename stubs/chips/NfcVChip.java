// Stand-in for an ISO 15693 (NFC-V) chip: 4-byte blocks, capability container, NDEF area, a read-protected private key area, INVENTORY/SELECT, and the custom GET RANDOM NUMBER / SET PASSWORD commands (password sent XOR-masked with the random) of its maker (NXP code 04, ST code 02).
package chips;

import android.nfc.NdefMessage;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.security.SecureRandom;

import server.AlvalinRecords;

public class NfcVChip extends StandInChip {
    private static final int MLEN = 0x10;
    /** capability container block and MLEN * 8 bytes of data */
    private static final int BLOCKS = 1 + MLEN * 2;
    private static final byte DSFID = 0x00;

    private final byte[] id;
    private final int maker;
    private final byte[] memory = new byte[BLOCKS * 4];
    private final SecureRandom random = new SecureRandom();
    private final byte[] password = new byte[4];
    private int protectedFrom = BLOCKS;
    private int counterOffset = -1;
    private byte[] lastRandom;
    private boolean selected;
    private boolean readAuthenticated;

    private NfcVChip(byte[] id) {
        super(id, new int[]{TagTechnology.NFC_V, TagTechnology.NDEF}, extras());
        this.id = id.clone();
        this.maker = id[6] & 0xff;
        memory[0] = (byte) 0xE1;
        memory[1] = 0x40;
        memory[2] = MLEN;
        memory[3] = 0x01;
    }

    private static Bundle[] extras() {
        Bundle nfcV = new Bundle();
        nfcV.putByte("respflags", (byte) 0x00);
        nfcV.putByte("dsfid", DSFID);
        return new Bundle[]{nfcV, ndefExtras(MLEN * 8 - 2)};
    }

    /**
     * A chip as provisioned for a record of type NFCV: its NDEF records, the private key in the
     * four blocks the capability container points to, readable after the record's password.
     */
    public static NfcVChip provision(AlvalinRecords.Chip chip) {
        NfcVChip tag = new NfcVChip(AlvalinRecords.hex(chip.tagId));
        Layout layout = Layout.of(chip);
        byte[] tlv = Layout.tlv(layout.message);
        System.arraycopy(tlv, 0, tag.memory, 4, tlv.length);
        tag.counterOffset = layout.counterOffset < 0 ? -1 : 4 + 2 + layout.counterOffset;
        int keyBlock = MLEN * 2 - 6;
        System.arraycopy(AlvalinRecords.hex(chip.privateKey()), 0, tag.memory, keyBlock * 4, 16);
        System.arraycopy(AlvalinRecords.hex(chip.password()), 0, tag.password, 0, 4);
        tag.protectedFrom = keyBlock;
        return tag;
    }

    /** Overwrites one block, as a write after the write password would. */
    public synchronized void writeBlock(int block, byte[] data) {
        System.arraycopy(data, 0, memory, block * 4, 4);
    }

    private static byte[] error() {
        return new byte[]{0x01, 0x0F};
    }

    private boolean readable(int block) {
        return block < BLOCKS && (block < protectedFrom || readAuthenticated);
    }

    @Override
    synchronized byte[] command(byte[] frame) {
        if (frame.length < 2) {
            return null;
        }
        // Only the select flag is looked at here. ISO 15693 has an address flag (0x20): when it is
        // set, a real tag expects its 8-byte UID in the frame and checks it against its own. This
        // stub ignores that flag, so in an addressed frame the UID bytes are read as block numbers
        // or command parameters.
        int flags = frame[0] & 0xff;
        boolean selectFlag = (flags & 0x10) != 0;
        if (selectFlag && !selected) {
            // addressed to the selected chip: this one is not
            return null;
        }
        switch (frame[1] & 0xff) {
            // INVENTORY is answered whatever the inventory flag, AFI, mask and slot fields hold. A
            // real ISO 15693 tag stays silent when its UID does not match the request's mask.
            case 0x01: {
                byte[] out = new byte[10];
                out[1] = DSFID;
                System.arraycopy(id, 0, out, 2, 8);
                return out;
            }
            case 0x25: {
                if (frame.length < 10) {
                    return null;
                }
                for (int i = 0; i < 8; i++) {
                    if (frame[2 + i] != id[i]) {
                        selected = false;
                        return null;
                    }
                }
                selected = true;
                return new byte[]{0x00};
            }
            case 0x20: {
                int block = frame.length < 3 ? BLOCKS : frame[2] & 0xff;
                if (!readable(block)) {
                    return error();
                }
                byte[] out = new byte[5];
                System.arraycopy(memory, block * 4, out, 1, 4);
                return out;
            }
            case 0x23: {
                if (frame.length < 4) {
                    return error();
                }
                int first = frame[2] & 0xff;
                int count = (frame[3] & 0xff) + 1;
                byte[] out = new byte[1 + count * 4];
                for (int b = 0; b < count; b++) {
                    if (!readable(first + b)) {
                        return error();
                    }
                    System.arraycopy(memory, (first + b) * 4, out, 1 + b * 4, 4);
                }
                return out;
            }
            case 0xB2: {
                if (frame.length < 3 || (frame[2] & 0xff) != maker) {
                    return error();
                }
                lastRandom = new byte[2];
                random.nextBytes(lastRandom);
                return new byte[]{0x00, lastRandom[0], lastRandom[1]};
            }
            case 0xB3: {
                if (frame.length < 8 || (frame[2] & 0xff) != maker || lastRandom == null) {
                    return error();
                }
                int passwordId = frame[3] & 0xff;
                // NXP: 01 is the read password; ST: 02
                boolean readPassword = passwordId == (maker == 0x02 ? 0x02 : 0x01);
                boolean match = readPassword;
                for (int i = 0; i < 4 && match; i++) {
                    match = (byte) (frame[4 + i] ^ lastRandom[i % 2]) == password[i];
                }
                lastRandom = null;
                if (!match) {
                    return error();
                }
                readAuthenticated = true;
                return new byte[]{0x00};
            }
            default:
                return error();
        }
    }

    @Override
    synchronized NdefMessage ndef() {
        if (counterOffset >= 0) {
            Layout.countUp(memory, counterOffset);
        }
        return Layout.fromTlv(memory, 4, protectedFrom * 4);
    }

    @Override
    synchronized void onDeselect() {
        selected = false;
        readAuthenticated = false;
        lastRandom = null;
    }
}
