package com.alvalin.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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

import java.math.BigInteger;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import chips.IdCard;
import server.AlvalinServer;

/**
 * The ID card SDK's jobs through AlvaLinIDCardSDK, against server.AlvalinServer and stand-in cards
 * that the real IsoDep class talks to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AlvaLinNFCSDKTest.RealTagTechnology.class, AlvaLinNFCSDKTest.RealIsoDep.class})
public class AlvaLinIDCardSDKTest {
    private static final byte[] SALT = StringUtils.decodeHexString("5A17C0DE");
    private static AlvalinServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AlvalinServer.start(0);
        System.setProperty("alvalin_sdk_host", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("alvalin_sdk_host");
    }

    private static AlvaLinIDCardSDK.IDCardData create(IdCard card, String password) {
        AtomicReference<AlvaLinIDCardSDK.IDCardData> result = new AtomicReference<>();
        AlvaLinIDCardSDK.createIdCard(card.tag(), SALT, password, result::set);
        return result.get();
    }

    @Test
    public void c1RegisterGetsAToken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server.records().addSigner("ecotrac-app", app.getString(R.string.alvalin_sign_secret));
        String before = BaasRegister.get().getToken();
        AlvaLinIDCardSDK.registerSDK(app, "YOUR_ALVALIN_VERIFY_ID", "YOUR_ALVALIN_APP_ID", new MySignAction());
        long end = System.currentTimeMillis() + 20000;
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
        assertEquals(StringUtils.bytesToHexString(AES256Utils.shaEncrypt(card.identityPublicKey())), data.getVid());
        assertEquals(40, data.getAddress().length());
        assertEquals(130, data.getPublicKey().length());
    }

    @Test
    public void c3ImportRestoresTheWalletOfPasswordAndSalt() {
        AtomicReference<AlvaLinIDCardSDK.IDCardData> first = new AtomicReference<>();
        AtomicReference<AlvaLinIDCardSDK.IDCardData> second = new AtomicReference<>();
        AlvaLinIDCardSDK.importIdCard(new IdCard(new byte[]{4, 1, 1, 1, 1, 1, 1}).tag(), SALT, "123456", first::set);
        AlvaLinIDCardSDK.importIdCard(new IdCard(new byte[]{4, 2, 2, 2, 2, 2, 2}).tag(), SALT, "123456", second::set);
        assertEquals(first.get().getAddress(), second.get().getAddress());
        assertEquals(130, first.get().getPublicKey().length());
        assertNotEquals(first.get().getVid(), second.get().getVid());
    }

    @Test
    public void c4SignsTheHashWithTheCardsKey() {
        IdCard card = new IdCard(new byte[]{4, 0x77, 0x66, 0x55, 0x44, 0x33, 0x22});
        AlvaLinIDCardSDK.IDCardData data = create(card, "123456");
        byte[] hash = AES256Utils.shaEncrypt("transfer 10 VET");
        AtomicReference<String> signature = new AtomicReference<>();
        AlvaLinIDCardSDK.signIdCard(card.tag(), StringUtils.bytesToHexString(hash), "123456", signature::set);

        byte[] rs = StringUtils.decodeHexString(signature.get());
        assertEquals(64, rs.length);
        X9ECParameters curve = CustomNamedCurves.getByName("secp256k1");
        ECDSASigner verifier = new ECDSASigner();
        verifier.init(false, new ECPublicKeyParameters(
                curve.getCurve().decodePoint(StringUtils.decodeHexString(data.getPublicKey())),
                new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH())));
        assertTrue(verifier.verifySignature(hash, new BigInteger(1, Arrays.copyOf(rs, 32)),
                new BigInteger(1, Arrays.copyOfRange(rs, 32, 64))));

        // another password opens no session the card accepts
        AlvaLinIDCardSDK.signIdCard(card.tag(), StringUtils.bytesToHexString(hash), "654321", signature::set);
        assertEquals("", signature.get());
    }

    @Test
    public void emptyPasswordIsRefused() {
        try {
            AlvaLinIDCardSDK.createIdCard(new IdCard(new byte[]{4, 3, 3, 3, 3, 3, 3}).tag(), SALT, "", result -> fail());
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("password can't be null", e.getMessage());
        }
    }
}
