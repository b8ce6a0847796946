package com.talbemex.capture.camera;

/**
 * Receives camera errors. Without one, CameraHelper shows AlertDialogActivity instead.
 */
public interface CameraErrorListener {
    void onError(CameraHelper.CameraError error);
}
