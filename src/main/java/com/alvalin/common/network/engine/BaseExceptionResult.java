package com.alvalin.common.network.engine;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of a non-2xx reply: {code, message}.
 */
class BaseExceptionResult {
    private int code;
    @SerializedName(value = "message", alternate = {"msg"})
    private String message;

    int getCode() {
        return code;
    }

    String getMessage() {
        return message;
    }
}
