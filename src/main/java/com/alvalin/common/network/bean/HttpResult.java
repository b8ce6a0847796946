/*
 * Holds one parsed server reply. Gson fills the fields by reflection, and data takes the type of
 * the TypeToken the caller parses with.
 */
package com.alvalin.common.network.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every server reply: {code, message, data}. Code 1 is success.
 */
public class HttpResult<T> {
    private int code;
    /**
     * Either key fills message, so a reply that sends msg is read the same way.
     */
    @SerializedName(value = "message", alternate = {"msg"})
    private String message;
    private T data;

    public boolean isOk() {
        // Any other code counts as failure, including 0 when the reply has no code field.
        return code == 1;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "HttpResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
