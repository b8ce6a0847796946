/*
 * Drives the UHF SDK end to end against a local server that is started once per class and holds
 * the chip records and the app signer. Each test places tags built from those records into the
 * reader's field, reads them through the SDK and checks result codes keyed by formatted vid. setUp
 * clears the field, drops the cached token, registers, waits for a token, sets power to 30 and
 * waits for power-on, so every test starts registered with a powered reader. tearDown stops any
 * read left running. Reads answer through callbacks, so the helpers poll with waitFor until a
 * result lands; codes seen are 1 for a pass, 2005 for a forged tag, and 2003 with no reader or too
 * little power.
 */
package com.alvalin.prosdk.rfid;

import static com.alvalin.prosdk.nfctools.AlvaLinNFCSDKTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.ToneGenerator;
import android.os.Looper;

import com.alvalin.common.VersionInfo;
import com.alvalin.common.register.BaasRegister;
import com.alvalin.common.utils.VidUtils;
import com.alvalin.prosdk.network.bean.VerifyResult;
import com.alvalin.prosdk.rfid.type.UHFChipType;
import com.alvalin.prosdk.rfid.utils.UHFUtils;
import com.lanlaria.ecotrac.R;
import com.lanlaria.ecotrac.alvalin.MySignAction;
import com.rscja.deviceapi.RFIDWithUHF;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import chips.UhfTag;
import server.AlvalinRecords;
import server.AlvalinServer;

/**
 * The UHF SDK's jobs through its public calls, against server.AlvalinServer and the stand-in
 * reader, whose field holds tags provisioned from the server's records.
 */
@RunWith(RobolectricTestRunner.class)
public class AlvaLinUHFSDKTest {

    private static AlvalinServer server;
    private static AlvalinRecords records;
    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 here, and the port the server reports is read back to build the host property
        // below.
        server = AlvalinServer.start(0);
        records = server.records();
        System.setProperty("alvalin_sdk_host", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the property keeps this class's local address out of later test classes run in
        // the same JVM.
        System.clearProperty("alvalin_sdk_host");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The signer is added before each registration below, so the server knows the secret that
        // MySignAction's requests are checked against.
        records.addSigner("ecotrac-app", app.getString(R.string.alvalin_sign_secret));
        // The reader is marked present and its static field emptied each time, because
        // noReaderGives2003 sets present to false and every test adds tags to that shared field.
        RFIDWithUHF.present = true;
        RFIDWithUHF.FIELD.clear();
        // Dropping the cached token makes registerSDK fetch a fresh one; registration finishes
        // asynchronously, hence the wait for a non-null token.
        BaasRegister.get().cleanCacheToken(app);
        AlvaLinUHFSDK.registerSDK(app, "YOUR_ALVALIN_APP_ID", new MySignAction());
        waitFor(() -> BaasRegister.get().getToken() != null);
        // 30 is the top of the range (u6 shows 45 clamped to 30), set before initUHF so the reader
        // comes up at full power.
        AlvaLinUHFSDK.setPower(30);
        AlvaLinUHFSDK.initUHF();
        // initUHF returns before the reader is on; waiting for isPowerOn keeps the tests' reads
        // from racing the power-up.
        waitFor(AlvaLinUHFSDK::isPowerOn);
    }

    @After
    public void tearDown() {
        // The boolean is ignored here, since stopRead gives false when no read is running (see
        // u5).
        AlvaLinUHFSDK.stopRead();
    }

    private static UhfTag place(UhfTag tag) {
        // The tag is returned so a caller can change it after placing it, as u6 does with
        // minPower.
        RFIDWithUHF.FIELD.add(tag);
        return tag;
    }

    private static UhfTag genuine(String name) {
        // Provisioned from the named server record, so its memory matches what the server holds
        // for that chip.
        return place(UhfTag.provision(records.chip(name)));
    }

    /** A copy of the record's tag, EPC and private memory included, on a chip with another TID. */
    private static UhfTag forged(String name) {
        return place(UhfTag.provision(records.chip(name)).copyOnto("E2801100200000000000DEAD"));
    }

    /** the vid as results give it */
    private static String vid(String name) {
        // Results carry this formatted form, while the server's fail-reason lookups take the raw
        // record vid, hence both forms in u3.
        return VidUtils.formatVid(records.chip(name).vid);
    }

