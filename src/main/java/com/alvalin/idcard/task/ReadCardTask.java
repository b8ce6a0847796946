/*
 * Drives an ISO-DEP smart card over NFC by sending fixed APDU headers from CommandConfig and
 * logging each response. openSession sends the open-session command, swaps the app's fixed public
 * key for the card's public key, and derives sessionKey as SHA-256 of the ECDH shared secret
 * joined with a PBKDF2 key. That PBKDF2 key is built from the card's random or from pinData,
 * salted with the hash of the tag id. The set-PIN, create, import and sign commands each append an
 * IV, an encrypted payload and a hash check to their header. SignCardTask shows the required
 * order: connect, select, open a session, then encrypt with sessionKey. Two static helpers split
 * off the trailing two-byte status word of a response.
 */
package com.alvalin.idcard.task;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.alvalin.common.network.engine.BaseException;
import com.alvalin.common.utils.AES256Utils;
import com.alvalin.common.utils.LogUtils;
import com.alvalin.common.utils.StringUtils;
import com.alvalin.idcard.CardProtocol;
import com.alvalin.idcard.CommandConfig;
import com.alvalin.idcard.ecdh.ECDHUtils;
import com.alvalin.idcard.ecdh.PBKDF2;

import java.io.IOException;

public class ReadCardTask {
    protected CardProtocol protocol;
    /**
     * Null until openSession runs; afterwards it is the 32-byte SHA-256 that subclasses use as the
     * AES key for command payloads.
     */
    protected byte[] sessionKey;
    // SHA-256 of the password: set as the card's PIN, and the random of every later session
    protected byte[] pinData;
    /**
     * Tag id taken once at construction; its SHA-256 is the PBKDF2 salt in openSession, so a null
     * tag leaves it null.
     */
    protected final byte[] uuid;
    protected Tag tag;
    /**
     * Hex-encoded app key pair: the public half is sent to the card in openSession and the private
     * half is the app side of the ECDH agreement.
     */
    public static final String appPrivateKey = "09646B61A84B924F1F1B61CE4D08C57D1A3A2BC0FE897ADF6CACC6A17D10D526";
    public static final String appPublicKey = "04F8656ED44A65F82026FE253DCA361DC160CC2EB11AA6681B109D5840C7384D4C8DACF5F094D7F5C10E6FE88A6F79BF53A4C06457C1EF6557EF010A6CB7E6F027";

    public ReadCardTask(Tag tag) {
        this.tag = tag;
        uuid = tag == null ? null : tag.getId();
    }

    /**
     * The card's reply is discarded, so only a transport IOException stops the caller here.
     */
    protected static void sendSelectCommand(IsoDep isoDep) throws IOException {
        isoDep.transceive(CommandConfig.selectCommand);
    }

    protected void sendEraseCommand(IsoDep isoDep) throws IOException {
        LogUtils.d("eraseTransceive: " + StringUtils.bytesToHexString(isoDep.transceive(CommandConfig.eraseCommand)));
    }

    public static void sendAppPublicKeyCommand(byte[] myPublicKey, IsoDep isoDep) throws IOException {
        // Command is the header followed by the raw key bytes, so the array length is header
        // length plus key length.
        byte[] sendAppPublicKeyCommandArray = new byte[CommandConfig.sendAppPublicKeyCommand.length + myPublicKey.length];
        System.arraycopy(CommandConfig.sendAppPublicKeyCommand, 0, sendAppPublicKeyCommandArray, 0, CommandConfig.sendAppPublicKeyCommand.length);
        System.arraycopy(myPublicKey, 0, sendAppPublicKeyCommandArray, CommandConfig.sendAppPublicKeyCommand.length, myPublicKey.length);
        LogUtils.d("sendAppPublicKey: " + StringUtils.bytesToHexString(isoDep.transceive(sendAppPublicKeyCommandArray)));
    }

