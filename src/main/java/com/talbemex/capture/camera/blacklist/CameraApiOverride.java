package com.talbemex.capture.camera.blacklist;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, across launches, that the Camera 1 API must be used. The flag is read once by
 * initialize(), which CoreManager runs on its executor before any camera is created; until then
 * isInitialized() is false.
 */
public class CameraApiOverride {

    private static final String PREFS = "com.talbemex.capture.camera";
    private static final String KEY_FORCE_CAMERA1 = "forceCamera1";

    private static CameraApiOverride instance;

    private volatile boolean initialized = false;
    private volatile boolean forceCamera1 = false;
    private SharedPreferences preferences;

    private CameraApiOverride() {
    }

    public static synchronized CameraApiOverride getInstance() {
        if (instance == null) {
            instance = new CameraApiOverride();
        }
        return instance;
    }

    /**
     * Without a context nothing can be read, and the override stays off.
     */
    public synchronized void initialize(Context context) {
        if (context != null) {
            preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            forceCamera1 = preferences.getBoolean(KEY_FORCE_CAMERA1, false);
        }
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isForcedCamera1Api() {
        return forceCamera1;
    }

    /**
     * Written synchronously, because the caller kills the process right after.
     */
    public synchronized void setForceCamera1(boolean force) {
        forceCamera1 = force;
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_FORCE_CAMERA1, force).commit();
        }
    }
}