    private static VerifyResult single(UHFChipType type) throws InterruptedException {
        // The callback may run on another thread, so the result is parked in an AtomicReference
        // and polled until it is non-null.
        AtomicReference<VerifyResult> result = new AtomicReference<>();
        AlvaLinUHFSDK.readSingleTag(type, result::set);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** Result codes by vid of a batch read, once n chips are in; the read is then stopped. */
    private static Map<String, Integer> batch(UHFChipType type, int n) throws InterruptedException {
        // A ConcurrentHashMap because callbacks may arrive off the test thread; a vid reported
        // again only overwrites its code, so n counts distinct chips.
        Map<String, Integer> codes = new ConcurrentHashMap<>();
        AlvaLinUHFSDK.readBatchTag(type, (code, list) -> {
            // The callback's own code must be 1 even when a chip in the list fails; per-chip
            // outcomes such as 2005 come in each result.
            assertEquals(1, code);
            for (VerifyResult result : list) {
                codes.put(result.getVid(), result.getCode());
            }
        });
        waitFor(() -> codes.size() >= n);
        // true here shows a read was still running when stopped; u5 shows false once it has
        // already ended.
        assertTrue(AlvaLinUHFSDK.stopRead());
        return codes;
    }

    @Test
    public void u1RegisterKeepsAndReusesTheToken() {
        String token = BaasRegister.get().getToken();
        AlvaLinUHFSDK.registerSDK(app, "YOUR_ALVALIN_APP_ID", new MySignAction());
        // With a token cached, a second registration must keep that token instead of fetching
        // another.
        assertEquals(token, BaasRegister.get().getToken());
    }

    @Test
    public void u2u7InitPowersTheReaderUp() throws Exception {
        // free() powers the reader off beneath the SDK, which isPowerOn must notice before initUHF
        // brings it back.
        RFIDWithUHF.getInstance().free();
        assertFalse(AlvaLinUHFSDK.isPowerOn());
        AlvaLinUHFSDK.initUHF();
        waitFor(AlvaLinUHFSDK::isPowerOn);
    }

    @Test
    public void u3BatchReadsPassGenuineTagsAndFailForgedOnes() throws Exception {
        // the EM4124 filter (TID) keeps the MR6P tag out; EM4124 tags are not checked by the server
        genuine("em4124");
        genuine("mr6p");
        // n is 1 since only the EM4124 tag should pass the filter; the exact map then proves the
        // MR6P tag was never reported.
        Map<String, Integer> em = batch(UHFChipType.UHF_CHIP_EM4124, 1);
        assertEquals(Map.of(vid("em4124"), 1), em);

        // The field is static, so it is emptied between chip types to keep earlier tags out of the
        // next batch.
        RFIDWithUHF.FIELD.clear();
        genuine("mr6p");
        forged("mr6p-b");
        Map<String, Integer> mr6p = batch(UHFChipType.UHF_CHIP_MR6P, 2);
        // The forged copy gets 2005, and the server records fail reason 2 for its vid but none for
        // the genuine chip.
        assertEquals(Map.of(vid("mr6p"), 1, vid("mr6p-b"), 2005), mr6p);
        assertEquals(Integer.valueOf(2), server.uhfFailReason(records.chip("mr6p-b").vid));
        assertNull(server.uhfFailReason(records.chip("mr6p").vid));

        RFIDWithUHF.FIELD.clear();
        genuine("m4qt");
        forged("m4qt-b");
        Map<String, Integer> m4qt = batch(UHFChipType.UHF_CHIP_M4QT, 2);
        assertEquals(Map.of(vid("m4qt"), 1, vid("m4qt-b"), 2005), m4qt);
        assertEquals(Integer.valueOf(2), server.uhfFailReason(records.chip("m4qt-b").vid));
    }

    @Test
    public void u4SingleReadOfEachChipType() throws Exception {
        genuine("em4124");
        VerifyResult em = single(UHFChipType.UHF_CHIP_EM4124);
        assertEquals(1, em.getCode());
        assertEquals(vid("em4124"), em.getVid());

        RFIDWithUHF.FIELD.clear();
        genuine("mr6p");
        assertEquals(1, single(UHFChipType.UHF_CHIP_MR6P).getCode());

        RFIDWithUHF.FIELD.clear();
        genuine("m4qt");
        VerifyResult m4qt = single(UHFChipType.UHF_CHIP_M4QT);
        assertEquals(1, m4qt.getCode());
        assertEquals(vid("m4qt"), m4qt.getVid());

        RFIDWithUHF.FIELD.clear();
        forged("m4qt");
        // A forged copy of the very record that just passed must come back 2005.
        assertEquals(2005, single(UHFChipType.UHF_CHIP_M4QT).getCode());
    }

    @Test
    public void u5StopEndsABatchRead() throws Exception {
        List<Integer> codes = new ArrayList<>();
        AlvaLinUHFSDK.readBatchTag(UHFChipType.UHF_CHIP_EM4124, (code, list) -> codes.add(code));
        // The read is stopped before any tag is placed, so the sleep and looper drain below give a
        // late callback every chance to fire, and none may.
        assertTrue(AlvaLinUHFSDK.stopRead());
        genuine("em4124");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(codes.isEmpty());
        assertFalse(AlvaLinUHFSDK.stopRead());
    }

    @Test
    public void u5StopWithAPasswordRequestOutEndsAnM4qtRead() throws Exception {
        List<Integer> codes = new ArrayList<>();
        genuine("m4qt");
        AlvaLinUHFSDK.readBatchTag(UHFChipType.UHF_CHIP_M4QT, (code, list) -> codes.add(code));
        // The first pause and drain let the running read see the M4QT chip before the wait for the
        // password round.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // the password round starts 800 ms after the chip is seen; stop once its request is out
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AlvaLinUHFSDK.stopRead());
        // About a second of draining after the stop lets the outstanding password answer come
        // back; the stopped read must still report nothing.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(codes.isEmpty());
        assertFalse(AlvaLinUHFSDK.stopRead());
    }

