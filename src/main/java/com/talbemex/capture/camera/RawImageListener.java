package com.talbemex.capture.camera;

import android.media.ImageReader;

/**
 * Hands each raw sensor image of the Camera 2 preview to the wrapper's raw callbacks.
 */
class RawImageListener implements ImageReader.OnImageAvailableListener {

    private final Camera2Wrapper wrapper;

    RawImageListener(Camera2Wrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        ImageListener.deliver(reader, wrapper.rawCallbacks, HelperCaptureFormat.SENSOR_RAW, wrapper);
    }
}
