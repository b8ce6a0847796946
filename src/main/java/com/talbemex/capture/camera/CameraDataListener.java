package com.talbemex.capture.camera;

/**
 * Receives every preview frame the camera delivers to a helper. The frame's planes may belong to
 * a camera buffer that is reused once this call returns, so a listener that keeps a frame must
 * copy it.
 */
public interface CameraDataListener {
    void onPreviewFrame(ImageData imageData);
}
