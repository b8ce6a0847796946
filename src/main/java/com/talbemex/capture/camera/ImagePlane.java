package com.talbemex.capture.camera;

import android.media.Image;

import java.nio.ByteBuffer;

/**
 * One plane of a frame: its pixel buffer with the row and pixel strides needed to walk it.
 */
public class ImagePlane {
    public ByteBuffer mPlane;
    public int mRowStride;
    public int mPixelStride;

    /**
     * Wraps the buffer without copying, so the plane is only valid while the buffer is.
     */
    public ImagePlane(ByteBuffer plane, int rowStride, int pixelStride) {
        this.mPlane = plane;
        this.mRowStride = rowStride;
        this.mPixelStride = pixelStride;
    }

    /**
     * Copies the camera plane, so the copy stays valid after the image is closed.
     */
    public ImagePlane(Image.Plane plane) {
        copy(plane);
    }

    /**
     * Copies the camera plane into this plane's buffer, which is replaced only when it is too
     * small.
     */
    public void copy(Image.Plane plane) {
        ByteBuffer source = plane.getBuffer().duplicate();
        source.rewind();
        if (mPlane == null || mPlane.capacity() < source.remaining()) {
            mPlane = ByteBuffer.allocateDirect(source.remaining());
        }
        mPlane.clear();
        mPlane.put(source);
        mPlane.flip();
        mRowStride = plane.getRowStride();
        mPixelStride = plane.getPixelStride();
    }
}
