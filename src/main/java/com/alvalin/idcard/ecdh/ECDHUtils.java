/*
 * Wraps secp256k1 elliptic-curve operations from the SpongyCastle provider registered under the
 * name "SC". generateKeyPair makes keys, which are exported as a raw private scalar and a 65-byte
 * uncompressed public point. The build methods turn such raw bytes back into JCA keys, and
 * generateSecretKey feeds those keys into an ECDH agreement. Every method here that asks for "SC"
 * runs after this class's static initializer has registered the provider. The other helpers
 * convert point encodings, derive a public point from a private scalar, and supply random bytes
 * and SHA-256 digests.
 */
package com.alvalin.idcard.ecdh;

import com.alvalin.common.utils.StringUtils;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;

import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.interfaces.ECPrivateKey;
import org.spongycastle.jce.interfaces.ECPublicKey;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.spec.ECNamedCurveParameterSpec;
import org.spongycastle.jce.spec.ECPrivateKeySpec;
import org.spongycastle.jce.spec.ECPublicKeySpec;
import org.spongycastle.math.ec.ECPoint;

public class ECDHUtils {
    public static final String ALGORITHM = "ECDH";
    public static final String PROVIDER_SC = "SC";
    public static final String ECNAME = "secp256k1";

    static {
        // the "SC" provider the key agreement and key factories ask for by name
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 生成密钥对
     */
    public static KeyPair generateKeyPair() throws NoSuchProviderException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException {
        KeyPairGenerator g = KeyPairGenerator
                .getInstance(ALGORITHM, PROVIDER_SC);
        g.initialize(new ECGenParameterSpec(ECNAME));
        return g.generateKeyPair();
    }

    /**
     * 返回私钥的原始Key secp256k1
     */
    public static byte[] generatePrivateKeyByKeyPair(KeyPair keyPair) {
        // A null pair gives null. The cast below expects a SpongyCastle key, as generateKeyPair
        // produces.
        if (null == keyPair) {
            return null;
        }
        ECPrivateKey pk = (ECPrivateKey) keyPair.getPrivate();
        // toByteArray is signed, so the length varies: 33 bytes with a leading zero when the top
        // bit is set, or fewer than 32 when the scalar has leading zero bytes. buildPrivateKey
        // reads the bytes as unsigned, so it accepts either form.
        return pk.getD().toByteArray();
    }

    /**
     * 返回公钥的原始Key secp256k1
     */
    public static byte[] generatePublicKeyByKeyPair(KeyPair keyPair) {
        if (null == keyPair) {
            return null;
        }
        ECPublicKey pk = (ECPublicKey) keyPair.getPublic();
        // false selects the uncompressed encoding: 0x04, then the 32-byte X and the 32-byte Y, 65
        // bytes in all.
        return pk.getQ().getEncoded(false);
    }

    /**
     * 生成秘钥
     *
     * @param dataPrv 己方私钥 secp256k1
     * @param dataPub 对方公钥 secp256k1
     */
    public static byte[] generateSecretKey(byte[] dataPrv, byte[] dataPub) throws Exception {
        // The single doPhase with lastPhase true completes a two-party agreement, and the secret
        // is the X coordinate of the shared point.
        KeyAgreement ka = KeyAgreement.getInstance(ALGORITHM, PROVIDER_SC);
        PrivateKey prk = buildPrivateKey(dataPrv);
        PublicKey puk = buildPublicKeyByCompressData(dataPub);
        ka.init(prk);
        ka.doPhase(puk, true);
        return ka.generateSecret();
    }

    /**
     * 生成未压缩的秘钥：特征值4开始
     *
     * @param dataPrv 己方私钥 secp256k1
     * @param dataPub 对方公钥 secp256k1
     */
    public static byte[] generateUnCompressedSecretKey(byte[] dataPrv, byte[] dataPub) throws Exception {
        // Prefixing X with 0x02, the compressed tag for an even Y, lets it decode to a full point.
        // The result is 0x04, X, Y, with Y the even root for that X.
        byte[] secretKey = generateSecretKey(dataPrv, dataPub);
        return getUncompressedKey(StringUtils.concatByteArray(new byte[]{02}, secretKey));
    }

    /**
     * 根据私钥数据，构建PrivateKey
     */
    public static PrivateKey buildPrivateKey(byte[] data) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM, PROVIDER_SC);
        ECNamedCurveParameterSpec ecNamedCurveParameterSpec = ECNamedCurveTable.getParameterSpec(ECNAME);
        // Signum 1 treats the bytes as an unsigned magnitude, so a leading 0x00 leaves the scalar
        // unchanged.
        return keyFactory.generatePrivate(new ECPrivateKeySpec(new BigInteger(1, data), ecNamedCurveParameterSpec));
    }

    private static PrivateKey buildPrivateKeyFromPkcs8(byte[] data) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException {
        KeyFactory keyFactory = KeyFactory.getInstance("ECDH", "SC");
        return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(data));
    }

    /**
     * 根据公钥压缩数据，构建公钥
     */
    public static PublicKey buildPublicKeyByCompressData(byte[] data) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM, PROVIDER_SC);
        ECNamedCurveParameterSpec ecNamedCurveParameterSpec = ECNamedCurveTable.getParameterSpec(ECNAME);
        // decodePoint picks the format from the first byte: 0x02 or 0x03 means compressed with a
        // 32-byte X, 0x04 means uncompressed. Bytes that are not a point on the curve throw.
        ECPoint pukDecode = ecNamedCurveParameterSpec.getCurve().decodePoint(data);
        return keyFactory.generatePublic(new ECPublicKeySpec(pukDecode, ecNamedCurveParameterSpec));
    }

    private static PublicKey buildPublicKeyFromX509(byte[] data) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("ECDH");
        return keyFactory.generatePublic(new X509EncodedKeySpec(data));
    }

    /**
     * 获取未压缩的公钥
     */
    public static byte[] getUncompressedKey(byte[] data) {
        ECNamedCurveParameterSpec ecNamedCurveParameterSpec = ECNamedCurveTable.getParameterSpec(ECNAME);
        // Either input format yields the same 65-byte output, because each coordinate is encoded
        // at the 32-byte field size with its leading zeros kept.
        org.spongycastle.math.ec.ECPoint ecPoint = ecNamedCurveParameterSpec.getCurve().decodePoint(data);
        byte[] encodeKeyX = ecPoint.getXCoord().getEncoded();
        byte[] encodeKeyY = ecPoint.getYCoord().getEncoded();
        return StringUtils.concatByteArray(new byte[]{04}, encodeKeyX, encodeKeyY);
    }

    /**
     * 根据私钥获取公钥 secp256k1
     */
    public static byte[] generatePublicKeyByPrivateKey(byte[] privateKeyArray, boolean type) {
        ECNamedCurveParameterSpec ecNamedCurveParameterSpec = ECNamedCurveTable.getParameterSpec(ECNAME);
        // The public point is the generator times the unsigned scalar. type true gives the 33-byte
        // compressed form, and false gives the 65-byte uncompressed form.
        return ecNamedCurveParameterSpec.getG().multiply(new BigInteger(1, privateKeyArray)).getEncoded(type);
    }

    /**
     * 随机生成数据
     */
    public static byte[] generateRandomBytes(int length) {
        byte[] data = new byte[length];
        // A new SecureRandom is made on each call. Length 0 returns an empty array, and a negative
        // length throws NegativeArraySizeException.
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(data);
        return data;
    }

    public static byte[] calculateSHA256(byte[] data) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return digest.digest(data);
    }

    public static void main(String[] args) {
        Security.insertProviderAt(new org.spongycastle.jce.provider.BouncyCastleProvider(), 1);
        Security.addProvider(new org.spongycastle.jce.provider.BouncyCastleProvider());
    }
}
