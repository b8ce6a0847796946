package com.talbemex.capture.camera;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds the newest frame waiting for the preview thread. A newer frame replaces one that was not
 * taken yet, so the thread never falls behind the camera; frames it is done with wait in
 * recycledFrames until their planes are given back.
 */
class FrameBuffer {

    private static FrameBuffer instance;

    /* package */ final Queue<ImageData> recycledFrames = new ConcurrentLinkedQueue<>();

    private ImageData pendingFrame = null;

    private FrameBuffer() {
    }

    static synchronized FrameBuffer getInstance() {
        if (instance == null) {
            instance = new FrameBuffer();
        }
        return instance;
    }

    /**
     * @return the frame that was still waiting and is now dropped, or null
     */
    synchronized ImageData replaceFrame(ImageData frame) {
        ImageData displaced = pendingFrame;
        pendingFrame = frame;
        notifyAll();
        return displaced;
    }

    /**
     * Blocks until a frame is waiting.
     */
    synchronized ImageData takeFrame() throws InterruptedException {
        while (pendingFrame == null) {
            wait();
        }
        ImageData frame = pendingFrame;
        pendingFrame = null;
        return frame;
    }

    /**
     * The waiting frame, if any, goes to the recycled frames so its planes are returned.
     */
    synchronized void clear() {
        if (pendingFrame != null) {
            recycledFrames.add(pendingFrame);
            pendingFrame = null;
        }
    }
}
