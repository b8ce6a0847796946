package com.alvalin.sensor.biz.versioninfo;

/**
 * Success: (version, 0, null); failure: (null, error code, message).
 */
public interface SensorVersionNotifier {
    void onReadSensorVersion(SensorVersion version, int code, String msg);
}
