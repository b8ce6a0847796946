package com.alvalin.sensor.network.bean;

/**
 * Verdict on sensor data: "PASS" when genuine.
 */
public class VerifyResult {
    private String result;

    public String getResult() {
        return result;
    }
}
