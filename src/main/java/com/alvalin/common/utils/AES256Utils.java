/*
 * Static helpers. The digest methods catch every failure and return null, while encrypt and
 * decrypt pass GeneralSecurityException on to the caller.
 */
package com.alvalin.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SHA-256 digests, and AES-256 in CBC mode without padding (callers pass whole 16-byte blocks).
 */
public class AES256Utils {
    /**
     * With NoPadding, doFinal throws when data is not a whole number of 16-byte blocks. For
     * example, 20 bytes fails and 32 bytes works.
     */
    private static final String TRANSFORMATION = "AES/CBC/NoPadding";

    private AES256Utils() {
    }

    /**
     * SHA-256 of the UTF-8 bytes of data: 32 bytes, or null when it can't be computed.
     */
    public static byte[] shaEncrypt(String data) {
        if (data == null) {
            return null;
        }
        // UTF-8 is fixed, so the digest does not depend on the platform charset.
        return shaEncrypt(data.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] shaEncrypt(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] encrypt(byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        return crypt(Cipher.ENCRYPT_MODE, key, iv, data);
    }

    public static byte[] decrypt(byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        return crypt(Cipher.DECRYPT_MODE, key, iv, data);
    }

    private static byte[] crypt(int mode, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        // A new Cipher is made for each call, because Cipher objects hold state and are not
        // thread-safe.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // A 32-byte key gives AES-256. A key that is not 16, 24 or 32 bytes, or an iv that is not
        // 16 bytes, makes init throw.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
