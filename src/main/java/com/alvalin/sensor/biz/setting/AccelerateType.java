package com.alvalin.sensor.biz.setting;

/**
 * Accelerometer preset a caller may choose; the configuration written keeps its fixed settings.
 */
public enum AccelerateType {
    DEFAULT
}
