/*
 * Reads the server's answer to a Type 4 signature check; any field missing from the reply stays
 * false or null.
 */
package com.alvalin.prosdk.network.bean;

public class Type4Response {
    private boolean success;
    private boolean tampered;
    private String requestNo;

    public boolean isSuccess() {
        return success;
    }

    public boolean isTampered() {
        return tampered;
    }

    public String getRequestNo() {
        return requestNo;
    }
}
