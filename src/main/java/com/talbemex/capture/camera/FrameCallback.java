package com.talbemex.capture.camera;

/**
 * Base for the preview callbacks. Subclasses mark the span in which they work on a frame with
 * beginProcessing and endProcessing, which isProcessing reports to the image listener.
 */
abstract class FrameCallback implements PreviewCallbacks {

    /**
     * Rotation handed to the callback when the preview session was set up.
     */
    final int rotation;

    private volatile boolean processing = false;

    FrameCallback(int rotation) {
        this.rotation = rotation;
    }

    void beginProcessing() {
        processing = true;
    }

    void endProcessing() {
        processing = false;
    }

    @Override
    public boolean isProcessing() {
        return processing;
    }
}
