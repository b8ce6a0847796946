/*
 * Exercises the NFC SDK's public calls against a local server, with chips that the real Android
 * tag classes talk to. Before each test, setUp adds the app's signer to the server and turns on
 * NFC in the shadow adapter. It then builds an activity, registers the SDK, and waits until a
 * token exists. scan and scanSku follow one order every time: onResume with a callback, dispatch
 * the tag, poll the main looper until a result arrives, then onPause. waitFor is public and used
 * with a 30 s limit. The two empty shadow classes are also used by the ID card test.
 */
package com.alvalin.prosdk.nfctools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.os.Looper;

import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.alvalin.common.ChainMode;
import com.alvalin.common.register.BaasRegister;
import com.alvalin.prosdk.network.bean.ProductResult;
import com.alvalin.prosdk.network.bean.VerifyResult;
import com.lanlaria.ecotrac.R;
import com.lanlaria.ecotrac.alvalin.MySignAction;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import chips.NfcVChip;
import chips.NtagChip;
import chips.StandInChip;
import chips.Type4Chip;
import server.AlvalinRecords;
import server.AlvalinServer;

/**
 * The NFC SDK's jobs through its public calls, against server.AlvalinServer and stand-in chips.
 * The real tag technology classes talk to the chips, so Robolectric's tag shadows are replaced by
 * ones that let the real code run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AlvaLinNFCSDKTest.RealTagTechnology.class, AlvaLinNFCSDKTest.RealIsoDep.class})
public class AlvaLinNFCSDKTest {

    // An empty shadow replaces Robolectric's default one, so the real methods of this hidden class
    // run. isInAndroidSdk is false because the class is not part of the public SDK.
    @Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
    public static class RealTagTechnology {
    }

    // An empty shadow for the same reason, so IsoDep sends its commands to the chip objects.
    @Implements(IsoDep.class)
    public static class RealIsoDep {
    }

    private static AlvalinServer server;
    private static AlvalinRecords records;
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AlvalinServer.start(0);
        records = server.records();
        System.setProperty("alvalin_sdk_host", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("alvalin_sdk_host");
    }

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the server knows this app by the secret the app was given
        records.addSigner("ecotrac-app", app.getString(R.string.alvalin_sign_secret));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlvaLinNFCSDK.registerSDK(app, "YOUR_ALVALIN_APP_ID", new MySignAction());
        AlvaLinNFCSDK.addAlternateVerifyId("YOUR_ALVALIN_VERIFY_ID");
        // Each test starts only after registration has produced a token.
        waitFor(() -> BaasRegister.get().getToken() != null);
    }

    /** Lets the main looper run until done holds, or fails the test after 30 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no result in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private VerifyResult scan(StandInChip chip) throws InterruptedException {
        AtomicReference<VerifyResult> result = new AtomicReference<>();
        AlvaLinNFCSDK.onResume(activity, new AlvaLinNFCSDK.NfcSDKCallback() {
            @Override
            public void onVerifyStart() {
            }

            @Override
            public void onResultReceived(VerifyResult verifyResult) {
                result.set(verifyResult);
            }
        });
        // The tag is dispatched only after onResume, because the callback has to be in place
        // before a tag can be read.
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(chip.tag());
        waitFor(() -> result.get() != null);
        // onPause runs after every scan, so the next scan starts from a fresh onResume.
        AlvaLinNFCSDK.onPause();
        return result.get();
    }

    private ProductResult scanSku(StandInChip chip) throws InterruptedException {
        AtomicReference<ProductResult> result = new AtomicReference<>();
        AlvaLinNFCSDK.onResumeWithSKUInfo(activity, skuCallback(result));
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(chip.tag());
        waitFor(() -> result.get() != null);
        AlvaLinNFCSDK.onPause();
        return result.get();
    }

    private static AlvaLinNFCSDK.SKUSDKCallback skuCallback(AtomicReference<ProductResult> result) {
        return new AlvaLinNFCSDK.SKUSDKCallback() {
            @Override
            public void onVerifyStart() {
            }

            @Override
            public void onResultReceived(ProductResult productResult) {
                result.set(productResult);
            }

            @Override
            public void onTagConnectClose() {
            }
        };
    }

    private static AlvaLinNFCSDK.NfcSDKCallback verifyCallback(AtomicReference<VerifyResult> result) {
        return new AlvaLinNFCSDK.NfcSDKCallback() {
            @Override
            public void onVerifyStart() {
            }

            @Override
            public void onResultReceived(VerifyResult verifyResult) {
                result.set(verifyResult);
            }
        };
    }

    @Test
    public void n1RegisterKeepsAndReusesTheToken() {
        String token = BaasRegister.get().getToken();
        AlvaLinNFCSDK.registerSDK(RuntimeEnvironment.getApplication(), "YOUR_ALVALIN_APP_ID", new MySignAction());
        // A second registration keeps the existing token instead of replacing it.
        assertEquals(token, BaasRegister.get().getToken());
    }

    @Test
    public void n2AlternateVerifyIdIsUsedOn1005() throws Exception {
        VerifyResult result = scan(NfcVChip.provision(records.chip("nfcv-st")));
        assertEquals(1, result.getCode());
        // After the scan, the alternate verify id added in setUp has become the default.
        assertEquals("YOUR_ALVALIN_VERIFY_ID", BaasRegister.get().getDefaultVerifyId());
    }

    @Test
    public void n3VerifiesEachKindOfChip() throws Exception {
        assertEquals(1, scan(NtagChip.provision(records.chip("ntag"))).getCode());
        assertEquals(1, scan(NfcVChip.provision(records.chip("nfcv-nxp"))).getCode());
        VerifyResult type4 = scan(Type4Chip.provision(records.chip("type4")));
        assertEquals(1, type4.getCode());
        NtagChip external = NtagChip.provisionDynamic(records.chip("external"));
        VerifyResult dynamic = scan(external);
        assertEquals(1, dynamic.getCode());
        // For a dynamic chip, the access token in the result must map back on the server to that
        // chip's vid.
        assertEquals(records.chip("external").vid, server.vidOfAccessToken(dynamic.getVidAccessToken()));

        // tampered: private key block rewritten; a Type 4 copy signs with another key; a
        // dynamic url replayed
        NtagChip rewritten = NtagChip.provision(records.chip("ntag"));
        // Changing one page of an otherwise valid chip is enough to fail the check with 3005.
        rewritten.writePage(33, new byte[]{1, 2, 3, 4});
        assertEquals(3005, scan(rewritten).getCode());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        // A Type 4 chip signing with a fresh 256-bit EC key, not its registered one, also gives
        // 3005.
        assertEquals(3005, scan(Type4Chip.provision(records.chip("type4"),
                generator.generateKeyPair().getPrivate())).getCode());
        // The dynamic chip's contents copied onto a new uid reuse a URL already seen, and that
        // also gives 3005.
        assertEquals(3005, scan(NtagChip.copyOf(external, new byte[]{4, 8, 8, 8, 8, 8, 8})).getCode());

        // a copy on another uid can't open the private key memory
        NtagChip copy = NtagChip.copyOf(NtagChip.provision(records.chip("ntag")), new byte[]{4, 9, 9, 9, 9, 9, 9});
        // This copy fails with a different code, 2005, from the tampered cases above.
        assertEquals(2005, scan(copy).getCode());
    }

    @Test
    public void n4SkuInfoOfPublicAndPrivateProducts() throws Exception {
        ProductResult tea = scanSku(NtagChip.provision(records.chip("ntag")));
        assertEquals(1, tea.getCode());
        assertEquals("Green Tea 250 g", tea.getSkuInfo().getName());
        // The Type 4 chip's product gives 3006 instead of SKU info.
        assertEquals(3006, scanSku(Type4Chip.provision(records.chip("type4"))).getCode());
    }

    @Test
    public void n5n6PauseAndDestroyStopReaderMode() {
        AlvaLinNFCSDK.onResume(activity, verifyCallback(new AtomicReference<>()));
        // onResume must put the adapter in reader mode, and both onPause and onDestroy must take
        // it out.
        assertTrue(shadowOf(NfcAdapter.getDefaultAdapter(activity)).isInReaderMode());
        AlvaLinNFCSDK.onPause();
        assertFalse(shadowOf(NfcAdapter.getDefaultAdapter(activity)).isInReaderMode());
        AlvaLinNFCSDK.onResume(activity, verifyCallback(new AtomicReference<>()));
        AlvaLinNFCSDK.onDestroy();
        assertFalse(shadowOf(NfcAdapter.getDefaultAdapter(activity)).isInReaderMode());
    }

    @Test
    public void n7VerifiesQrCodesAndFlagsCopiedNfcVids() throws Exception {
        AtomicReference<VerifyResult> qr = new AtomicReference<>();
        AlvaLinNFCSDK.verifyQRCode(records.chip("qr").url, verifyCallback(qr));
        waitFor(() -> qr.get() != null);
        assertEquals(1, qr.get().getCode());

        AtomicReference<VerifyResult> copied = new AtomicReference<>();
        AlvaLinNFCSDK.verifyQRCode(records.chip("ntag").url, verifyCallback(copied));
        waitFor(() -> copied.get() != null);
        // The ntag chip's URL given as a QR code is not accepted; it gives 3005.
        assertEquals(3005, copied.get().getCode());
    }

    @Test
    public void n8SkuInfoOfQrVid() throws Exception {
        AtomicReference<ProductResult> result = new AtomicReference<>();
        AlvaLinNFCSDK.getQRCodeSKUInfo(records.chip("qr").vid, skuCallback(result));
        waitFor(() -> result.get() != null);
        assertEquals(1, result.get().getCode());
        assertEquals("Red Wine 750 ml", result.get().getSkuInfo().getName());
    }

    @Test
    public void n9DebugModeSendsErrorsToTheLog() throws Exception {
        int before = LOGClient.getKeptRequests().size();
        AlvaLinNFCSDK.setDebugMode(true);
        try {
            NtagChip unknown = NtagChip.plain(new byte[]{4, 6, 6, 6, 6, 6, 6},
                    "https://v.alvalin.com/00112233445566778899AABBCCDDEEFF00112233");
            // A well-formed URL whose vid the server does not know gives 3007.
            assertEquals(3007, scan(unknown).getCode());
        } finally {
            // Debug mode is reset in finally so that later tests do not log.
            AlvaLinNFCSDK.setDebugMode(false);
        }
        List<PostLogRequest> kept = LOGClient.getKeptRequests();
        // Exactly one log request is kept for the failed scan, and its errorType field is
        // SDK_BusinessDataError.
        assertEquals(before + 1, kept.size());
        assertEquals("SDK_BusinessDataError",
                kept.get(kept.size() - 1).getLogGroup().getLogs().get(0).getContent().get("errorType"));
    }

    @Test
    public void n6DestroyWithTheVidRequestOutEndsTheScan() throws Exception {
        int before = LOGClient.getKeptRequests().size();
        AlvaLinNFCSDK.setDebugMode(true);
        try {
            AtomicReference<VerifyResult> result = new AtomicReference<>();
            AlvaLinNFCSDK.onResume(activity, verifyCallback(result));
            shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(
                    NtagChip.provision(records.chip("ntag")).tag());
            shadowOf(Looper.getMainLooper()).idle();
            // the tag is read; the next turn of the main thread asks for the vid's info
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            AlvaLinNFCSDK.onDestroy();
            // About a second of idling gives any late callback or log request time to show up.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNull(result.get());
            // With debug mode on, ending the scan this way must deliver no result and keep no log
            // request.
            assertEquals(before, LOGClient.getKeptRequests().size());
        } finally {
            AlvaLinNFCSDK.setDebugMode(false);
        }
    }

    @Test
    public void n3UrlOfATextRecordIsTakenFromItsContent() throws Exception {
        // a text record holding the url, then the flags (new rule, a url holding the vid) and salt
        NdefMessage message = new NdefMessage(
                NdefRecord.createMime("text/plain", records.chip("qr").url.getBytes(StandardCharsets.UTF_8)),
                new NdefRecord(NdefRecord.TNF_UNKNOWN, null, null, new byte[]{(byte) 0xE0, 0, 0, 0}));
        // The chip holds only this NDEF message, and the test expects code 1 from it.
        assertEquals(1, scan(NtagChip.holding(new byte[]{4, 7, 7, 7, 7, 7, 7}, message)).getCode());
    }

    @Test
    public void n10n11VersionAndDeprecatedCalls() {
        assertNotNull(AlvaLinNFCSDK.getVersion());
        AlvaLinNFCSDK.setChainMode(ChainMode.TESTNET);
        AlvaLinNFCSDK.registerSignature("00");
        AlvaLinNFCSDK.registerSignature("00", "YOUR_ALVALIN_APP_ID");
        // Makes no assertions: each deprecated call only has to return without throwing.
        AlvaLinNFCSDK.onResume(activity, verifyCallback(new AtomicReference<>()), true);
        AlvaLinNFCSDK.onPause();
    }

    @Test
    public void emptyVerifyIdIsRefused() {
        try {
            // An empty second argument is rejected at once with an IllegalArgumentException.
            AlvaLinNFCSDK.registerSDK(RuntimeEnvironment.getApplication(), "", new MySignAction());
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("VerifyId can't be null", e.getMessage());
        }
    }
}
