/*
 * Reads an NFC chip in two phases and keeps what it finds in package-visible fields for the
 * caller. First, read picks the tag technology, records the chip type, takes the UID as hex and
 * parses the NDEF records into a vid, a URL, a salt version, a counter and a mode. Later,
 * readPrivateKey or readType4Info talk to the tag again using the chip type and mode from that
 * first step, so read must run first on the same instance. Every raw exchange connects and closes
 * its own connection, and format problems surface as BaseException 2005.
 */
package com.alvalin.prosdk.nfctools;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;
import android.text.TextUtils;

import com.alvalin.common.network.engine.BaseException;
import com.alvalin.common.utils.AES256Utils;
import com.alvalin.common.utils.StringUtils;
import com.alvalin.common.utils.VidUtils;
import com.alvalin.prosdk.network.bean.ExternalVerifyRequest;
import com.alvalin.prosdk.utils.NFCUtils;

import java.io.IOException;

class ChipReader {
    /**
     * Mode constants; mode picks where readPrivateKey looks for the private pages on NfcA chips.
     */
    static final int GIVENCHY_MODE = 1;

    private static final int NEW_MODE = 2;

    private static final int NORMAL_MODE = 0;

    /**
     * Set by readTagInfo and overwritten by checkIfAoFei for single-record tags; decides the NfcA
     * or NfcV signature path.
     */
    private ChipType chipType;

    /**
     * Filled only on the new-rule path, from the first character after byte 4 of the second
     * record's payload.
     */
    int counter;

    /**
     * Set only when a single-record tag yields a parsable external request; otherwise keeps any
     * earlier value.
     */
    private ExternalVerifyRequest exVerifyRequest;

    String saltVersion;

    String url;

    String uuid;

    String alvaLinId;

    /**
     * Defaults to NEW_MODE; the single-record path never assigns it, so it keeps the value from
     * construction or an earlier read.
     */
    int mode = NEW_MODE;

    /**
     * Technology is tried in order IsoDep, NfcA, NfcV, so a tag exposing several is handled by the
     * first match; a tag with none fails with 2005.
     */
    void read(Tag tag) throws Exception {
        if (IsoDep.get(tag) != null) {
            readTagInfo(tag, ChipType.ISO_DEP);
        } else {
            NfcA nfcA = NfcA.get(tag);
            if (nfcA != null) {
                // Runs before any NDEF read; it may throw 2009 and stop the whole read.
                checkIfNHS3152(nfcA);
                readTagInfo(tag, ChipType.NFCA_NTAG213);
            } else {
                NfcV nfcV = NfcV.get(tag);
                if (null == nfcV) {
                    throw new BaseException(2005, "");
                }
                readTagInfo(tag, ChipType.NFCV);
            }
        }
    }

    private void readTagInfo(Tag tag, ChipType chipType) throws Exception {
        this.chipType = chipType;
        // The UID is read first so uuid is set even if NDEF parsing later throws.
        readUuid(tag);
        readPublicData(tag);
    }

    /**
     * <p>Note: Read the uuid data of the chip and save it into a variable,To be used for later queries of product information.</p>
     *
     * @param tag : detected iso nfc tag(nfcA | nfcV).
     */
    private void readUuid(Tag tag) {
        byte[] uuidBytes = tag.getId();
        if (chipType == ChipType.NFCV) {
            // NfcV IDs come from Android least significant byte first, so they are reversed to
            // give the usual UID order.
            uuid = StringUtils.bytesToReversedHexString(uuidBytes);
        } else {
            uuid = StringUtils.bytesToHexString(uuidBytes);
        }
    }

    /**
     * <p>Note: read the NDEF message of the chip.</p>
     *
     * @param tag : detected iso nfc tag(nfcA | nfcV).
     * @throws Exception :io exception.
     */
    private void readPublicData(Tag tag) throws Exception {
        Ndef ndef = Ndef.get(tag);
        if (null == ndef) {
            throw new BaseException(2005, "");
        }
        // The connection is closed in finally right after getNdefMessage, so the null check and
        // parsing below run without an open connection.
        ndef.connect();
        NdefMessage ndefMessage;
        try {
            ndefMessage = ndef.getNdefMessage();
        } catch (IOException ioException) {
            // Any IOException is replaced by one with a fixed message, dropping the original
            // cause.
            throw new IOException("Mock tags don't support this operation.");
        } catch (FormatException e) {
            throw new BaseException(2005, "");
        } finally {
            ndef.close();
        }
        if (null == ndefMessage) {
            throw new BaseException(2005, "");
        }
        readRecords(ndefMessage);
    }

