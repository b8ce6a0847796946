package com.talbemex.capture.camera;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * The last step of Camera2Wrapper.startPreview connects to the media scanner; once it is
 * connected the capture session is configured, which opens the camera.
 */
class ScannerListener implements MediaScannerConnection.MediaScannerConnectionClient {

    private final Camera2Wrapper wrapper;

    ScannerListener(Camera2Wrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onMediaScannerConnected() {
        wrapper.configureCaptureSession();
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }
}