    /**
     * Returns the response minus its status word without checking that word, so an error reply
     * yields its leading bytes, or an empty array for a bare two-byte status.
     */
    static byte[] getCardPublicKeyCommand(IsoDep isoDep) throws IOException {
        byte[] transceiveResult = isoDep.transceive(CommandConfig.getCardPublicKeyCommand);
        byte[] cardPublicKey = getBytesResultFromResponse(transceiveResult);
        LogUtils.d("getCardPublicKeyCommand: " + StringUtils.bytesToHexString(transceiveResult));
        return cardPublicKey;
    }

    static byte[] getCardRandomCommand(IsoDep isoDep) throws IOException {
        byte[] transceiveResult = isoDep.transceive(CommandConfig.getCardRandomCommand);
        byte[] cardRandomBytes = getBytesResultFromResponse(transceiveResult);
        LogUtils.d("getCardRandomCommand: " + StringUtils.bytesToHexString(transceiveResult));
        return cardRandomBytes;
    }

    /**
     * Sent bytes are header, iv, secretData, hashCheckData in that order; the card's reply is only
     * logged, never returned.
     */
    void sendSetPinCommand(IsoDep isoDep, byte[] iv, byte[] secretData, byte[] hashCheckData) throws IOException {
        byte[] setPinCommandArray = StringUtils.concatByteArray(CommandConfig.pinCommand, iv, secretData, hashCheckData);

        byte[] transceiveResponseData = isoDep.transceive(setPinCommandArray);
        LogUtils.d("setPinCommand: " + StringUtils.bytesToHexString(setPinCommandArray));
        LogUtils.d("setPinTransceive: " + StringUtils.bytesToHexString(transceiveResponseData));
    }

    /**
     * Returns the raw reply including the status word, leaving success checks to the caller.
     */
    byte[] sendCreateWalletCommand(IsoDep isoDep, byte[] iv, byte[] secretData, byte[] hashCheckData) throws IOException {
        byte[] createCommandArray = StringUtils.concatByteArray(CommandConfig.createCommand, iv, secretData, hashCheckData);

        byte[] transceiveResponseData = isoDep.transceive(createCommandArray);
        LogUtils.d("createCommandArray: " + StringUtils.bytesToHexString(createCommandArray));
        LogUtils.d("transceiveResponseData: " + StringUtils.bytesToHexString(transceiveResponseData));

        return transceiveResponseData;
    }

    byte[] sendImportWalletCommand(IsoDep isoDep, byte[] iv, byte[] secretData, byte[] hashCheckData) throws IOException {
        byte[] importCommandArray = StringUtils.concatByteArray(CommandConfig.importCommand, iv, secretData, hashCheckData);

        byte[] transceiveResponseData = isoDep.transceive(importCommandArray);
        LogUtils.d("importCommandArray: " + StringUtils.bytesToHexString(importCommandArray));
        LogUtils.d("transceiveResponseData: " + StringUtils.bytesToHexString(transceiveResponseData));

        return transceiveResponseData;
    }

    void sendConfirmCommand(IsoDep isoDep) throws IOException {
        LogUtils.d("confirmTransceive: " + StringUtils.bytesToHexString(isoDep.transceive(CommandConfig.confirmCreateCommand)));
    }

    String sendGetAddressCommand(IsoDep isoDep) throws IOException {
        byte[] transceive = isoDep.transceive(CommandConfig.addressCommand);
        String hexResultFromResponse = getHexResultFromResponse(transceive);
        LogUtils.d("Address: " + hexResultFromResponse);
        return hexResultFromResponse;
    }

    String sendGetPublicKeyCommand(IsoDep isoDep) throws IOException {
        byte[] transceive = isoDep.transceive(CommandConfig.publicKeyCommand);
        String hexResultFromResponse = getHexResultFromResponse(transceive);
        LogUtils.d("PublicKey: " + hexResultFromResponse);
        return hexResultFromResponse;
    }

    /**
     * Hashes the card's payload with SHA-256 and returns it as hex; a null hash becomes
     * BaseException 2003.
     */
    String sendGetVidCommand(IsoDep isoDep) throws IOException, BaseException {
        byte[] transceive = isoDep.transceive(CommandConfig.cardPublicKeyCommand);
        byte[] bytes = getBytesResultFromResponse(transceive);
        byte[] vid = AES256Utils.shaEncrypt(bytes);
        if (vid != null) {
            String hexVid = StringUtils.bytesToHexString(vid);
            LogUtils.d("Vid: " + hexVid);
            return hexVid;
        } else {
            throw new BaseException(2003, "shaEncrypt error");
        }
    }

