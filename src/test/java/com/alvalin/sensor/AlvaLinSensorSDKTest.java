/*
 * Exercises the sensor SDK over NFC against a local server started once per class, holding sensor
 * and chip records and the app signer. setUp makes NFC present and enabled, grants fine location
 * and simulates a GPS fix, builds an activity, runs init, onCreate, onResume and a registration
 * that must answer 1, then provisions a sensor tag from the records. Tests tap that tag through
 * the shadow NFC adapter and drive SDK calls whose callbacks fill AtomicReferences that await
 * polls. readLoggedData, also used by the BLE test, configures the tapped tag with a fresh verify
 * code, logs readings on it and reads them back as JSON for the verify tests. tearDown calls
 * onDestroy.
 */
package com.alvalin.sensor;

import static com.alvalin.prosdk.nfctools.AlvaLinNFCSDKTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.alvalin.common.register.BaasRegister;
import com.alvalin.common.utils.GsonUtils;
import com.alvalin.sensor.biz.NdefSDK;
import com.alvalin.sensor.biz.SensorUtils;
import com.alvalin.sensor.biz.config.Config;
import com.alvalin.sensor.biz.setting.EstimateRuntime;
import com.alvalin.sensor.biz.setting.SettingParam;
import com.alvalin.sensor.biz.share.ShareZone;
import com.alvalin.sensor.biz.temperature.SensorJsonData;
import com.alvalin.sensor.biz.verify.VerifyBean;
import com.alvalin.sensor.biz.versioninfo.SensorVersion;
import com.alvalin.sensor.connect.NHSMessage;
import com.alvalin.sensor.connect.command.GetUidCommand;
import com.alvalin.sensor.connect.response.GetUidResponse;
import com.lanlaria.ecotrac.R;
import com.lanlaria.ecotrac.alvalin.MySignAction;

import com.alvalin.prosdk.nfctools.AlvaLinNFCSDKTest;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import chips.SensorTag;
import chips.StandInChip;
import chips.Type4Chip;
import server.AlvalinRecords;
import server.AlvalinServer;

