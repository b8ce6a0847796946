package com.talbemex.capture.camera;

import android.media.Image;
import android.media.ImageReader;

/**
 * Hands each YUV image of the Camera 2 preview to the wrapper's image callbacks. Images they do
 * not take are closed at once, so the reader's buffers go back to the camera.
 */
class ImageListener implements ImageReader.OnImageAvailableListener {

    private final Camera2Wrapper wrapper;

    ImageListener(Camera2Wrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        deliver(reader, wrapper.imageCallbacks, HelperCaptureFormat.YUV420P, wrapper);
    }

    /**
     * Shared with RawImageListener. An image that cannot be acquired (all buffers held) is skipped.
     */
    static void deliver(ImageReader reader, PreviewCallbacks callbacks, HelperCaptureFormat format,
                        Camera2Wrapper wrapper) {
        Image image;
        try {
            image = reader.acquireLatestImage();
        } catch (IllegalStateException e) {
            return;
        }
        if (image == null) {
            return;
        }
        if (callbacks != null && !callbacks.isProcessing() && callbacks.shouldProcessFrame()) {
            callbacks.processImage(image, format, wrapper.lastResult);
        } else {
            image.close();
        }
    }
}
