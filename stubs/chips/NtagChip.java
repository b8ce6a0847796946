// Stand-in for an NFC-A Type 2 chip (NTAG213 memory map): 45 pages, capability container, NDEF area, a password-protected private key area from AUTH0 on, PWD_AUTH, and an optional dynamic url rewritten on each read.
package chips;

import android.nfc.NdefMessage;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Locale;

import server.AlvalinRecords;

public class NtagChip extends StandInChip {
    private static final int PAGES = 45;
    private static final int USER_START = 4 * 4;
    private static final int CFG0 = 41;
    private static final int CFG1 = 42;
    private static final int PWD = 43;
    private static final int PACK = 44;
    /** NTAG213 capability container: data area 0x12 * 8 bytes */
    private static final byte[] CC = {(byte) 0xE1, 0x10, 0x12, 0x00};
    private static final byte[] VERSION = {0x00, 0x04, 0x04, 0x02, 0x01, 0x00, 0x0F, 0x03};

    /** page data, 4 bytes a page */
    private final byte[] memory = new byte[PAGES * 4];
    private int counterOffset = -1;
    private AlvalinRecords.Chip dynamic;
    private long dynamicCounter;
    private boolean authenticated;

    private NtagChip(byte[] uid) {
        super(uid, new int[]{TagTechnology.NFC_A, TagTechnology.NDEF}, extras());
        System.arraycopy(uid, 0, memory, 0, 3);
        memory[3] = (byte) (0x88 ^ uid[0] ^ uid[1] ^ uid[2]);
        System.arraycopy(uid, 3, memory, 4, 4);
        memory[8] = (byte) (uid[3] ^ uid[4] ^ uid[5] ^ uid[6]);
        System.arraycopy(CC, 0, memory, 12, 4);
        // no mirror, AUTH0 past the last page: nothing protected until provisioned
        memory[CFG0 * 4 + 3] = (byte) 0xFF;
        System.arraycopy(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, 0, memory, PWD * 4, 4);
    }

