package com.talbemex.dms.readers;

import com.talbemex.capture.camera.HelperCaptureFormat;
import com.talbemex.capture.camera.ImageData;
import com.talbemex.capture.camera.ImagePlane;

import java.nio.ByteBuffer;

/**
 * A copy of a camera frame kept after the camera has reused its buffers, for example to show
 * where a payload was found. The data is NV21: width x height luma bytes, then interleaved V/U
 * bytes at half resolution.
 */
public class ImageFrame {
    private final int width;
    private final int height;
    private final byte[] yuvData;

    public ImageFrame(int width, int height, byte[] yuvData) {
        this.width = width;
        this.height = height;
        this.yuvData = yuvData;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getYuvData() {
        return yuvData;
    }

    /**
     * Copies a YUV frame into NV21.
     *
     * @return null for raw frames and frames without planes
     */
    public static ImageFrame fromImageData(ImageData imageData) {
        if (imageData == null || !(imageData.mImageData instanceof ImagePlane[])
                || imageData.mImageFormat == HelperCaptureFormat.SENSOR_RAW) {
            return null;
        }
        ImagePlane[] planes = (ImagePlane[]) imageData.mImageData;
        int width = imageData.mWidth;
        int height = imageData.mHeight;
        int chromaWidth = width / 2;
        int chromaHeight = height / 2;
        byte[] out = new byte[width * height + 2 * chromaWidth * chromaHeight];

        if (imageData.mImageFormat == HelperCaptureFormat.YUV420P) {
            if (planes.length < 3 || planes[0] == null || planes[1] == null || planes[2] == null) {
                return null;
            }
            copyPlane(planes[0].mPlane, planes[0].mRowStride, planes[0].mPixelStride, width, height, out, 0, width, 1);
            // V first, then U, as NV21 interleaves them.
            copyPlane(planes[2].mPlane, planes[2].mRowStride, planes[2].mPixelStride, chromaWidth, chromaHeight, out, width * height, width, 2);
            copyPlane(planes[1].mPlane, planes[1].mRowStride, planes[1].mPixelStride, chromaWidth, chromaHeight, out, width * height + 1, width, 2);
        } else {
            if (planes.length < 1 || planes[0] == null) {
                return null;
            }
            // One NV21 buffer whose rows are mRowBytes apart, luma rows and then chroma rows.
            int rowBytes = imageData.mRowBytes > 0 ? imageData.mRowBytes : width;
            copyPlane(planes[0].mPlane, rowBytes, 1, width, height, out, 0, width, 1);
            ByteBuffer chroma = planes[0].mPlane.duplicate();
            int chromaStart = rowBytes * height;
            if (chroma.capacity() < chromaStart) {
                return null;
            }
            chroma.position(chromaStart);
            copyPlane(chroma.slice(), rowBytes, 1, 2 * chromaWidth, chromaHeight, out, width * height, width, 1);
        }
        return new ImageFrame(width, height, out);
    }

    /**
     * Copies rows x columns samples, walking the source by its strides and writing every
     * outStep-th byte of rows outRowStride apart. Samples past the end of the source stay 0.
     */
    private static void copyPlane(ByteBuffer source, int rowStride, int pixelStride, int columns, int rows,
                                  byte[] out, int outOffset, int outRowStride, int outStep) {
        int limit = source.limit();
        for (int row = 0; row < rows; ++row) {
            int in = row * rowStride;
            int outIndex = outOffset + row * outRowStride;
            for (int column = 0; column < columns; ++column) {
                int index = in + column * pixelStride;
                if (index >= limit) {
                    return;
                }
                out[outIndex + column * outStep] = source.get(index);
            }
        }
    }
}
