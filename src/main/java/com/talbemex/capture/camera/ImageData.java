package com.talbemex.capture.camera;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureResult;
import android.media.Image;

/**
 * A preview frame as handed to the data listener and the readers. mImageData holds an
 * ImagePlane[]; how many planes there are follows mImageFormat.
 */
public class ImageData {
    public Object mImageData;
    public HelperCaptureFormat mImageFormat;
    public int mWidth;
    public int mHeight;
    /** Row stride of the first plane, in bytes. */
    public int mRowBytes;
    /** Capture metadata of a Camera 2 frame, null otherwise. */
    public CaptureResult mCaptureMeta;
    /** Colour gains (R, G_even, G_odd, B) of a raw frame without capture metadata. */
    public float[] mGains;
    /** 3x3 colour transform, row major, of a raw frame without capture metadata. */
    public float[] mTransform;
    /**
     * True when the planes point into a camera buffer that goes back to the camera once the
     * frame has been dispatched, so anything kept beyond that must be copied.
     */
    public final boolean mAttached;

    public ImageData(ImagePlane[] planes, int width, int height, int rowStride,
                     HelperCaptureFormat format, boolean attached) {
        this.mImageData = planes;
        this.mWidth = width;
        this.mHeight = height;
        this.mRowBytes = rowStride;
        this.mImageFormat = format;
        this.mAttached = attached;
    }

    /**
     * Wraps a camera image without copying its planes. The image is closed by the caller right
     * after dispatch, so the result is attached.
     */
    public static ImageData attachToImage(Image image) {
        Image.Plane[] imagePlanes = image.getPlanes();
        ImagePlane[] planes = new ImagePlane[imagePlanes.length];
        for (int i = 0; i < imagePlanes.length; ++i) {
            planes[i] = new ImagePlane(imagePlanes[i].getBuffer(), imagePlanes[i].getRowStride(),
                    imagePlanes[i].getPixelStride());
        }

        HelperCaptureFormat format;
        switch (image.getFormat()) {
            case ImageFormat.RAW_SENSOR:
                format = HelperCaptureFormat.SENSOR_RAW;
                break;
            case ImageFormat.YUV_420_888:
                format = HelperCaptureFormat.YUV420P;
                break;
            default:
                format = HelperCaptureFormat.YUV420;
                break;
        }
        int rowStride = imagePlanes.length > 0 ? imagePlanes[0].getRowStride() : image.getWidth();
        return new ImageData(planes, image.getWidth(), image.getHeight(), rowStride, format, true);
    }
}
