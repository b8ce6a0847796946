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
import java.security.GeneralSecurityException;

/**
 * 恢复VeChain钱包
 */

public class ImportIdCardTask extends ReadCardTask {
    private IsoDep isoDep;
    private AlvaLinIDCardSDK.CreateCardCallback createCardCallback;


    public ImportIdCardTask(Tag tag) {
        super(tag);
    }

    public void run(byte[] userDataHash, String password, final AlvaLinIDCardSDK.CreateCardCallback createCardCallback) {
        if (this.tag == null) {
            handleFailed();
        } else {
            this.isoDep = IsoDep.get(this.tag);
            if (this.isoDep == null) {
                handleFailed();
            } else {
                this.createCardCallback = createCardCallback;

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

                    this.buildImportWalletData();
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

    private byte[] buildImportWalletData() throws
            GeneralSecurityException, BaseException,
            IOException {
        byte[] userIv = ECDHUtils.generateRandomBytes(16);
        byte[] entropy = StringUtils.decodeHexString("B54A37B94F98F5D72D047DDE8275D89F5EA5834A7B799105A0366D59C00FD416");
        byte[] chainCode = StringUtils.decodeHexString("7CEFA5ABB08F9BC27D545890A7C83256F5651D0EC1FF1F58224BE52CA35EF9D7");
        byte[] importData = StringUtils.concatByteArray(entropy, chainCode);

        byte[] secretData = AES256Utils.encrypt(sessionKey, userIv, importData);
        LogUtils.d("secretData: " + StringUtils.bytesToHexString(secretData));

        byte[] checkData = AES256Utils.shaEncrypt(importData);
        if (checkData == null) {
            throw new BaseException(2003, "shaEncrypt error");
        }

        return this.sendImportWalletCommand(isoDep, userIv, secretData, checkData);
    }


    private void buildSetPinData(String pinCode) throws
            GeneralSecurityException, BaseException,
            IOException {
        byte[] userIv = ECDHUtils.generateRandomBytes(16);
        byte[] pinData = StringUtils.decodeHexString("FD2CAA04A90E8C000F0D3F186F39208B1B673E74CF3456F24546028605D52DBC");
        byte[] secretData = AES256Utils.encrypt(sessionKey, userIv, pinData);

        LogUtils.d("secretData: " + StringUtils.bytesToHexString(secretData));

        byte[] checkData = AES256Utils.shaEncrypt(pinData);
        if (checkData == null) {
            throw new BaseException(2003, "shaEncrypt error");
        }

        sendSetPinCommand(isoDep, userIv, secretData, checkData);
    }


}
