/*
 * Checks location lookup under Robolectric by feeding GPS fixes through the shadow
 * LocationManager. setUp runs before each test: it grants fine location permission and enables
 * location and the GPS provider. await then idles the main looper until a callback fills the
 * reference. It covers the result of LocateUtil and of GoogleLocate, whether location is reported
 * as on, and opening the location settings screen.
 */
package com.alvalin.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Locating through LocateUtil (the location service's client) and GoogleLocate (the fused provider),
 * fed by the device's location providers.
 */
@RunWith(RobolectricTestRunner.class)
public class LocateUtilTest {
    private Application app;
    private LocationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * The fix is stamped with the current elapsed-realtime clock instead of being left at zero, so
     * it reads as a fresh fix.
     */
    private static Location fix(double longitude, double latitude, float accuracy, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setAccuracy(accuracy);
        fix.setTime(time);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /**
     * Fails after 10 s. Each pass idles the main looper so callbacks posted to it run.
     */
    private static WorkLocation await(AtomicReference<WorkLocation> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null) {
            if (System.currentTimeMillis() > end) {
                fail("no location in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void l1LocatesWithTheFixTimeKept() throws Exception {
        long time = 1700000000000L;
        // The fix is simulated before start, so the result can only come from the fix the manager
        // already holds.
        shadowOf(manager).simulateLocation(fix(121.473701, 31.230416, 25.9f, time));
        AtomicReference<WorkLocation> result = new AtomicReference<>();
        LocateUtil.start(app, result::set);
        WorkLocation location = await(result);
        assertEquals(121.473701, location.getLongitude(), 1e-6);
        // The accuracy is truncated, not rounded: 25.9 becomes 25 here, and 12.7 becomes 12 in the
        // next test.
        assertEquals(25, location.getAccuracy());
        // The fix's own timestamp is passed through, not the time the result was delivered.
        assertEquals(time, location.getTime());
    }

    @Test
    public void l2FusedProviderDeliversTheFirstFixOnly() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        AtomicReference<WorkLocation> result = new AtomicReference<>();
        GoogleLocate.start(app, location -> {
            calls.incrementAndGet();
            result.set(location);
        });
        long time = 1700000000000L;
        shadowOf(manager).simulateLocation(fix(116.397128, 39.916527, 12.7f, time));
        WorkLocation location = await(result);
        // The type name leads the toString output, which tells this source apart from
        // LocateUtil's.
        assertTrue(location.toString().startsWith("WorkLocation{type='" + LocationType.GOOGLE.getName() + "'"));
        assertEquals(39.916527, location.getLatitude(), 1e-6);
        assertEquals(116.397128, location.getLongitude(), 1e-6);
        assertEquals(12, location.getAccuracy());
        assertEquals(time, location.getTime());

        // The clock is moved 10 s ahead and a different, more accurate fix follows. After twenty
        // more idle passes the listener must still have been called only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        shadowOf(manager).simulateLocation(fix(121.473701, 31.230416, 5f, time + 10000));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, calls.get());
    }

    @Test
    public void l3LocationOnFollowsTheDeviceSetting() {
        assertTrue(LocateUtil.isLocationEnable(app));
        // Only the device-wide setting changes; the GPS provider stays enabled, and
        // isLocationEnable still turns false.
        shadowOf(manager).setLocationEnabled(false);
        assertFalse(LocateUtil.isLocationEnable(app));
    }

    @Test
    public void l4OpensTheLocationSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocateUtil.openGpsSetting(activity);
        // openGpsSetting must start an activity with the location source settings action.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
