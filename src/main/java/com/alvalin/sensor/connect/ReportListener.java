package com.alvalin.sensor.connect;

/**
 * Takes what a worker thread has to report; called on that worker thread.
 */
public interface ReportListener {
    void report(Object object);
}
