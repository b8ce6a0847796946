package com.talbemex.dms.readers.image;

import android.graphics.RectF;

/**
 * The part of the camera frame in which images are read, normalized so that (0,0,1,1) is the full
 * frame.
 */
public class DetectionRegion {

    private final RectF rect;

    public DetectionRegion(RectF rect) {
        this.rect = new RectF(rect);
    }

    /**
     * @return a copy of the region
     */
    public RectF getRect() {
        return new RectF(rect);
    }

    public float getLeft() {
        return rect.left;
    }

    public float getTop() {
        return rect.top;
    }

    public float getRight() {
        return rect.right;
    }

    public float getBottom() {
        return rect.bottom;
    }
}