    private static Bundle[] extras() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x00);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        return new Bundle[]{nfcA, ndefExtras(137)};
    }

    /**
     * A chip as provisioned for a record of type NTAG213: its NDEF records, the private key at
     * the page the capability container points to, read and write protected by the record's
     * password from that page on.
     */
    public static NtagChip provision(AlvalinRecords.Chip chip) {
        NtagChip tag = new NtagChip(AlvalinRecords.hex(chip.tagId));
        Layout layout = Layout.of(chip);
        tag.writeNdef(layout.message);
        tag.counterOffset = layout.counterOffset < 0 ? -1 : USER_START + 2 + layout.counterOffset;
        int keyPage = (CC[2] & 0xff) * 2 + 4 - 7;
        System.arraycopy(AlvalinRecords.hex(chip.privateKey()), 0, tag.memory, keyPage * 4, 16);
        tag.protect(keyPage, chip.password());
        return tag;
    }

    /**
     * A chip as provisioned for a record of type EXTERNAL: one url record carrying vid, the read
     * counter cid and its code did, rewritten on each read.
     */
    public static NtagChip provisionDynamic(AlvalinRecords.Chip chip) {
        NtagChip tag = new NtagChip(AlvalinRecords.hex(chip.tagId));
        tag.dynamic = chip;
        tag.writeNdef(Layout.single(tag.dynamicUrl()));
        return tag;
    }

    /** A tag that holds just the given url, like a printed code written on a tag. */
    public static NtagChip plain(byte[] uid, String url) {
        NtagChip tag = new NtagChip(uid);
        tag.writeNdef(Layout.single(url));
        return tag;
    }

    /** A tag that holds the given NDEF message, as any NDEF writer leaves it. */
    public static NtagChip holding(byte[] uid, NdefMessage message) {
        NtagChip tag = new NtagChip(uid);
        tag.writeNdef(message.toByteArray());
        return tag;
    }

    /** A copy of another tag's readable memory on a chip with another uid and no password. */
    public static NtagChip copyOf(NtagChip original, byte[] uid) {
        NtagChip copy = new NtagChip(uid);
        System.arraycopy(original.memory, USER_START, copy.memory, USER_START, (CFG0 - 4) * 4);
        copy.counterOffset = original.counterOffset;
        // the protected pages read back as nothing without the password
        int auth0 = original.memory[CFG0 * 4 + 3] & 0xff;
        for (int p = auth0; p < CFG0; p++) {
            System.arraycopy(new byte[4], 0, copy.memory, p * 4, 4);
        }
        // a dynamic url is copied as last read: the copy can't make new ones
        return copy;
    }

    /** Overwrites one 4-byte page, as a WRITE after authentication would. */
    public synchronized void writePage(int page, byte[] data) {
        System.arraycopy(data, 0, memory, page * 4, 4);
    }

    private void writeNdef(byte[] message) {
        byte[] tlv = Layout.tlv(message);
        System.arraycopy(tlv, 0, memory, USER_START, tlv.length);
    }

    private void protect(int auth0, String password) {
        memory[CFG0 * 4 + 3] = (byte) auth0;
        memory[CFG1 * 4] = (byte) 0x80;
        System.arraycopy(AlvalinRecords.hex(password), 0, memory, PWD * 4, 4);
        memory[PACK * 4] = (byte) 0x80;
        memory[PACK * 4 + 1] = (byte) 0x80;
    }

    private String dynamicUrl() {
        String cid = String.format(Locale.ROOT, "%06X", dynamicCounter);
        return dynamic.url + "?vid=" + dynamic.tagVid() + "&cid=" + cid + "&did=" + dynamic.dynamicCode(cid);
    }

    private boolean readProtected(int page) {
        int auth0 = memory[CFG0 * 4 + 3] & 0xff;
        boolean prot = (memory[CFG1 * 4] & 0x80) != 0;
        return page >= auth0 && prot && !authenticated;
    }

    @Override
    synchronized byte[] command(byte[] frame) {
        if (frame.length == 0) {
            return null;
        }
        switch (frame[0] & 0xff) {
            case 0x60:
                return VERSION.clone();
            case 0x30: {
                if (frame.length < 2 || (frame[1] & 0xff) >= PAGES) {
                    return null;
                }
                byte[] out = new byte[16];
                for (int i = 0; i < 4; i++) {
                    int page = ((frame[1] & 0xff) + i) % PAGES;
                    if (readProtected(page)) {
                        return null;
                    }
                    if (page != PWD && page != PACK) {
                        System.arraycopy(memory, page * 4, out, i * 4, 4);
                    }
                }
                return out;
            }
            case 0x1B: {
                if (frame.length < 5) {
                    return null;
                }
                for (int i = 0; i < 4; i++) {
                    if (frame[1 + i] != memory[PWD * 4 + i]) {
                        authenticated = false;
                        return null;
                    }
                }
                authenticated = true;
                return new byte[]{memory[PACK * 4], memory[PACK * 4 + 1]};
            }
            case 0xA2: {
                int page = frame.length < 6 ? -1 : frame[1] & 0xff;
                if (page < 4 || page >= PAGES || readProtected(page)) {
                    return null;
                }
                System.arraycopy(frame, 2, memory, page * 4, 4);
                return new byte[]{0x0A};
            }
            default:
                return null;
        }
    }

    @Override
    synchronized NdefMessage ndef() {
        if (dynamic != null) {
            dynamicCounter++;
            writeNdef(Layout.single(dynamicUrl()));
        } else if (counterOffset >= 0) {
            Layout.countUp(memory, counterOffset);
        }
        int auth0 = Math.min(memory[CFG0 * 4 + 3] & 0xff, CFG0);
        return Layout.fromTlv(memory, USER_START, auth0 * 4);
    }

    @Override
    synchronized void onDeselect() {
        authenticated = false;
    }
}
