package com.talbemex.capture.camera;

import android.hardware.camera2.CaptureResult;
import android.media.Image;

/**
 * Receives images from the Camera 2 image readers. An implementation owns the image it is given
 * and must close it.
 */
interface PreviewCallbacks {
    void processImage(Image image, HelperCaptureFormat format, CaptureResult cameraResult);

    /**
     * Asked before each image is handed over. Images it refuses are closed by the reader listener.
     */
    boolean shouldProcessFrame();

    /**
     * True while an earlier image is still being processed, so the reader listener drops new ones
     * instead of holding more camera buffers.
     */
    boolean isProcessing();
}
