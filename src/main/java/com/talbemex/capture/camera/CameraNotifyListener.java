package com.talbemex.capture.camera;

/**
 * Told when the shared camera has opened and its preview size is known. It may be called on the
 * camera thread.
 */
public interface CameraNotifyListener {
    void onCameraAvailable();
}