    @Test
    public void u6PowerIsClampedAndReachesTheTags() throws Exception {
        // Out-of-range power is clamped into 0 to 30, not refused: 45 becomes 30 and -3 becomes 0.
        AlvaLinUHFSDK.setPower(45);
        assertEquals(30, AlvaLinUHFSDK.getPower());
        AlvaLinUHFSDK.setPower(-3);
        assertEquals(0, AlvaLinUHFSDK.getPower());

        // At the clamped power 0 a tag needing 20 stays silent and the single read gives 2003; at
        // power 20 it answers and passes.
        genuine("em4124").minPower = 20;
        assertEquals(2003, single(UHFChipType.UHF_CHIP_EM4124).getCode());
        AlvaLinUHFSDK.setPower(20);
        assertEquals(1, single(UHFChipType.UHF_CHIP_EM4124).getCode());
    }

    @Test
    public void u8AlarmBeepsOnAReadWhenOn() throws Exception {
        genuine("em4124");
        AlvaLinUHFSDK.setAlarm(true);
        // Counts are taken relative to before, since the played-tone list may already hold tones
        // from earlier reads.
        int before = ShadowToneGenerator.getPlayedTones().size();
        single(UHFChipType.UHF_CHIP_EM4124);
        assertEquals(before + 1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(before).type());

        AlvaLinUHFSDK.setAlarm(false);
        single(UHFChipType.UHF_CHIP_EM4124);
        // With the alarm off the second read adds no tone, so the count stays at before + 1.
        assertEquals(before + 1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void extendedReadReadsTheAskedBank() {
        UhfTag tag = genuine("em4124");
        // Reads the TID bank from word 0 for length / 4 words, four hex digits to a 16-bit word,
        // so a 24-digit TID is 6 words and the whole TID should come back.
        assertEquals(tag.tid, UHFUtils.readExData(RFIDWithUHF.getInstance(), "00000000",
                RFIDWithUHF.BankEnum.TID, 0, tag.tid.length() / 4));
    }

    @Test
    public void u9u10VersionAndReaderPresent() {
        assertEquals(VersionInfo.getVersion(), AlvaLinUHFSDK.getVersion());
        // hasRFID follows the reader's present flag that setUp sets, as noReaderGives2003 shows by
        // clearing it.
        assertTrue(UHFUtils.hasRFID(app));
    }

    @Test
    public void noReaderGives2003() throws Exception {
        RFIDWithUHF.present = false;
        assertFalse(UHFUtils.hasRFID(app));
        // Without a reader initUHF leaves the power off, and both read kinds report 2003.
        AlvaLinUHFSDK.initUHF();
        assertFalse(AlvaLinUHFSDK.isPowerOn());
        assertEquals(2003, single(UHFChipType.UHF_CHIP_M4QT).getCode());
        List<Integer> codes = new ArrayList<>();
        AlvaLinUHFSDK.readBatchTag(UHFChipType.UHF_CHIP_MR6P, (code, list) -> codes.add(code));
        // The batch callback must already have run when readBatchTag returns, since this assert
        // does not wait, and it fires exactly once.
        assertEquals(List.of(2003), codes);
    }
}
