package com.alvalin.sensor.connect;

import android.os.Handler;
import android.os.Looper;

/**
 * A worker thread's handler: it runs the commands sent to it and hands every result to the
 * report listener.
 */
public abstract class WorkerHandler extends Handler {
    protected ReportListener reportListener;

    public WorkerHandler(Looper looper) {
        super(looper);
    }

    public void setReportListener(ReportListener reportListener) {
        this.reportListener = reportListener;
    }

    /**
     * Drops what the handler holds of the device; called before its looper quits.
     */
    public abstract void setRelease();
}
