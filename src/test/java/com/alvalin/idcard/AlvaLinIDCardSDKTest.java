/*
 * Exercises the ID card SDK's register, create, import and sign calls on Robolectric. A local
 * server is started once for the class, and its address is passed to the SDK through the
 * alvalin_sdk_host system property. The two shadows from the NFC SDK test make the real IsoDep
 * code talk to the IdCard object. The SDK callbacks are read right after each call returns, so
 * these tests expect create, import and sign to call back before returning. Each test uses a card
 * with its own uid.
 */
package com.alvalin.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import com.alvalin.common.register.BaasRegister;
import com.alvalin.common.utils.AES256Utils;
import com.alvalin.common.utils.StringUtils;
import com.alvalin.prosdk.nfctools.AlvaLinNFCSDKTest;
import com.lanlaria.ecotrac.R;
import com.lanlaria.ecotrac.alvalin.MySignAction;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.ec.CustomNamedCurves;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.signers.ECDSASigner;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import chips.IdCard;
import chips.NtagChip;
import server.AlvalinServer;

/**
 * The ID card SDK's jobs through AlvaLinIDCardSDK, against server.AlvalinServer and stand-in cards
 * that the real IsoDep class talks to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AlvaLinNFCSDKTest.RealTagTechnology.class, AlvaLinNFCSDKTest.RealIsoDep.class})
public class AlvaLinIDCardSDKTest {
    // Every create and import uses this same salt; c3 depends on that to get equal wallets from
    // different cards.
    private static final byte[] SALT = StringUtils.decodeHexString("5A17C0DE");
    private static AlvalinServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started with port 0, and the port it actually uses is read back by port()
        // when the host property is built.
        server = AlvalinServer.start(0);
        System.setProperty("alvalin_sdk_host", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the property keeps this server's address from leaking into test classes that
        // run later in the same process.
        System.clearProperty("alvalin_sdk_host");
    }

    // Returns null both when the SDK calls back with null and when it never calls back at all.
    private static AlvaLinIDCardSDK.IDCardData create(IdCard card, String password) {
        AtomicReference<AlvaLinIDCardSDK.IDCardData> result = new AtomicReference<>();
        AlvaLinIDCardSDK.createIdCard(card.tag(), SALT, password, result::set);
        return result.get();
    }

    @Test
    public void c1RegisterGetsAToken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The server accepts requests signed with the string resource this app signs with, under
        // the name ecotrac-app.
        server.records().addSigner("ecotrac-app", app.getString(R.string.alvalin_sign_secret));
        // The token held before registration is recorded so the loop waits for a new one, not one
        // left over from an earlier registration in the same process.
        String before = BaasRegister.get().getToken();
        AlvaLinIDCardSDK.registerSDK(app, "YOUR_ALVALIN_VERIFY_ID", "YOUR_ALVALIN_APP_ID", new MySignAction());
        long end = System.currentTimeMillis() + 20000;
        // Loops for up to 20 s, idling the main looper so posted callbacks run and sleeping 10 ms
        // so background work can progress.
        while (BaasRegister.get().getToken() == null || BaasRegister.get().getToken().equals(before)) {
            assertTrue("no token in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void c2CreateGivesVidAddressAndPublicKey() throws Exception {
        IdCard card = new IdCard(new byte[]{4, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
        AlvaLinIDCardSDK.IDCardData data = create(card, "123456");
        assertNotNull(data);
        // The vid is derived, not random: it is the hex form of AES256Utils.shaEncrypt applied to
        // the card's identity public key.
        assertEquals(StringUtils.bytesToHexString(AES256Utils.shaEncrypt(card.identityPublicKey())), data.getVid());
        // Lengths are in hex characters: 40 is a 20-byte address and 130 is a 65-byte public key,
        // which c4 decodes as a curve point.
        assertEquals(40, data.getAddress().length());
        assertEquals(130, data.getPublicKey().length());
        // the 32 bytes of entropy the card keeps, as 24 backup words
        assertEquals(24, data.getMnemonicWords().size());
    }

    @Test
    public void c3ImportRestoresTheWalletOfPasswordAndSalt() {
        AtomicReference<AlvaLinIDCardSDK.IDCardData> first = new AtomicReference<>();
        AtomicReference<AlvaLinIDCardSDK.IDCardData> second = new AtomicReference<>();
        IdCard card = new IdCard(new byte[]{4, 1, 1, 1, 1, 1, 1});
        AlvaLinIDCardSDK.importIdCard(card.tag(), SALT, "123456", first::set);
        // A second card with a different uid, but the same salt and password, must give the same
        // address. This shows the wallet comes from password and salt, while the vid still differs
        // per card.
        AlvaLinIDCardSDK.importIdCard(new IdCard(new byte[]{4, 2, 2, 2, 2, 2, 2}).tag(), SALT, "123456", second::set);
        assertEquals(first.get().getAddress(), second.get().getAddress());
        assertEquals(130, first.get().getPublicKey().length());
        assertNotEquals(first.get().getVid(), second.get().getVid());

        // the password became the card's PIN
        AtomicReference<String> signature = new AtomicReference<>();
        String hash = StringUtils.bytesToHexString(AES256Utils.shaEncrypt("transfer 10 VET"));
        AlvaLinIDCardSDK.signIdCard(card.tag(), hash, "123456", signature::set);
        // 128 hex characters are 64 bytes, the r and s halves that c4 checks.
        assertEquals(128, signature.get().length());
    }

    @Test
    public void c4SignsTheHashWithTheCardsKey() {
        IdCard card = new IdCard(new byte[]{4, 0x77, 0x66, 0x55, 0x44, 0x33, 0x22});
        AlvaLinIDCardSDK.IDCardData data = create(card, "123456");
        byte[] hash = AES256Utils.shaEncrypt("transfer 10 VET");
        AtomicReference<String> signature = new AtomicReference<>();
        AlvaLinIDCardSDK.signIdCard(card.tag(), StringUtils.bytesToHexString(hash), "123456", signature::set);

        // r is the first 32 bytes and s the last 32. BigInteger(1, ...) reads each as unsigned, so
        // a leading byte of 0x80 or more does not turn negative.
        byte[] rs = StringUtils.decodeHexString(signature.get());
        assertEquals(64, rs.length);
        // The public key from create is decoded on secp256k1, and the signature must verify over
        // the raw hash bytes that were sent as hex.
        X9ECParameters curve = CustomNamedCurves.getByName("secp256k1");
        ECDSASigner verifier = new ECDSASigner();
        verifier.init(false, new ECPublicKeyParameters(
                curve.getCurve().decodePoint(StringUtils.decodeHexString(data.getPublicKey())),
                new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH())));
        assertTrue(verifier.verifySignature(hash, new BigInteger(1, Arrays.copyOf(rs, 32)),
                new BigInteger(1, Arrays.copyOfRange(rs, 32, 64))));

        // another password opens no session the card accepts: the signing fails
        AlvaLinIDCardSDK.signIdCard(card.tag(), StringUtils.bytesToHexString(hash), "654321", signature::set);
        // signature still holds the earlier valid value, so this assertion also proves the
        // callback ran and passed null.
        assertNull(signature.get());
    }

    @Test
    public void c4EachSigningSendsItsOwnIv() {
        IdCard card = new IdCard(new byte[]{4, 0x12, 0x34, 0x56, 0x78, 0x12, 0x34});
        create(card, "123456");
        List<byte[]> sent = new ArrayList<>();
        // The proxy records the 16 bytes after the 5-byte header of each command whose second byte
        // is 0x85, then passes every call on to the card object.
        INfcTag spy = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("transceive") && ((byte[]) args[1])[1] == (byte) 0x85) {
                        sent.add(Arrays.copyOfRange((byte[]) args[1], 5, 21));
                    }
                    return method.invoke(card, args);
                });
        Tag real = card.tag();
        // Built from the real tag's id and tech extras, so IsoDep opens this tag while every
        // exchange goes through the proxy.
        Tag tag = new Tag(real.getId(), new int[]{TagTechnology.NFC_A, TagTechnology.ISO_DEP},
                new Bundle[]{real.getTechExtras(TagTechnology.NFC_A), real.getTechExtras(TagTechnology.ISO_DEP)},
                1, 0, spy);
        String hash = StringUtils.bytesToHexString(AES256Utils.shaEncrypt("transfer 10 VET"));
        AlvaLinIDCardSDK.signIdCard(tag, hash, "123456", signature -> assertNotNull(signature));
        AlvaLinIDCardSDK.signIdCard(tag, hash, "123456", signature -> assertNotNull(signature));
        // Exactly one matching command per signing, and the two recorded 16-byte blocks must
        // differ.
        assertEquals(2, sent.size());
        assertFalse(Arrays.equals(sent.get(0), sent.get(1)));
    }

    @Test
    public void noIsoDepOrNoTagIsReportedAsAFailure() {
        List<Object> results = new ArrayList<>();
        // The first tag has no IsoDep technology, and the second is null. Each of the three calls
        // runs for both tags.
        for (Tag tag : new Tag[]{NtagChip.plain(new byte[]{4, 5, 5, 5, 5, 5, 5}, "https://example.com").tag(), null}) {
            AlvaLinIDCardSDK.createIdCard(tag, SALT, "123456", results::add);
            AlvaLinIDCardSDK.importIdCard(tag, SALT, "123456", results::add);
            AlvaLinIDCardSDK.signIdCard(tag, "00", "123456", results::add);
        }
        // Six nulls prove each callback ran exactly once and always reported null.
        assertEquals(Arrays.asList(null, null, null, null, null, null), results);
    }

    @Test
    public void emptyPasswordIsRefused() {
        try {
            // The empty password is rejected by a thrown IllegalArgumentException before any
            // callback, so the callback fails the test if it runs.
            AlvaLinIDCardSDK.createIdCard(new IdCard(new byte[]{4, 3, 3, 3, 3, 3, 3}).tag(), SALT, "", result -> fail());
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("password can't be null", e.getMessage());
        }
    }
}