/**
 * The sensor SDK's jobs through AlvaLinSensorSDK (and NdefSDK where only it offers them), against
 * server.AlvalinServer and a stand-in sensor tag the real android.nfc classes talk to.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = AlvaLinNFCSDKTest.RealTagTechnology.class)
public class AlvaLinSensorSDKTest {

    private static final String APP_ID = "YOUR_ALVALIN_APP_ID";
    private static AlvalinServer server;
    private static AlvalinRecords records;
    /**
     * Package-private so the BLE test can reuse the activity and the tag.
     */
    FragmentActivity activity;
    SensorTag tag;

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
        Application app = RuntimeEnvironment.getApplication();
        records.addSigner("ecotrac-app", app.getString(R.string.alvalin_sign_secret));
        // NFC hardware is declared present and enabled, so onResume can put the adapter in reader
        // mode (s1 checks this).
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // Fine location is granted and GPS given a fix because setup records a location; s5 reads
        // back the longitude 121.4737.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(121.473701);
        fix.setLatitude(31.230416);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);

        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // init comes before the lifecycle calls, which bind the SDK to this activity.
        AlvaLinSensorSDK.init(APP_ID);
        AlvaLinSensorSDK.onCreate(activity);
        AlvaLinSensorSDK.onResume(activity);
        // The token is cleared so the registration below must fetch a new one from the server
        // rather than reuse one from an earlier test.
        BaasRegister.get().cleanCacheToken(app);
        AtomicReference<Integer> registered = new AtomicReference<>();
        AlvaLinSensorSDK.register((code, msg) -> registered.set(code), new MySignAction());
        // Code 1 is success; a failed registration fails every test here at set-up.
        assertEquals(1, (int) await(registered));
        tag = SensorTag.provision(records.sensor("sensor"));
    }

    @After
    public void tearDown() {
        AlvaLinSensorSDK.onDestroy();
    }

    /**
     * Also used by the BLE test; it polls until a non-null value is stored, so a callback that
     * passes null would never release it, hence the String.valueOf wrappers elsewhere.
     */
    static <T> T await(AtomicReference<T> result) throws InterruptedException {
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private void tap(StandInChip t) {
        // Hands the chip's Tag to the adapter as if it had been held to the phone, reaching the
        // SDK's reader-mode callback.
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(t.tag());
    }

    private String verifyCode() throws InterruptedException {
        AtomicReference<String> code = new AtomicReference<>();
        // Result 0 means success; any other result becomes "error N", so await still returns and
        // the caller's check shows the code.
        AlvaLinSensorSDK.readVerifyCode((c, result, msg) -> code.set(result == 0 ? c : "error " + result));
        return await(code);
    }

    private static SettingParam.Builder settings(String verifyCode) {
        // A valid base: interval 10, range -20 to 40, humidity every 30, acceleration on; s16
        // shows the code length and the range order are checked in build.
        return new SettingParam.Builder().setVerifyCode(verifyCode).setAccount("operator-1")
                .setTempEnable(true).setInterval(10).setValidMinimum(-20).setValidMaximum(40)
                .setHumidityEnable(true).setHumidityInterval(30).setAccelerateEnable(true);
    }

    /** Configures the tapped tag; the result code and estimate come back as "code:seconds". */
    private String setup(SettingParam param) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        // Joining code and seconds lets one await carry both; the stale-code test expects "2:0".
        AlvaLinSensorSDK.setupConfig(param, (code, msg, seconds) -> result.set(code + ":" + seconds));
        return await(result);
    }

    /** A configured tag that logged 3 temperatures, 2 humidity readings and one motion event. */
    SensorJsonData readLoggedData() throws InterruptedException {
        tap(tag);
        // The tag is tapped first, since both the verify code read and the setup talk to it; a
        // result starting "1:" is a successful setup.
        assertTrue(setup(settings(verifyCode()).build()).startsWith("1:"));
        // s6 relies on these amounts: three temperatures, two humidity values and one motion event
        // giving 100 raw accelerator entries.
        tag.logTemperature(21.5, 22.0, -3.4);
        tag.logHumidity(45, 47);
        tag.logMotion(1, -2, 64, 3, 4, 5);
        AtomicReference<SensorJsonData> data = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        AlvaLinSensorSDK.readSensorData("operator-1", (d, e) -> {
            data.set(d);
            // The error goes through String.valueOf so a null error still releases await; "null"
            // then means no error.
            error.set(String.valueOf(e));
        });
        assertEquals("null", await(error));
        return data.get();
    }

    private boolean verified(VerifyBean bean) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        AlvaLinSensorSDK.verifySensorData(bean, (code, pass, msg) -> result.set(code + ":" + pass));
        String r = await(result);
        // Code 1 only says the check ran; the verdict is the pass flag at the string's end, true
        // or false.
        assertTrue(r, r.startsWith("1:"));
        return r.endsWith("true");
    }

    private boolean batchVerified(String json) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        AlvaLinSensorSDK.verifySensorDataBatch(json, (code, pass, msg) -> result.set(code + ":" + pass));
        String r = await(result);
        // Same split as verified: code 1 required, the pass flag returned.
        assertTrue(r, r.startsWith("1:"));
        return r.endsWith("true");
    }

    @Test
    public void s1LifecycleTurnsReaderModeOnAndOffAndTellsOfTags() {
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity));
        // Reader mode is already on from setUp's onResume, goes off with onPause, and onDestroy
        // turns it off again after the listener's onResume.
        assertTrue(adapter.isInReaderMode());
        AlvaLinSensorSDK.onPause();
        assertFalse(adapter.isInReaderMode());
        List<String> seen = new ArrayList<>();
        // onResume with a listener makes the following tap reach it exactly once.
        AlvaLinSensorSDK.onResume(activity, t -> seen.add("tag"));
        tap(tag);
        assertEquals(1, seen.size());
        AlvaLinSensorSDK.onDestroy();
        assertFalse(adapter.isInReaderMode());
    }

    @Test
    public void s2RawCommandIsAnsweredByTheTag() throws Exception {
        tap(tag);
        AtomicReference<Object> answer = new AtomicReference<>();
        AlvaLinSensorSDK.sendCommand(new GetUidCommand(), answer::set);
        assertEquals("04d2a1b3c4e5f6", ((GetUidResponse) await(answer)).getNfcUid());
    }

    @Test
    public void s3ReadConfigOfAFreshTag() throws Exception {
        tap(tag);
        AtomicReference<Config> config = new AtomicReference<>();
        AlvaLinSensorSDK.readConfig((c, error) -> config.set(c));
        Config c = await(config);
        assertEquals("1.3.2", c.getFirmwareVersion());
        // A fresh tag reports its record's vid and humidity support, while temperature logging
        // stays off until a setup.
        assertEquals(records.sensor("sensor").vid, c.getVid());
        assertEquals("9c000001", c.getSaltNo());
        assertTrue(c.isSupportHumidity());
        assertFalse(c.isTempEnable());
    }

    @Test
    public void s4ReadVerifyCode() throws Exception {
        tap(tag);
        assertTrue(verifyCode().matches("[0-9a-f]{4}"));
    }

    @Test
    public void s5SetupConfigIsSignedWrittenAndReadBack() throws Exception {
        tap(tag);
        String result = setup(settings(verifyCode()).build());
        // substring(2) drops the "1:" part, so "1:86400" gives 86400; the estimate must be
        // positive.
        assertTrue(result, Long.parseLong(result.substring(2)) > 0);
        AtomicReference<Config> config = new AtomicReference<>();
        AlvaLinSensorSDK.readConfig((c, error) -> config.set(c));
        Config c = await(config);
        assertTrue(c.isTempEnable() && c.isHumidityEnable() && c.isAccelerateEnable());
        assertEquals(10, c.getInterval());
        assertEquals(-20f, c.getValidMinimum(), 0);
        assertEquals("operator-1", c.getAccount());
        // The longitude comes from the fix simulated in setUp, 121.473701, checked to within 1e-4.
        assertEquals(121.4737, c.getConfigLongitude(), 1e-4);
    }

    @Test
    public void s5TheTagRefusesAStaleVerifyCode() throws Exception {
        tap(tag);
        String code = verifyCode();
        // Reading a second code makes the first stale; a setup with it is refused as "2:0".
        verifyCode();
        assertEquals("2:0", setup(settings(code).build()));
    }

    @Test
    public void s6ReadsTemperatureHumidityAndAccelerationAsJson() throws Exception {
        SensorJsonData data = readLoggedData();
        assertEquals(List.of("21.5", "22.0", "-3.4"), data.getTemperature().getRaw());
        assertEquals(List.of("45", "47"), data.getHumidity().getRaw());
        // one event: 4 time bytes and 32 x y z samples
        assertEquals(100, data.getAccelerator().getRaw().size());
        String json = GsonUtils.toJson(data);
        // One sample's x, y and z must appear with these values in the serialized JSON.
        assertTrue(json, json.contains("\"x\":192,\"y\":-384,\"z\":12288"));
        assertEquals(64, data.getSignature_all().length());
    }

    @Test
    public void s6TellsOfHumiditySupportWhileHumidityLoggingIsOff() throws Exception {
        tap(tag);
        // Humidity logging is switched off for this setup, yet the JSON must still report that the
        // tag supports humidity.
        assertTrue(setup(settings(verifyCode()).setHumidityEnable(false).build()).startsWith("1:"));
        AtomicReference<SensorJsonData> data = new AtomicReference<>();
        AlvaLinSensorSDK.readSensorData("operator-1", (d, e) -> data.set(d));
        String json = GsonUtils.toJson(await(data));
        assertTrue(json, json.contains("\"humiditySupported\":true"));
    }

    @Test
    public void s7VerifiesOneDataSetAndCatchesAnAlteredValue() throws Exception {
        SensorJsonData data = readLoggedData();
        List<Float> temperatures = new ArrayList<>();
        for (String t : data.getTemperature().getRaw()) {
            temperatures.add(Float.parseFloat(t));
        }
        VerifyBean bean = new VerifyBean();
        bean.setConfig(data.getDeviceConfig().getRaw());
        bean.setData(temperatures);
        bean.setGroupSize(data.getTemperature().getGroupSize());
        bean.setSignature(data.getTemperature().getSignature_temp());
        bean.setUid(data.getDeviceConfig().getDevice().getUid());
        bean.setVid(records.sensor("sensor").vid);
        assertTrue(verified(bean));
        // The third temperature, -3.4, is replaced by 4.6 and the same signature checked again;
        // the call still answers 1, but the verdict must be false.
        temperatures.set(2, 4.6f);
        assertFalse(verified(bean));
    }

    @Test
    public void s8BatchVerifiesTheWholeRead() throws Exception {
        String json = GsonUtils.toJson(readLoggedData());
        assertTrue(batchVerified(json));
        // Changing one humidity value, "47" to "48", in the JSON text must break the batch check.
        assertFalse(batchVerified(json.replace("\"47\"", "\"48\"")));
    }

    @Test
    public void s8BatchVerifyRegistersFirstWithoutAToken() throws Exception {
        String json = GsonUtils.toJson(readLoggedData());
        // Without a cached token the batch verify must register on its own and still pass.
        BaasRegister.get().cleanCacheToken(activity);
        assertTrue(batchVerified(json));
    }

    @Test
    public void s9RegisterReusesTheTokenItHolds() throws Exception {
        String token = BaasRegister.get().getToken();
        AtomicReference<String> again = new AtomicReference<>();
        AlvaLinSensorSDK.register((code, msg) -> again.set(code + ":" + msg), new MySignAction());
        // With a token held, register answers code 1 and that same token as its message.
        assertEquals("1:" + token, await(again));
    }

    @Test
    public void s10InitRefusesAnEmptyIdAndSendsTheProjectId() throws Exception {
        try {
            AlvaLinSensorSDK.init(APP_ID, "");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("VerifyId can't be null", e.getMessage());
        }
        // the data are checked for the project given: another project's verify id is refused
        SensorJsonData data = readLoggedData();
        // init runs after the data were read, so only the verify call sees the other verify id.
        AlvaLinSensorSDK.init(APP_ID, "YOUR_ALVALIN_VERIFY_ID");
        AtomicReference<Integer> code = new AtomicReference<>();
        AlvaLinSensorSDK.verifySensorDataBatch(data, (c, pass, msg) -> code.set(c));
        assertEquals(1005, (int) await(code));
    }

    @Test
    public void s14ReadsTheFirmwareVersion() throws Exception {
        tap(tag);
        AtomicReference<SensorVersion> version = new AtomicReference<>();
        NdefSDK.get().readSensorVersion((v, code, msg) -> version.set(v));
        assertEquals("2.0", await(version).getHardwareVersion());
        assertEquals("1.3.2", version.get().getFirmwareVersion());
    }

    @Test
    public void s14TheNewestFirmwareFindsItsParserTable() {
        // This version quadruple must map to its own constant rather than a fallback.
        assertEquals(NHSMessage.SwVersion._1748_13_6_0_, NHSMessage.SwVersion.GetEnum(1748, 13, 6, 0));
    }

    @Test
    public void s15ReadsTheShareZone() throws Exception {
        tap(tag);
        AtomicReference<ShareZone> zone = new AtomicReference<>();
        NdefSDK.get().readShareZone((z, error) -> zone.set(z));
        assertEquals("04d2a1b3c4e5f6", await(zone).getUid());
        assertEquals(71, zone.get().getBattery());
        assertTrue(zone.get().getRemainingRunTime() > 0);
    }

    @Test
    public void s16SettingsBuilderChecksAndEstimates() {
        try {
            // build throws for a five-character code and for a minimum of 50 over the maximum of
            // 40.
            settings("12345").build();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("error:verify code length != 4", e.getMessage());
        }
        try {
            settings("12ab").setValidMinimum(50).build();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("error:validMinimum>=validMaximum", e.getMessage());
        }
        // The estimate is in seconds; dividing by 86400 gives days, which must exceed 30 for
        // temperature every 10 with range -200 to 400.
        long days = new EstimateRuntime.Builder().setTempEnable(true).setTempInterval(10).setValidMinimum(-200)
                .setValidMaximum(400).build().estimateRunningTime() / 86400;
        assertTrue(String.valueOf(days), days > 30);
        assertEquals(71, EstimateRuntime.getBatteryPercent(2950));
        assertTrue(SensorUtils.isTemperatureFull(0x100) && !SensorUtils.isHumidityStop(0x10));
    }

    @Test
    public void tagsTheSdkCannotUseGiveTheMessageTheCodeNames() throws Exception {
        // Each unusable chip must give, as its first error, the string resource for its case: an
        // unformatted tag, a locked tag, then a Type 4 chip.
        assertEquals(activity.getString(R.string.noNdefFound_message),
                firstReadConfigError(SensorTag.unformatted(records.sensor("sensor"))));
        tag.lock();
        assertEquals(activity.getString(R.string.lockBitsSet_message), firstReadConfigError(tag));
        // an NFC-A tag without MIFARE Ultralight can't be checked
        assertEquals(activity.getString(R.string.noNtagSmartSensor_message),
                firstReadConfigError(Type4Chip.provision(records.chip("type4"))));
    }

    /** The tap's refusal comes first; the command sent after it fails too. */
    private String firstReadConfigError(StandInChip t) throws InterruptedException {
        List<String> errors = new ArrayList<>();
        tap(t);
        AlvaLinSensorSDK.readConfig((c, e) -> errors.add(e));
        // Exactly two errors are awaited, the tap's refusal and readConfig's failure; only the
        // first, the tap's, is returned.
        waitFor(() -> errors.size() == 2);
        return errors.get(0);
    }

    @Test
    public void readingDataWithoutLocationPermissionIsRefused() throws Exception {
        // The permission granted in setUp is denied again, so readSensorData must ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tap(tag);
        AtomicReference<String> error = new AtomicReference<>();
        AlvaLinSensorSDK.readSensorData("operator-1", (d, e) -> error.set(e));
        // Draining the main looper lets the permission request reach the activity before its
        // request code is read.
        shadowOf(Looper.getMainLooper()).idle();
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Answering that request with DENIED makes the pending read fail with "No Location
        // Permission".
        activity.onRequestPermissionsResult(request, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("No Location Permission", await(error));
    }
}