    private void readRecords(NdefMessage ndefMessage) throws BaseException {

        NdefRecord[] records = ndefMessage.getRecords();

        // An empty message is rejected before records[0] or records[1] is touched.
        if (records.length <= 0) {
            throw new BaseException(2005, "");
        }
        // reading the version created by aofei.
        if (checkIfAoFei(records)) {
            return;
        }

        // Reaching here means at least two records, since one record returns above and zero
        // throws.
        NdefRecord ndefRecord1 = records[1];
        byte[] ndefRecord1Payload = ndefRecord1.getPayload();
        if (ndefRecord1Payload == null || ndefRecord1Payload.length == 0) {
            throw new BaseException(2005, "");
        }
        saltVersion = NFCUtils.getSaltVersionFromRecord(ndefRecord1);
        // Flag bits in this byte: 0x80 URL present, 0x40 new rule, 0x20 URL holds the vid, 0x10
        // 20-byte vid, 0x0C counter present.
        byte flagBits = ndefRecord1Payload[0];
        // decode new/old map by flag byte.
        if (isNewRule(flagBits)) {
            // Example: flag 0xC0 has URL and new rule but not 0x20, so the vid sits in records[2]
            // and at least three records are needed.
            boolean vidInThirdRecord = isIncludeUrl(flagBits) && !isUrlContainVid(flagBits);
            // Payload length of at least 4 is also required so readCounter can skip its first four
            // bytes.
            if ((vidInThirdRecord && records.length < 3) || ndefRecord1Payload.length < 4) {
                throw new BaseException(2005, "");
            }
            readNewMap(records, flagBits);
            readCounter(flagBits, ndefRecord1Payload);
        } else {
            // Old-map salt versions starting with "8" read records[2], so they need three records
            // as well.
            if (saltVersion == null || (saltVersion.startsWith("8") && records.length < 3)) {
                throw new BaseException(2005, "");
            }
            // old map, chosen by salt version
            readOldMap(records);
        }
    }

    private void readNewMap(NdefRecord[] records, byte flagBit) {
        // Example: flag 0x50 is new rule plus 20-byte vid without URL, so a 20-byte vid comes from
        // records[0] and url is "".
        mode = NEW_MODE;
        if (!isIncludeUrl(flagBit)) {
            if (isVid20(flagBit)) {
                alvaLinId = NFCUtils.getVidFromRecord(records[0], NFCUtils.VID_SIZE_20);
            } else {
                alvaLinId = NFCUtils.getVidFromRecord(records[0], NFCUtils.VID_SIZE_32);
            }
            url = "";
        } else {
            if (!isUrlContainVid(flagBit)) {
                if (isVid20(flagBit)) {
                    alvaLinId = NFCUtils.getVidFromRecord(records[2], NFCUtils.VID_SIZE_20);
                } else {
                    alvaLinId = NFCUtils.getVidFromRecord(records[2], NFCUtils.VID_SIZE_32);
                }
                url = NFCUtils.getUrlFromNdefRecord(records[0]);
            } else {
                // If records[0] is not a URL record, its raw content is parsed for the vid
                // instead.
                url = NFCUtils.getUrlFromNdefRecord(records[0]);
                if (TextUtils.isEmpty(url)) {
                    String content = NFCUtils.getContentFromRecord(records[0]);
                    alvaLinId = VidUtils.parseVidFromURL(content);
                } else {
                    alvaLinId = VidUtils.parseVidFromURL(url);
                }
            }
        }
    }

    private void readCounter(byte flagBit, byte[] ndefRecord1Payload) {
        // The first four payload bytes are skipped; readRecords has already checked there are at
        // least four.
        byte[] cp = new byte[ndefRecord1Payload.length - 4];
        System.arraycopy(ndefRecord1Payload, 4, cp, 0, ndefRecord1Payload.length - 4);
        String counters = StringUtils.byteToString(cp);
        // split("") gives no leading empty string, so [0] is the first counter character
        String[] counterArray = counters.split("");
        if (counters.isEmpty()) {
            counter = 0;
        } else if ((flagBit & 0x0C) == 12) {
            // Every counter case parses the same first character as one hex digit, so a tail
            // starting "A" gives 10; a non-hex first character throws NumberFormatException.
            counter = Integer.parseInt(counterArray[0], 16);
        } else if ((flagBit & 0x04) == 4) {
            counter = Integer.parseInt(counterArray[0], 16);
        } else if ((flagBit & 0x08) == 8) {
            counter = Integer.parseInt(counterArray[0], 16);
        } else {
            counter = 0;
        }
    }

