package com.talbemex.capture.camera;

/**
 * Layout of the data held by an ImageData.
 */
public enum HelperCaptureFormat {
    /** One buffer: a full-size Y plane followed by interleaved V/U samples (Camera 1 NV21). */
    YUV420,
    /** Three planes (Y, U, V), each with its own row and pixel stride (Camera 2 YUV_420_888). */
    YUV420P,
    /** A single plane of raw sensor data (Camera 2 RAW_SENSOR). */
    SENSOR_RAW
}
