// Stand-in for a wallet ID card on ISO-DEP (NFC-A): an application selected by AID, sessions keyed by ECDH on secp256k1 with the app's public key and a protocol key from the card's random (or, once set, its PIN), a PIN, a wallet created from entropy or imported, its address and public key, the card's identity key, and signing of 32-byte hashes.
package chips;

import android.nfc.NdefMessage;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.digests.KeccakDigest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.digests.SHA512Digest;
import org.spongycastle.crypto.ec.CustomNamedCurves;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.signers.ECDSASigner;
import org.spongycastle.crypto.signers.HMacDSAKCalculator;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.BigIntegers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class IdCard extends StandInChip {
    private static final byte[] AID = {(byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x02, 0x00};
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final byte[] WRONG_LENGTH = {0x67, 0x00};
    private static final byte[] SECURITY = {0x69, (byte) 0x82};
    private static final byte[] NOT_ALLOWED = {0x69, (byte) 0x85};
    private static final byte[] WRONG_DATA = {0x6A, (byte) 0x80};
    private static final X9ECParameters CURVE = CustomNamedCurves.getByName("secp256k1");
    private static final ECDomainParameters DOMAIN =
            new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    private final SecureRandom random = new SecureRandom();
    private final byte[] uid;
    private final BigInteger identityKey;
    private boolean selected;
    private BigInteger sessionKey;
    private ECPoint appKey;
    private byte[] sessionRandom;
    private byte[] pin;
    private BigInteger walletKey;
    private BigInteger pendingKey;

    public IdCard(byte[] uid) {
        super(uid, new int[]{TagTechnology.NFC_A, TagTechnology.ISO_DEP}, extras());
        this.uid = uid.clone();
        this.identityKey = newKey();
    }

    private static Bundle[] extras() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x20);
        nfcA.putByteArray("atqa", new byte[]{0x04, 0x00});
        Bundle isoDep = new Bundle();
        isoDep.putByteArray("histbytes", new byte[]{(byte) 0x80});
        return new Bundle[]{nfcA, isoDep};
    }

    /** The card's identity public key (65 bytes, uncompressed); the app's vid is its SHA-256. */
    public byte[] identityPublicKey() {
        return CURVE.getG().multiply(identityKey).getEncoded(false);
    }

    @Override
    synchronized byte[] command(byte[] apdu) {
        if (apdu.length < 5) {
            return WRONG_LENGTH.clone();
        }
        int cla = apdu[0] & 0xff;
        int ins = apdu[1] & 0xff;
        int lc = apdu[4] & 0xff;
        if (cla == 0x00 && ins == 0xA4) {
            selected = apdu.length == 5 + lc && Arrays.equals(Arrays.copyOfRange(apdu, 5, 5 + lc), AID);
            return selected ? OK.clone() : new byte[]{0x6A, (byte) 0x82};
        }
        if (cla != 0xA0) {
            return new byte[]{0x6E, 0x00};
        }
        if (!selected) {
            return NOT_ALLOWED.clone();
        }
        try {
            switch (ins) {
                case 0x9D: // erase
                    pin = null;
                    walletKey = null;
                    pendingKey = null;
                    return OK.clone();
                case 0x95: // open a session with a new key pair
                    sessionKey = newKey();
                    appKey = null;
                    sessionRandom = null;
                    return OK.clone();
                case 0x98:
                    if (sessionKey == null || apdu.length != 5 + 65) {
                        return sessionKey == null ? NOT_ALLOWED.clone() : WRONG_LENGTH.clone();
                    }
                    appKey = CURVE.getCurve().decodePoint(Arrays.copyOfRange(apdu, 5, apdu.length));
                    return OK.clone();
                case 0x9F:
                    return sessionKey == null ? NOT_ALLOWED.clone()
                            : ok(CURVE.getG().multiply(sessionKey).getEncoded(false));
                case 0x17:
                    if (sessionKey == null) {
                        return NOT_ALLOWED.clone();
                    }
                    sessionRandom = new byte[32];
                    random.nextBytes(sessionRandom);
                    return ok(sessionRandom);
                case 0x9A: { // set the PIN of an erased card
                    byte[] newPin = secret(apdu, 32);
                    if (newPin == null || pin != null) {
                        return newPin == null ? SECURITY.clone() : NOT_ALLOWED.clone();
                    }
                    pin = newPin;
                    return OK.clone();
                }
                case 0x9B: { // create: the wallet waits for confirmation
                    byte[] entropy = pinSession() ? secret(apdu, 32) : null;
                    if (entropy == null) {
                        return SECURITY.clone();
                    }
                    byte[] node = hmacSha512("Bitcoin seed".getBytes(StandardCharsets.US_ASCII), entropy);
                    pendingKey = validKey(Arrays.copyOf(node, 32));
                    if (pendingKey == null) {
                        return WRONG_DATA.clone();
                    }
                    byte[] iv = new byte[16];
                    random.nextBytes(iv);
                    return ok(concat(iv, aes(Cipher.ENCRYPT_MODE, iv, entropy), sha256(entropy)));
                }
                case 0x9C:
                    if (pendingKey == null) {
                        return NOT_ALLOWED.clone();
                    }
                    walletKey = pendingKey;
                    pendingKey = null;
                    return OK.clone();
                case 0x9E: { // import: the key (first half) and chain code of a wallet
                    byte[] node = pinSession() ? secret(apdu, 64) : null;
                    if (node == null) {
                        return SECURITY.clone();
                    }
                    BigInteger key = validKey(Arrays.copyOf(node, 32));
                    if (key == null) {
                        return WRONG_DATA.clone();
                    }
                    walletKey = key;
                    return OK.clone();
                }
                case 0x86: { // address: last 20 bytes of Keccak-256 of the public key
                    if (walletKey == null) {
                        return NOT_ALLOWED.clone();
                    }
                    byte[] pub = CURVE.getG().multiply(walletKey).getEncoded(false);
                    KeccakDigest keccak = new KeccakDigest(256);
                    keccak.update(pub, 1, 64);
                    byte[] hash = new byte[32];
                    keccak.doFinal(hash, 0);
                    return ok(Arrays.copyOfRange(hash, 12, 32));
                }
                case 0x87:
                    if (apdu[3] == 0x00) {
                        return ok(identityPublicKey());
                    }
                    return walletKey == null ? NOT_ALLOWED.clone()
                            : ok(CURVE.getG().multiply(walletKey).getEncoded(false));
                case 0x85: { // sign: r ‖ s, 32 bytes each
                    byte[] hash = walletKey != null && pinSession() ? secret(apdu, 32) : null;
                    if (hash == null) {
                        return SECURITY.clone();
                    }
                    ECDSASigner signer = new ECDSASigner(new HMacDSAKCalculator(new SHA256Digest()));
                    signer.init(true, new ECPrivateKeyParameters(walletKey, DOMAIN));
                    BigInteger[] rs = signer.generateSignature(hash);
                    return ok(concat(BigIntegers.asUnsignedByteArray(32, rs[0]),
                            BigIntegers.asUnsignedByteArray(32, rs[1])));
                }
                default:
                    return new byte[]{0x6D, 0x00};
            }
        } catch (Exception e) {
            return new byte[]{0x6F, 0x00};
        }
    }

    /** A session after the PIN is set, keyed by the PIN instead of a random. */
    private boolean pinSession() {
        return pin != null && sessionRandom == null;
    }

    /**
     * The secret of an iv16 ‖ AES(session key, iv, secret) ‖ SHA-256(secret) command; null when it
     * does not decrypt to its hash (a wrong PIN or key) or there is no session.
     */
    private byte[] secret(byte[] apdu, int length) throws Exception {
        int lc = apdu[4] & 0xff;
        if (lc != 16 + length + 32 || apdu.length != 5 + lc) {
            return null;
        }
        byte[] plain = aes(Cipher.DECRYPT_MODE, Arrays.copyOfRange(apdu, 5, 21),
                Arrays.copyOfRange(apdu, 21, 21 + length));
        if (plain == null || !Arrays.equals(sha256(plain), Arrays.copyOfRange(apdu, 21 + length, apdu.length))) {
            return null;
        }
        return plain;
    }

    /** AES-256-CBC under SHA-256(S ‖ protocol key), S the ECDH point with an even Y; null without a session. */
    private byte[] aes(int mode, byte[] iv, byte[] data) throws Exception {
        byte[] seed = sessionRandom != null ? sessionRandom : pin;
        if (sessionKey == null || appKey == null || seed == null) {
            return null;
        }
        byte[] x = appKey.multiply(sessionKey).normalize().getAffineXCoord().getEncoded();
        byte[] shared = CURVE.getCurve().decodePoint(concat(new byte[]{2}, x)).getEncoded(false);
        PKCS5S2ParametersGenerator pbkdf2 = new PKCS5S2ParametersGenerator(new SHA256Digest());
        pbkdf2.init(seed, sha256(uid), 50);
        byte[] protocolKey = ((KeyParameter) pbkdf2.generateDerivedParameters(256)).getKey();
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(sha256(concat(shared, protocolKey)), "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private BigInteger newKey() {
        BigInteger key;
        do {
            key = new BigInteger(256, random);
        } while (validKey(BigIntegers.asUnsignedByteArray(32, key)) == null);
        return key;
    }

    private static BigInteger validKey(byte[] bytes) {
        BigInteger key = new BigInteger(1, bytes);
        return key.signum() > 0 && key.compareTo(CURVE.getN()) < 0 ? key : null;
    }

    private static byte[] hmacSha512(byte[] key, byte[] data) {
        HMac mac = new HMac(new SHA512Digest());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[64];
        mac.doFinal(out, 0);
        return out;
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] p : parts) {
            length += p.length;
        }
        byte[] out = new byte[length];
        int offset = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, offset, p.length);
            offset += p.length;
        }
        return out;
    }

    private static byte[] ok(byte[] data) {
        return concat(data, OK);
    }

    @Override
    NdefMessage ndef() {
        return null;
    }

    @Override
    synchronized void onDeselect() {
        selected = false;
        sessionKey = null;
        appKey = null;
        sessionRandom = null;
    }
}