    private void readOldMap(NdefRecord[] records) {
        // Only the first character of the salt version picks the layout: "8" the
        // vid-in-third-record layout, "9" the vid-in-URL layout, anything else the plain 20-byte
        // vid layout.
        if (saltVersion.startsWith("8")) {
            readMap2(records);
        } else if (saltVersion.startsWith("9")) {
            readMap3(records);
        } else {
            readMap1(records);
        }
    }

    private void readMap1(NdefRecord[] records) {
        alvaLinId = NFCUtils.getVidFromRecord(records[0], NFCUtils.VID_SIZE_20);
        url = "";

        // Both versions parse as hexadecimal, so "0A" reads as 10; a non-hex salt version throws
        // NumberFormatException.
        int targetVersion = Integer.parseInt(saltVersion, 16);
        int baseVersion = Integer.parseInt(NFCUtils.oldSaltVersion, 16);
        // The exact-match check comes before the numeric comparison, so that version gets mode 1
        // even if it is numerically greater than the base.
        if (TextUtils.equals(saltVersion, NFCUtils.givenchyOldSaltVersion)) {
            mode = GIVENCHY_MODE;
        } else if (targetVersion > baseVersion) {
            mode = NEW_MODE;
        } else {
            mode = NORMAL_MODE;
        }
    }

    private void readMap2(NdefRecord[] records) {
        alvaLinId = NFCUtils.getVidFromRecord(records[2], NFCUtils.VID_SIZE_20);
        url = NFCUtils.getUrlFromNdefRecord(records[0]);
        mode = NEW_MODE;
    }

    private void readMap3(NdefRecord[] records) {
        url = NFCUtils.getUrlFromNdefRecord(records[0]);
        // As in readNewMap, an empty URL falls back to parsing the raw record content for the vid.
        if (TextUtils.isEmpty(url)) {
            String content = NFCUtils.getContentFromRecord(records[0]);
            alvaLinId = VidUtils.parseVidFromURL(content);
        } else {
            alvaLinId = VidUtils.parseVidFromURL(url);
        }
        mode = NEW_MODE;
    }

    /**
     * <p>Note: Collect private data of the chip as a signature for use in product information operations.</p>
     *
     * @param tag      : detected iso nfc tag(NfcA | NfcV).
     * @param password : password used to unlock the private data of the chip.
     * @throws Exception : io exception.
     */
    String readPrivateKey(Tag tag, String password) throws Exception {
        String signature;
        // Any chip type other than NFCV, including ISO_DEP and the single-record types, takes the
        // NfcA path.
        if (chipType == ChipType.NFCV) {
            signature = readSignatureByNfcV(tag, password);
        } else {
            signature = readSignatureByNfcA(tag, password);
        }
        return signature;
    }

    private String readSignatureByNfcA(Tag tag, String password) throws Exception {
        NfcA nfcA = NfcA.get(tag);
        nfcA.connect();
        String signature;
        try {
            // PWD_AUTH (1B) with the 4-byte password
            byte[] passBytes = StringUtils.decodeHexString("1B" + password);
            // The authentication reply is not inspected; a failed login shows up only if the
            // following READ fails.
            nfcA.transceive(passBytes);
            int signatureIndex = getPrivateKeyPage(nfcA);
            // READ (0x30) returns 16 bytes, four 4-byte pages starting at signatureIndex, which
            // become a 32-character hex signature.
            byte[] privateRes = nfcA.transceive(new byte[]{0x30, (byte) signatureIndex});
            signature = StringUtils.bytesToHexString(privateRes);
        } catch (Exception exception) {
            // Any failure in authentication or reading, including a bad password string, becomes
            // BaseException 2005.
            throw new BaseException(2005, "");
        } finally {
            nfcA.close();
        }
        return signature;
    }

    private int getPrivateKeyPage(NfcA nfcA) throws IOException {
        int privateIndex;
        if (mode == NEW_MODE) {
            // READ from page 3, the capability container
            byte[] capabilityBytes = nfcA.transceive(new byte[]{0x30, 0x03});
            // READ of page 3 also returns the next three pages; getPrivateKeyPageByCC derives the
            // page index from this reply.
            privateIndex = NFCUtils.getPrivateKeyPageByCC(capabilityBytes);
        } else {
            privateIndex = NFCUtils.DEFAULT_PRI_PAGE;
        }
        return privateIndex;
    }

