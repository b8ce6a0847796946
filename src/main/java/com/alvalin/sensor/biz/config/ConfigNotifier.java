package com.alvalin.sensor.biz.config;

/**
 * Success: (config, null); failure: (null, error).
 */
public interface ConfigNotifier {
    void onReadConfig(Config config, String error);
}
