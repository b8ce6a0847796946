package com.alvalin.sensor.biz.temperature;

/**
 * Success: (data, null); failure: (null, error).
 */
public interface ReadSensorDataNotifier {
    void onReadSensorData(SensorJsonData data, String error);
}
