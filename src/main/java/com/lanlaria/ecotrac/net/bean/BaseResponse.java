/*
 * Generic answer envelope with plain getters and setters. A field the answer leaves out keeps its
 * Java default: result and message stay null, and success stays false.
 */
package com.lanlaria.ecotrac.net.bean;

/**
 * Envelope of every server answer: {"result": T, "message": "...", "success": true}.
 */
public class BaseResponse<T> {
    private T result;
    private String message;
    private boolean success;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
