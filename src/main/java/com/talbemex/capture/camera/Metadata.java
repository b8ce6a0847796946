package com.talbemex.capture.camera;

import android.hardware.camera2.CaptureResult;

/**
 * Capture metadata of the latest Camera 2 frame, with the id of the camera that produced it.
 */
public class Metadata {
    private final CaptureResult captureResult;
    private final String cameraId;

    Metadata(CaptureResult captureResult, CameraSettings settings) {
        this.captureResult = captureResult;
        this.cameraId = settings.getCameraId();
    }
}
