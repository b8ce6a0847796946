package com.alvalin.sensor.connect.batch;

import java.util.List;

/**
 * Success: (null, values, the stream's 32-byte hash); failure: (the error, null, null).
 */
public interface ReadBatchTempNotify {
    void onTemperature(Object error, List<Integer> data, byte[] signHash);
}
