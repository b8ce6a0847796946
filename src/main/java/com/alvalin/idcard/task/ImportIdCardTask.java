/*
 * Restores a wallet onto an NFC card over IsoDep from a password and salt. run takes the same
 * select, erase, session and PIN steps as card creation, and the password also serves as the PIN.
 * It then sends 64 bytes derived from the password and salt by PBKDF2, and reads back the address,
 * public key and vid. No mnemonic is produced, so the IDCardData carries null words. A missing tag
 * or IsoDep, or any exception, reports null to the callback, and the connection is closed in
 * finally.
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
import com.alvalin.idcard.ecdh.PBKDF2;

import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.macs.HMac;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

/**
 * 恢复VeChain钱包
 */

public class ImportIdCardTask extends ReadCardTask {
    /**
     * Kept as a field so the build helpers send their commands over the connection that run
     * opened.
     */
    private IsoDep isoDep;
    private AlvaLinIDCardSDK.CreateCardCallback createCardCallback;


    public ImportIdCardTask(Tag tag) {
        super(tag);
    }

    public void run(byte[] salt, String password, final AlvaLinIDCardSDK.CreateCardCallback createCardCallback) {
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
                    openSession(isoDep, false);

                    // The card's reply is discarded. Success rests only on this call and the reads
                    // that follow not throwing.
                    this.buildImportWalletData(salt, password);
                    String address = sendGetAddressCommand(isoDep);
                    String publicKey = sendGetPublicKeyCommand(isoDep);
                    String vid = sendGetVidCommand(isoDep);

                    AlvaLinIDCardSDK.IDCardData idCardData = new AlvaLinIDCardSDK.IDCardData();
                    idCardData.setVid(vid);
                    idCardData.setAddress(address);
                    idCardData.setMnemonicWords(null);
                    idCardData.setPublicKey(publicKey);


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

    private byte[] buildImportWalletData(byte[] salt, String password) throws
            GeneralSecurityException, BaseException,
            IOException {
        byte[] userIv = ECDHUtils.generateRandomBytes(16);
        // entropy and chain code of the wallet to restore, derived from the password and salt
        byte[] importData = PBKDF2.deriveKey(new HMac(new SHA256Digest()),
                password.getBytes(StandardCharsets.UTF_8), salt, 2048, 64);

        // importData is 64 bytes, two 32-byte HMAC-SHA256 blocks at 2048 iterations. The same
        // password and salt always yield the same bytes, and a null salt throws inside deriveKey.
        byte[] secretData = AES256Utils.encrypt(sessionKey, userIv, importData);
        LogUtils.d("secretData: " + StringUtils.bytesToHexString(secretData));

        // A null check value stops the method with BaseException 2003, which run reports as a null
        // callback.
        byte[] checkData = AES256Utils.shaEncrypt(importData);
        if (checkData == null) {
            throw new BaseException(2003, "shaEncrypt error");
        }

        return this.sendImportWalletCommand(isoDep, userIv, secretData, checkData);
    }


    /**
     * Stores the PIN's shaEncrypt value in the inherited pinData field. It is encrypted under
     * sessionKey with a fresh 16-byte IV and sent with a check value computed from pinData.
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
