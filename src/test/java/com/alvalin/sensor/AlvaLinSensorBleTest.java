/*
 * Runs the sensor SDK over BLE by holding an instance of the NFC test and calling its setUp and
 * tearDown, which supply the server, registration, activity and tag. A BLE peripheral built on
 * that same tag, with an address and a name, is added before each test and removed after.
 * Connecting goes through bleConnect, whose Boolean callback the connect helper awaits. While
 * connected, commands such as readConfig, sendCommand and the NFC test's readLoggedData go over
 * BLE, and after bleDisconnect they go to NFC again. tearDown also resets the RxJava plugin hooks
 * because one test swaps the computation scheduler for a TestScheduler.
 */
package com.alvalin.sensor;

import static com.alvalin.sensor.AlvaLinSensorSDKTest.await;
import static com.alvalin.prosdk.nfctools.AlvaLinNFCSDKTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.alvalin.sensor.biz.config.Config;
import com.alvalin.sensor.biz.log.CustomerLog;
import com.alvalin.sensor.biz.temperature.SensorJsonData;
import com.alvalin.sensor.connect.ble.command.ConnectBLECommand;
import com.alvalin.sensor.connect.command.GetUidCommand;
import com.alvalin.sensor.connect.response.GetUidResponse;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import chips.BleSensor;
import cn.com.heaton.blelibrary.ble.Ble;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * The sensor SDK's BLE jobs against a stand-in BLE sensor in range, which runs the same sensor as
 * the NFC stand-in tag of AlvaLinSensorSDKTest (whose set-up this test reuses).
 */
@RunWith(RobolectricTestRunner.class)
public class AlvaLinSensorBleTest {
    private static final String ADDRESS = "C8:47:8C:0A:1B:2C";
    /**
     * An instance rather than a subclass, so its JUnit hooks run only when called from here; its
     * package-private activity and tag fields are read directly.
     */
    private final AlvaLinSensorSDKTest nfc = new AlvaLinSensorSDKTest();
    private BleSensor sensor;

    @BeforeClass
    public static void startServer() throws Exception {
        // Reuses the NFC test's start, which also sets the host property to the local server.
        AlvaLinSensorSDKTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AlvaLinSensorSDKTest.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        nfc.setUp();
        // The peripheral is built on nfc.tag, so readings logged on that tag are what BLE reads
        // return (see s6).
        sensor = new BleSensor(nfc.tag, ADDRESS, "SENSOR-0A1B");
        Ble.addPeripheral(sensor);
    }

    @After
    public void tearDown() {
        // Removing the peripheral keeps this sensor from staying in range for later tests, and
        // reset undoes the scheduler hook that s12 installs.
        Ble.removePeripheral(sensor);
        nfc.tearDown();
        RxJavaPlugins.reset();
    }

    private static boolean connect(String addressOrName) throws InterruptedException {
        AtomicReference<Boolean> connected = new AtomicReference<>();
        // Blocks until the connect callback delivers a Boolean; true means connected.
        AlvaLinSensorSDK.bleConnect(addressOrName, connected::set);
        return await(connected);
    }

    @Test
    public void s11EnabledBleConnectsToTheSensor() throws Exception {
        AlvaLinSensorSDK.initBLE(nfc.activity);
        assertFalse(AlvaLinSensorSDK.isBLEConnect());
        // A lower-case address must still match the upper-case one given to the peripheral.
        assertTrue(connect(ADDRESS.toLowerCase()));
        assertTrue(AlvaLinSensorSDK.isBLEConnect());
    }

    @Test
    public void s12AnUnknownDeviceTimesOutThenTheSensorIsFoundByName() throws Exception {
        TestScheduler clock = new TestScheduler();
        // RxJava's computation scheduler is routed to a virtual clock, and each poll below
        // advances it 30 seconds until the connect timeout fires, without real waiting.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        AlvaLinSensorSDK.initBLE(nfc.activity);
        AtomicReference<Boolean> unknown = new AtomicReference<>();
        AlvaLinSensorSDK.bleConnect("00:11:22:33:44:55", unknown::set);
        waitFor(() -> {
            clock.advanceTimeBy(30, TimeUnit.SECONDS);
            return unknown.get() != null;
        });
        // The unknown device fails with false; the sensor is then found by a lower-case form of
        // its name SENSOR-0A1B.
        assertFalse(unknown.get());
        assertTrue(connect("sensor-0a1b"));
    }

    @Test
    public void s3ReadsTheConfigOverBle() throws Exception {
        // BLE has to be initialised with the activity before a connect.
        AlvaLinSensorSDK.initBLE(nfc.activity);
        assertTrue(connect(ADDRESS));
        AtomicReference<Config> config = new AtomicReference<>();
        AlvaLinSensorSDK.readConfig((c, error) -> config.set(c));
        assertEquals("04d2a1b3c4e5f6", await(config).getUid());
        assertEquals("1.3.2", config.get().getFirmwareVersion());
    }

    @Test
    public void s6ConfiguresAndReadsTheLoggedDataOverBle() throws Exception {
        AlvaLinSensorSDK.initBLE(nfc.activity);
        assertTrue(connect(ADDRESS));
        // every command goes over BLE: the NFC taps in between are ignored while it is connected
        SensorJsonData data = nfc.readLoggedData();
        assertEquals(List.of("21.5", "22.0", "-3.4"), data.getTemperature().getRaw());
        assertEquals(List.of("45", "47"), data.getHumidity().getRaw());
        assertEquals(64, data.getSignature_all().length());
    }

    @Test
    public void s13AfterDisconnectCommandsGoToNfcAgain() throws Exception {
        AlvaLinSensorSDK.initBLE(nfc.activity);
        assertTrue(connect(ADDRESS));
        AtomicReference<Object> answer = new AtomicReference<>();
        AlvaLinSensorSDK.sendCommand(new GetUidCommand(), answer::set);
        assertEquals("04d2a1b3c4e5f6", ((GetUidResponse) await(answer)).getNfcUid());
        AlvaLinSensorSDK.bleDisconnect();
        // Disconnect finishes asynchronously, so the test waits for isBLEConnect to turn false
        // before sending again.
        waitFor(() -> !AlvaLinSensorSDK.isBLEConnect());
        // no tag was tapped, so the NFC side answers null
        AtomicReference<String> nfcAnswer = new AtomicReference<>();
        // String.valueOf turns a null answer into "null", so the reference becomes non-null and
        // await can return.
        AlvaLinSensorSDK.sendCommand(new GetUidCommand(), r -> nfcAnswer.set(String.valueOf(r)));
        assertEquals("null", await(nfcAnswer));
    }

    @Test
    public void s13WithoutAThreadBleIsOffAndDisconnectDoesNothing() {
        // After onDestroy, isBLEConnect must be false and bleDisconnect must return without
        // throwing.
        AlvaLinSensorSDK.onDestroy();
        assertFalse(AlvaLinSensorSDK.isBLEConnect());
        AlvaLinSensorSDK.bleDisconnect();
    }

    @Test
    public void s12AConnectCommandKeepsItsAddressThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        new ConnectBLECommand(ADDRESS).writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed before reading; otherwise createFromParcel would start
        // after the written data.
        parcel.setDataPosition(0);
        assertEquals(ADDRESS, ConnectBLECommand.CREATOR.createFromParcel(parcel).getMac());
        parcel.recycle();
    }

    @Test
    public void s12ABurstOfBleLogLinesIsTaken() {
        // 1100 lines in a row must be taken without an exception; the test asserts nothing else.
        for (int i = 0; i < 1100; i++) {
            CustomerLog.append("line " + i);
        }
    }
}
