// Stand-in for an ISO 14443-4 (Type 4) chip on NFC-A: an NDEF file, an application selected by AID, and a proprietary command (CLA A0, INS 85) that signs the 32-byte digest it is sent with the chip's P-256 key (ECDSA, DER) followed by 90 00.
package chips;

import android.nfc.NdefMessage;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;

import server.AlvalinRecords;

public class Type4Chip extends StandInChip {
    /** AID of the NFC Forum NDEF application */
    private static final byte[] NDEF_AID = {(byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01};
    private static final byte[] OK = {(byte) 0x90, 0x00};

    private final byte[] ndefFile;
    private final int counterOffset;
    private final PrivateKey key;
    private boolean applicationSelected;

    private Type4Chip(byte[] uid, byte[] ndefMessage, int counterOffset, PrivateKey key) {
        super(uid, new int[]{TagTechnology.NFC_A, TagTechnology.ISO_DEP, TagTechnology.NDEF}, extras());
        this.ndefFile = ndefMessage.clone();
        this.counterOffset = counterOffset;
        this.key = key;
    }

    private static Bundle[] extras() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x20);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x03});
        Bundle isoDep = new Bundle();
        isoDep.putByteArray("histbytes", new byte[]{(byte) 0x80});
        return new Bundle[]{nfcA, isoDep, ndefExtras(255)};
    }

    /** A chip as provisioned for a record of type TYPE4: its NDEF records and its signing key. */
    public static Type4Chip provision(AlvalinRecords.Chip chip) {
        return provision(chip, chip.signingKey());
    }

    /**
     * The same records on a chip that signs with another key, as a copy of the chip's public data
     * would.
     */
    public static Type4Chip provision(AlvalinRecords.Chip chip, PrivateKey key) {
        Layout layout = Layout.of(chip);
        return new Type4Chip(AlvalinRecords.hex(chip.tagId), layout.message, layout.counterOffset, key);
    }

    @Override
    synchronized byte[] command(byte[] apdu) {
        if (apdu.length < 4) {
            return new byte[]{0x67, 0x00};
        }
        int cla = apdu[0] & 0xff;
        int ins = apdu[1] & 0xff;
        if (cla == 0x00 && ins == 0xA4 && apdu[2] == 0x04) {
            int lc = apdu.length > 4 ? apdu[4] & 0xff : 0;
            byte[] aid = Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + lc));
            applicationSelected = Arrays.equals(aid, NDEF_AID);
            return applicationSelected ? OK.clone() : new byte[]{0x6A, (byte) 0x82};
        }
        if (cla == 0xA0 && ins == 0x85) {
            if (!applicationSelected) {
                return new byte[]{0x69, (byte) 0x85};
            }
            if (apdu.length < 5 + 32 || (apdu[4] & 0xff) != 32) {
                return new byte[]{0x67, 0x00};
            }
            try {
                Signature signer = Signature.getInstance("NONEwithECDSA");
                signer.initSign(key);
                signer.update(apdu, 5, 32);
                byte[] signature = signer.sign();
                byte[] out = Arrays.copyOf(signature, signature.length + 2);
                out[signature.length] = (byte) 0x90;
                out[signature.length + 1] = 0x00;
                return out;
            } catch (Exception e) {
                return new byte[]{0x6F, 0x00};
            }
        }
        return new byte[]{0x6D, 0x00};
    }

    @Override
    synchronized NdefMessage ndef() {
        if (counterOffset >= 0) {
            Layout.countUp(ndefFile, counterOffset);
        }
        try {
            return new NdefMessage(ndefFile);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    synchronized void onDeselect() {
        applicationSelected = false;
    }
}