    private String readSignatureByNfcV(Tag tag, String password) throws Exception {
        NfcV nfcV = NfcV.get(tag);
        nfcV.connect();
        String signature;
        try {
            int signatureIndex = getPrivatePageForNfcV(nfcV);
            byte[] tagUID = tag.getId();
            // With the UID least significant byte first, index 6 holds the ISO/IEC 7816-6
            // manufacturer code; 2 selects the ST command sequence, anything else the NXP one.
            if (tagUID[6] == 2) {
                signature = getSTSignature(password, nfcV, signatureIndex);
            } else {
                signature = getNxpSignature(password, nfcV, signatureIndex, tagUID);
            }
        } finally {
            nfcV.close();
        }
        return signature;
    }

    private String getSTSignature(String password, NfcV nfcV, int signatureIndex) throws Exception {
        // GET RANDOM NUMBER (ST)
        byte[] stRandom = nfcV.transceive(new byte[]{0x02, (byte) 0xB2, 0x02});
        byte[] passBytes = StringUtils.decodeHexString(password);
        byte[] authBytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Response byte 0 is the flags byte, so the random number is bytes 1 and 2; password
            // bytes 0 to 3 are XORed with random bytes 1, 2, 1, 2.
            authBytes[i] = (byte) (passBytes[i] ^ stRandom[(i % 2 + 1)]);
        }
        byte[] stAuthBytes = new byte[8];
        stAuthBytes[0] = 0x02;
        stAuthBytes[1] = (byte) 0xB3;
        stAuthBytes[2] = 0X02;
        stAuthBytes[3] = 0X02;
        System.arraycopy(authBytes, 0, stAuthBytes, 4, 4);
        byte[] authResult = nfcV.transceive(stAuthBytes);
        // A non-zero response flags byte means the password command failed and is reported as
        // 2005.
        if (authResult[0] != (byte) 0x00) {
            throw new BaseException(2005, "");
        }
        // READ MULTIPLE BLOCKS with count 3 returns four 4-byte blocks after the flags byte; bytes
        // 1 to 16 are the signature.
        byte[] privateBytes = nfcV.transceive(new byte[]{0X02, (byte) 0X23, (byte) signatureIndex, 0X03});
        byte[] r = new byte[16];
        System.arraycopy(privateBytes, 1, r, 0, 16);
        return StringUtils.bytesToHexString(r);
    }

    private String getNxpSignature(String password, NfcV nfcV, int signatureIndex, byte[] tagUID) throws Exception {
        // INVENTORY of one slot, so the tag is in the ready state before SELECT
        nfcV.transceive(new byte[]{0x26, 0x01, 0x00});
        byte[] selectUidBytes = new byte[10];
        selectUidBytes[0] = 0x22;
        selectUidBytes[1] = 0x25;
        // SELECT is addressed with flags 0x22 and the UID in the byte order Android gives, which
        // is the order sent on air.
        System.arraycopy(tagUID, 0, selectUidBytes, 2, 8);
        nfcV.transceive(selectUidBytes);
        // GET RANDOM NUMBER (NXP), addressed to the selected tag
        byte[] nxpRandom = nfcV.transceive(new byte[]{0x12, (byte) 0xB2, 0x04});
        byte[] passBytes = StringUtils.decodeHexString(password);
        byte[] authBytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Same XOR scheme as the ST path: password bytes against random bytes 1, 2, 1, 2 of
            // the reply.
            authBytes[i] = (byte) (passBytes[i] ^ nxpRandom[(i % 2 + 1)]);
        }
        byte[] nxpAuthBytes = new byte[8];
        nxpAuthBytes[0] = 0x12;
        nxpAuthBytes[1] = (byte) 0xB3;
        nxpAuthBytes[2] = 0X04;
        nxpAuthBytes[3] = 0X01;
        System.arraycopy(authBytes, 0, nxpAuthBytes, 4, 4);
        byte[] authResult = nfcV.transceive(nxpAuthBytes);
        if (authResult[0] != (byte) 0x00) {
            throw new BaseException(2005, "");
        }
        byte[] privateBytes = nfcV.transceive(new byte[]{0X02, 0X23, (byte) signatureIndex, 0X03});
        byte[] r = new byte[16];
        System.arraycopy(privateBytes, 1, r, 0, 16);
        return StringUtils.bytesToHexString(r);
    }

    private int getPrivatePageForNfcV(NfcV nfcV) throws IOException {
        // READ SINGLE BLOCK 0, the capability container
        byte[] capabilityBytes = nfcV.transceive(new byte[]{0x02, 0x20, 0x00});
        // The reply starts with a flags byte, so index 3 is the third capability container byte.
        byte[] size = new byte[1];
        System.arraycopy(capabilityBytes, 3, size, 0, 1);
        // Example: a size byte of 16 gives 16 * 2 - 6 = 26 as the first private block.
        return StringUtils.byteToInt(size) * 2 - 6;
    }

    String readType4Info(Tag tag, String challengeId) throws Exception {
        IsoDep isoDep = IsoDep.get(tag);
        isoDep.connect();
        String message = "";
        try {
            // SELECT of the NFC Forum NDEF application
            isoDep.transceive(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, 0x07, (byte) 0xD2, 0x76, 0x00,
                    0x00, (byte) 0x85, 0x01, 0x01, 0x00});
            // A 5-byte header plus 32 data bytes; Lc 0x20 declares those 32 bytes, so the digest
            // is expected to be 32 bytes long.
            byte[] commands = new byte[37];
            commands[0] = (byte) 0xA0;
            commands[1] = (byte) 0x85;
            commands[2] = (byte) 0x00;
            commands[3] = (byte) 0x00;
            commands[4] = (byte) 0x20;
            byte[] challengeHash = AES256Utils.shaEncrypt(challengeId);
            if (challengeHash == null) {
                // A null digest returns the empty message; the finally block still closes the
                // connection.
                return message;
            }
            System.arraycopy(challengeHash, 0, commands, 5, challengeHash.length);
            byte[] response = isoDep.transceive(commands);
            String hexString = StringUtils.bytesToHexString(response);
            // Only a reply ending in status 9000 counts; the status is stripped and anything else
            // leaves the message empty.
            if (hexString.endsWith("9000")) {
                message = hexString.substring(0, hexString.length() - 4);
            }
        } finally {
            isoDep.close();
        }
        return message;
    }

    private static void checkIfNHS3152(NfcA nfcA) throws Exception {
        nfcA.connect();
        try {
            // Sends 0x60, the NTAG GET_VERSION command, on a connection of its own.
            byte[] capabilityBytes = nfcA.transceive(new byte[]{0x60});
            String capabilityHex = StringUtils.bytesToHexString(capabilityBytes);
            // Only replies longer than four bytes are checked; hex characters 2 to 8 are reply
            // bytes 1 to 3, and a match throws 2009.
            if (capabilityHex.length() > 8) {
                String nhs = capabilityHex.substring(2, 8);
                if (nhs.equalsIgnoreCase("")) {
                    throw new BaseException(2009, "");
                }
            }
        } finally {
            nfcA.close();
        }
    }

    ChipType getChipType() {
        return chipType;
    }

    ExternalVerifyRequest getExVerifyRequest() {
        return exVerifyRequest;
    }

    private boolean isIncludeUrl(byte flagBit) {
        return (flagBit & 0x80) == 0x80;
    }

    private boolean isNewRule(byte flagBit) {
        return (flagBit & 0x40) == 0x40;
    }

    private boolean isUrlContainVid(byte flagBit) {
        return (flagBit & 0x20) == 0x20;
    }

    private boolean isVid20(byte flagBit) {
        return (flagBit & 0x10) == 0x10;
    }

    private boolean checkIfAoFei(NdefRecord[] records) throws BaseException {
        // Only single-record messages are handled here; for any other count the caller continues
        // with the flag-byte layouts.
        if (records.length == 1) {
            NdefRecord ndefRecordAoFei = records[0];
            url = NFCUtils.getPrefixedUrlFromRecord(ndefRecordAoFei);
            if (TextUtils.isEmpty(url)) {
                alvaLinId = VidUtils.parseVidFromURL(NFCUtils.getContentFromRecord(ndefRecordAoFei));
            } else {
                alvaLinId = VidUtils.parseVidFromURL(url);
            }
            ExternalVerifyRequest exRequest;
            if (TextUtils.isEmpty(url)) {
                exRequest = VidUtils.getExVerifyRequest("https://?" + NFCUtils.getContentFromRecord(ndefRecordAoFei));
            } else {
                exRequest = VidUtils.getExVerifyRequest(url);
            }
            if (exRequest != null) {
                exVerifyRequest = exRequest;
                // When the external request parses, its vid replaces the one parsed above and the
                // URL loses the query parameters used for it.
                alvaLinId = exRequest.getVid();
                url = VidUtils.removeUnusedQueryPara(url, exRequest.getVid());
                chipType = ChipType.AOFEI;
            } else {
                chipType = ChipType.QR_CODE;
            }
            // Either chip type still fails with 2005 if no vid was found.
            if (TextUtils.isEmpty(alvaLinId)) {
                throw new BaseException(2005, "");
            }
            return true;
        }
        return false;
    }
}
