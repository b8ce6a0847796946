/*
 * Signs hex data on the card. It connects, selects, and opens a later-session channel keyed by the
 * SHA-256 of the password. It then encrypts the data with sessionKey under a random 16-byte IV,
 * sends it with its SHA-256 for checking, and hands the hex signature to the callback. A null tag,
 * a non-IsoDep tag, an exception, or an error status word each reports null instead.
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

import java.io.IOException;

public class SignCardTask extends ReadCardTask {
    private IsoDep isoDep;
    private AlvaLinIDCardSDK.SignCardCallback signCardCallback;

    public SignCardTask(Tag tag) {
        super(tag);
    }

    /**
     * The callback is stored first so handleFailed can reach it on the early returns below.
     */
    public void run(String rawData, String password, AlvaLinIDCardSDK.SignCardCallback signCardCallback) {
        this.signCardCallback = signCardCallback;
        if (tag == null) {
            handleFailed();
            return;
        }

        isoDep = IsoDep.get(tag);
        if (isoDep == null) {
            handleFailed();
            return;
        }

        try {
            isoDep.connect();
            sendSelectCommand(isoDep);

            // Must precede openSession(false), which uses this hash in place of a card random.
            pinData = AES256Utils.shaEncrypt(password);
            openSession(isoDep, false);

            // A fresh IV for each message, sent in clear ahead of the ciphertext so the card can
            // decrypt.
            byte[] iv = ECDHUtils.generateRandomBytes(16);
            byte[] plainData = StringUtils.decodeHexString(rawData);
            byte[] secretData = AES256Utils.encrypt(sessionKey, iv, plainData);
            LogUtils.d("secretData: " + StringUtils.bytesToHexString(secretData));
            byte[] hashCheckData = AES256Utils.shaEncrypt(plainData);
            if (hashCheckData != null) {
                byte[] transceiveResponseData = sendSignMessageCommand(isoDep, iv, secretData, hashCheckData);
                String signMessage = getHexResultFromResponse(transceiveResponseData);

                if (signCardCallback != null) {
                    // an error status word gives an empty result: the signing failed
                    signCardCallback.onResultReceived(signMessage.isEmpty() ? null : signMessage);
                }
            } else {
                throw new BaseException(2003, "shaEncrypt error");
            }

        } catch (Exception e) {
            e.printStackTrace();
            handleFailed();
        } finally {
            // isoDep is non-null here, since both null cases return before the try.
            try {
                isoDep.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleFailed() {
        if (signCardCallback != null) {
            signCardCallback.onResultReceived(null);
        }
    }
}
