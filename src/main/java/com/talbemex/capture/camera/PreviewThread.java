package com.talbemex.capture.camera;

import android.util.Log;

/**
 * Hands the frames queued in FrameBuffer (the raw preview path) to the helper of the shared
 * camera, newest frame first, and returns each frame for recycling once it has been dispatched.
 */
class PreviewThread extends Thread {

    private volatile boolean stopRequested = false;

    PreviewThread() {
        super("PreviewThread");
    }

    void requestStop() {
        stopRequested = true;
        interrupt();
    }

    @Override
    public void run() {
        FrameBuffer frameBuffer = FrameBuffer.getInstance();
        while (!stopRequested) {
            ImageData imageData;
            try {
                imageData = frameBuffer.takeFrame();
            } catch (InterruptedException e) {
                break;
            }
            try {
                CameraWrapperBase camera = CameraWrapperBase.get();
                CameraHelper helper = camera != null ? camera.getCameraObject() : null;
                if (helper != null) {
                    helper.dispatchPreviewFrame(imageData);
                }
            } catch (RuntimeException e) {
                Log.e("PreviewThread", "Frame dispatch failed", e);
            } finally {
                frameBuffer.recycledFrames.add(imageData);
            }
        }
    }
}
