/*
 * Implements PBKDF2 with an HMAC as the pseudorandom function, HMAC-SHA256 by default. Each output
 * block runs the HMAC chain for its block index and XORs every link into an accumulator. All of
 * this happens inside one scratch buffer, which is zeroed before the key is returned.
 */
package com.alvalin.idcard.ecdh;

import java.security.InvalidKeyException;
import java.util.Arrays;

import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.params.KeyParameter;

public final class PBKDF2 {

    public static byte[] deriveKey(final byte[] password, final byte[] salt,
                                   final int iterations) throws InvalidKeyException {
        final HMac prf = new HMac(new SHA256Digest());

        // The key length equals the MAC size, which is 32 bytes for SHA-256.
        return deriveKey(prf, password, salt, iterations, prf.getMacSize());
    }

    public static byte[] deriveKey(final HMac prf, final byte[] password,
                                   final byte[] salt, final int iterations, final int keySizeBytes)
            throws InvalidKeyException {
        if (keySizeBytes > (Math.pow(2, 32) - 1) * prf.getMacSize()) {
            throw new InvalidKeyException("Derived key to long");
        }

        final byte[] derivedKey = new byte[keySizeBytes];
        int hLen = prf.getMacSize();
        // The block count rounds up: 64 bytes with hLen 32 gives 2 blocks, and 40 bytes also gives
        // 2, with the second cut to 8 bytes.
        int l = (keySizeBytes + hLen - 1) / hLen;
        int bufferLen = prf.getMacSize() << 1;
        int intBufOffset = bufferLen + prf.getMacSize();
        // The buffer holds two hLen slots that swap roles as chain source and destination, then
        // the hLen accumulator at bufferLen, then 4 bytes of block index. That is 100 bytes for
        // SHA-256.
        final byte[] buffer = new byte[intBufOffset + 4];

        final KeyParameter hmacKey = new KeyParameter(password);
        prf.init(hmacKey);
        for (int i = 1, rOff = 0; i <= l; ++i, rOff += hLen) {
            storeInt32BE(i, buffer, intBufOffset);
            prf.update(salt, 0, salt.length);
            // reset discards the salt fed just before, so each block's first link is the HMAC of
            // the salt followed by the big-endian index.
            prf.reset();
            prf.update(salt, 0, salt.length);
            prf.update(buffer, intBufOffset, 4);
            prf.doFinal(buffer, bufferLen);
            System.arraycopy(buffer, bufferLen, buffer, 0, hLen);
            // With iterations of 1 or less this loop is skipped, and the block is the first link
            // alone.
            for (int j = 1, sIdx = 0, dIdx = hLen; j < iterations; ++j) {
                prf.init(hmacKey);
                prf.update(buffer, sIdx, hLen);
                prf.doFinal(buffer, dIdx);
                // Xor the hash block it into the cumulative value
                for (int k = bufferLen, bufIdx = dIdx; k < intBufOffset; ++k, ++bufIdx) {
                    buffer[k] ^= buffer[bufIdx];
                }
                // Swap the source and destination blocks for the next round
                int tmp = sIdx;
                sIdx = dIdx;
                dIdx = tmp;
            }
            System.arraycopy(buffer, bufferLen, derivedKey, rOff, Math.min(keySizeBytes - rOff, hLen));
        }
        Arrays.fill(buffer, (byte) 0);

        // Return the derived key
        return derivedKey;
    }

    /**
     * Writes the value big-endian, so 1 becomes 00 00 00 01.
     */
    public static void storeInt32BE(int value, byte[] bytes, final int offSet) {
        bytes[offSet + 3] = (byte) (value);
        bytes[offSet + 2] = (byte) (value >>> 8);
        bytes[offSet + 1] = (byte) (value >>> 16);
        bytes[offSet] = (byte) (value >>> 24);
    }


}
