package com.talbemex.dis.support.helpers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.talbemex.capture.camera.CameraSurfaceView;
import com.talbemex.capture.camera.CameraWrapperBase;

/**
 * Refocuses the camera after the device has been moved and held still again: once the
 * acceleration has changed by more than MOVE_THRESHOLD and then stayed within it for SETTLE_MS,
 * an auto focus is triggered, while the surface's camera runs and is not already focusing.
 */
public class FocusController implements SensorEventListener {

    /** Change of acceleration, in m/s^2, that counts as a move. */
    private static final float MOVE_THRESHOLD = 1.5f;
    private static final long SETTLE_MS = 500;

    private final SensorManager sensorManager;
    private final CameraSurfaceView surfaceView;
    private final float[] last = new float[3];
    private boolean haveLast = false;
    private boolean moved = false;
    private long stillSince = 0L;

    public FocusController(Context context, CameraSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void release() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.values == null || event.values.length < 3) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (haveLast) {
            float dx = event.values[0] - last[0];
            float dy = event.values[1] - last[1];
            float dz = event.values[2] - last[2];
            if (Math.sqrt(dx * dx + dy * dy + dz * dz) > MOVE_THRESHOLD) {
                moved = true;
                stillSince = now;
            } else if (moved && now - stillSince >= SETTLE_MS) {
                moved = false;
                refocus();
            }
        }
        System.arraycopy(event.values, 0, last, 0, 3);
        haveLast = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void refocus() {
        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null && surfaceView.isCameraRunning() && !camera.isFocusing()) {
            try {
                camera.triggerAutoFocus();
            } catch (SecurityException ignored) {
            }
        }
    }
}
