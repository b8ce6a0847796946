package com.talbemex.capture.camera;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reuses plane arrays for copied frames, so the raw path does not allocate a frame's worth of
 * memory per frame. Planes smaller than the capacity are not kept.
 */
class PlaneBuffer {

    /** Enough for any camera format (YUV has three planes, raw one). */
    private static final int MAX_PLANES = 3;
    /** Frames in flight: one being read, one waiting, one being filled, one spare. */
    private static final int MAX_FREE = 4;

    private final int planeCapacity;
    private final Deque<ImagePlane[]> free = new ArrayDeque<>();

    PlaneBuffer(int planeCapacity) {
        this.planeCapacity = planeCapacity;
    }

    /**
     * @return an array of MAX_PLANES entries; entries are null until a plane has been created in
     * them
     */
    synchronized ImagePlane[] acquirePlanes() {
        ImagePlane[] planes = free.poll();
        return planes != null ? planes : new ImagePlane[MAX_PLANES];
    }

    synchronized void releasePlanes(ImagePlane[] planes) {
        if (planes == null || free.size() >= MAX_FREE) {
            return;
        }
        for (int i = 0; i < planes.length; ++i) {
            if (planes[i] != null && planes[i].mPlane != null && planes[i].mPlane.capacity() < planeCapacity) {
                planes[i] = null;
            }
        }
        free.push(planes);
    }
}