    /**
     * Static so it can run without an instance; returns the raw reply with status word, which
     * SignCardTask passes through getHexResultFromResponse.
     */
    public static byte[] sendSignMessageCommand(IsoDep isoDep, byte[] iv, byte[] secretData, byte[] hashCheckData) throws IOException {
        byte[] signCommandArray = StringUtils.concatByteArray(CommandConfig.signCommand, iv, secretData, hashCheckData);

        byte[] transceiveResponseData = isoDep.transceive(signCommandArray);
        LogUtils.d("signCommandArray: " + StringUtils.bytesToHexString(signCommandArray));
        LogUtils.d("transceiveResponseData: " + StringUtils.bytesToHexString(transceiveResponseData));

        return transceiveResponseData;
    }

    /**
     * With isFirstTime false, pinData must already be set (SignCardTask sets it just before), or
     * PBKDF2 receives null as its password.
     */
    public void openSession(IsoDep isoDep, boolean isFirstTime) throws Exception {
        sendOpenSessionCommand(isoDep);

        byte[] appPublicKeyBytes = StringUtils.decodeHexString(appPublicKey);
        byte[] appPrivateKeyData = StringUtils.decodeHexString(appPrivateKey);
        sendAppPublicKeyCommand(appPublicKeyBytes, isoDep);

        byte[] cardPublicKey = getCardPublicKeyCommand(isoDep);

        byte[] cardRandomBytes;
        if (isFirstTime)
            cardRandomBytes = getCardRandomCommand(isoDep);
        else
            cardRandomBytes = pinData;

        // protocol key
        byte[] protocolKey = PBKDF2.deriveKey(cardRandomBytes, AES256Utils.shaEncrypt(uuid), 50);

        // Shared secret from the app private key and the card public key, kept in uncompressed
        // form.
        byte[] secretKey = ECDHUtils.generateUnCompressedSecretKey(appPrivateKeyData, cardPublicKey);

        // Hashing secret||protocolKey ties the key to both the ECDH exchange and the PIN or
        // random, giving 32 bytes for AES-256.
        sessionKey = ECDHUtils.calculateSHA256(StringUtils.concatByteArray(secretKey, protocolKey));
    }

    public static void sendOpenSessionCommand(IsoDep isoDep) throws IOException {
        byte[] transceive = isoDep.transceive(CommandConfig.openSessionCommand);
        LogUtils.d("openSession: " + StringUtils.bytesToHexString(transceive));
    }

    // Strips the trailing two-byte status word from a card response
    public static byte[] getBytesResultFromResponse(byte[] response) {
        // A 34-byte reply gives a 32-byte result; a reply shorter than 2 bytes makes the length
        // negative and throws NegativeArraySizeException.
        byte[] result = new byte[response.length - 2];
        System.arraycopy(response, 0, result, 0, result.length);
        return result;
    }

    // Returns the payload as hex if the response ends with the success status word, else ""
    public static String getHexResultFromResponse(byte[] response) {
        String hexResponse = StringUtils.bytesToHexString(response);
        // Example: bytes AB CD 90 00 give "ABCD", and 6A 82 gives ""; a bare 90 00 also gives "",
        // so callers cannot tell it from failure.
        if (hexResponse.endsWith("9000")) {
            return hexResponse.substring(0, hexResponse.length() - 4);
        } else {
            return "";
        }
    }

    /**
     * Quits silently for a null or non-IsoDep tag; other exceptions are printed, not thrown, and
     * the finally block closes the connection on every path after IsoDep.get succeeds.
     */
    public void run() {
        if (tag == null)
            return;

        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep == null)
            return;

        try {
            isoDep.connect();
            protocol = new CardProtocol(isoDep);

            try {
                tag.getId();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                isoDep.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
