// Stand-in for the scanner library's result listener; ScanSurfaceView calls it on the main thread.
package com.google.zxing.client.android.other;

import android.graphics.Bitmap;

public interface OnScanCallback {

    /** A code was read: its text, and the frame it was read from (grey, half size) or null. */
    void onScanSuccess(String resultTxt, Bitmap barcode);

    /** The camera could not be opened or started. */
    void onFail(String msg);

    void onStopScan();

    void onRestartScan();
}
