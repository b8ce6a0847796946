package com.alvalin.sensor.network.bean;

/**
 * The server's signature of a sensor configuration (hex) and the time it signed it for (epoch s).
 */
public class SetConfigSignature {
    private String signature;
    private long timestamp;

    public String getSignature() {
        return signature;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
