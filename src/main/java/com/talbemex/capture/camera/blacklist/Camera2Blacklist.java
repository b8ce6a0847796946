package com.talbemex.capture.camera.blacklist;

import android.os.Build;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Devices whose Camera 2 support is not used. Entries map a Build.MODEL to the lowest SDK level
 * from which Camera 2 works on it; a model that is not listed only needs Lollipop, where the
 * Camera 2 API first appeared.
 */
public class Camera2Blacklist {

    private static final Map<String, Integer> MIN_SDK_BY_MODEL =
            Collections.unmodifiableMap(new HashMap<String, Integer>());

    private Camera2Blacklist() {
    }

    public static boolean isSupported(String model, int sdkInt) {
        if (sdkInt < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        Integer minSdk = model != null ? MIN_SDK_BY_MODEL.get(model) : null;
        return minSdk == null || sdkInt >= minSdk;
    }
}
