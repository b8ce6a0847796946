package com.talbemex.capture.camera;

/**
 * Told when the part of the preview frame that is visible on screen has changed, for example after
 * the surface was resized or the preview size became known.
 */
public interface CameraRegionListener {
    void onVisibleRegionChanged();
}
