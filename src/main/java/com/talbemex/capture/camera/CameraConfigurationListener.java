package com.talbemex.capture.camera;

import android.graphics.Point;

/**
 * Lets an application replace the Manager's recommended camera set-up. Both methods receive the
 * numeric camera id.
 */
public interface CameraConfigurationListener {
    /**
     * @return "name=value" pairs separated by ';' (sensitivityThreshold, imageFormat=raw), or null
     */
    Object onConfigureCamera(int type, Object params);

    /**
     * @return the wanted preview size in pixels; the camera picks the closest size it supports
     */
    Point onConfigureResolution(int resolutionType);
}
