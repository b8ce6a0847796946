/*
 * Writes a new wallet onto an NFC card over IsoDep and reports it through the callback. run
 * selects the card app, erases it, opens a session, sets the PIN and reopens the session. It then
 * sends 32 random bytes, encrypted under the inherited sessionKey, as wallet entropy. The card's
 * reply is decrypted, turned into mnemonic words and confirmed, and it goes into an IDCardData
 * with the address, public key and vid read back from the card. A missing tag or IsoDep, or any
 * exception, reports null instead, and once an IsoDep is obtained it is closed in finally.
 */
package com.alvalin.idcard.task;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.alvalin.common.network.engine.BaseException;
import com.alvalin.common.utils.AES256Utils;
import com.alvalin.common.utils.LogUtils;
import com.alvalin.common.utils.StringUtils;
import com.alvalin.idcard.AlvaLinIDCardSDK;
import com.alvalin.idcard.ecdh.ECDHUtils;

import org.web3j.crypto.MnemonicUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 创建VeChain钱包
 */

public class CreateIdCardTask extends ReadCardTask {
    /**
     * Kept as a field so the build helpers send their commands over the connection that run
     * opened.
     */
    private IsoDep isoDep;
    /**
     * Stored before any check so that handleFailed can report to it.
     */
    private AlvaLinIDCardSDK.CreateCardCallback createCardCallback;


    public CreateIdCardTask(Tag tag) {
        super(tag);
    }

    public void run(byte[] salt, String password, final AlvaLinIDCardSDK.CreateCardCallback createCardCallback) {
        byte[] bytes = null;
        this.createCardCallback = createCardCallback;
        if (this.tag == null) {
            handleFailed();
        } else {
            this.isoDep = IsoDep.get(this.tag);
            if (this.isoDep == null) {
                handleFailed();
            } else {
                try {
                    isoDep.connect();
                    // select app
                    sendSelectCommand(isoDep);
                    // erase wallet
                    sendEraseCommand(isoDep);
                    // init session
                    openSession(isoDep, true);
                    // set pin
                    this.buildSetPinData(password);
                    // The create-wallet exchange below is encrypted and decrypted with whatever
                    // sessionKey holds after this second openSession, so reordering these steps
                    // changes the key it uses.
                    openSession(isoDep, false);

                    // The reply must be at least 80 bytes: a 16-byte IV, 32 bytes of ciphertext
                    // and a 32-byte hash. A shorter reply throws and ends in a null callback.
                    bytes = this.buildCreateWalletData();
                    byte[] responseIv = new byte[16];
                    System.arraycopy(bytes, 0, responseIv,
                            0, 16);
                    byte[] encryptedResponseData = new byte[32];
                    System.arraycopy(bytes, 16,
                            encryptedResponseData, 0, 32);
                    final byte[] responseHash = new byte[32];
                    System.arraycopy(bytes, 48, responseHash, 0, 32);

                    // The hash is used only in this log line.
                    LogUtils.d("responseHashCheckData: " + StringUtils.bytesToHexString(responseHash));

                    byte[] decryptedResponseData = AES256Utils.decrypt(sessionKey, responseIv, encryptedResponseData);

                    // the card hands back the wallet's entropy; its words are the user's backup
                    final ArrayList<String> mnemonic = new ArrayList<String>(
                            Arrays.asList(MnemonicUtils.generateMnemonic(decryptedResponseData).split(" ")));
                    LogUtils.d("decryptedResponseData: " + this.getHexResultFromResponse(bytes));

                    sendConfirmCommand(isoDep);

                    String address = sendGetAddressCommand(isoDep);
                    String publicKey = sendGetPublicKeyCommand(isoDep);
                    String vid = sendGetVidCommand(isoDep);

                    AlvaLinIDCardSDK.IDCardData idCardData = new AlvaLinIDCardSDK.IDCardData();
                    idCardData.setVid(vid);
                    idCardData.setAddress(address);
                    idCardData.setMnemonicWords(mnemonic);
                    idCardData.setPublicKey(publicKey);


                    // With no callback set, the result is dropped.
                    if (createCardCallback != null) {
                        createCardCallback.onResultReceived(idCardData);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handleFailed();
                } finally {
                    try {
                        isoDep.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }

    private void handleFailed() {
        if (createCardCallback != null) {
            createCardCallback.onResultReceived(null);
        }
    }

    /**
     * Draws a fresh 16-byte IV and 32 bytes of entropy, encrypts the entropy under sessionKey, and
     * sends it with its shaEncrypt check value. Returns the card's raw reply for run to split.
     */
    private byte[] buildCreateWalletData() throws
            GeneralSecurityException, BaseException,
            IOException {
        byte[] userIv = ECDHUtils.generateRandomBytes(16);
        byte[] entropy = ECDHUtils.generateRandomBytes(32);

        byte[] secretData = AES256Utils.encrypt(sessionKey, userIv, entropy);
        LogUtils.d("secretData: " + StringUtils.bytesToHexString(secretData));

        byte[] checkData = AES256Utils.shaEncrypt(entropy);
        // A null check value stops the method with BaseException 2003 before anything is sent, and
        // run reports that as a null callback.
        if (checkData == null) {
            throw new BaseException(2003, "shaEncrypt error");
        }

        return this.sendCreateWalletCommand(isoDep, userIv, secretData, checkData);
    }


    /**
     * Stores the PIN's shaEncrypt value in the inherited pinData field. That value is sent
     * encrypted under sessionKey with a fresh IV, along with its own shaEncrypt check value.
     */
    private void buildSetPinData(String pinCode) throws
            GeneralSecurityException, BaseException,
            IOException {
        byte[] userIv = ECDHUtils.generateRandomBytes(16);
        pinData = AES256Utils.shaEncrypt(pinCode);
        byte[] secretData = AES256Utils.encrypt(sessionKey, userIv, pinData);

        LogUtils.d("secretData: " + StringUtils.bytesToHexString(secretData));

        byte[] checkData = AES256Utils.shaEncrypt(pinData);
        if (checkData == null) {
            throw new BaseException(2003, "shaEncrypt error");
        }

        sendSetPinCommand(isoDep, userIv, secretData, checkData);
    }


}
