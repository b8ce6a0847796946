package com.alvalin.common.network.bean.alilog;

import com.alvalin.common.network.engine.BaseException;

/**
 * A failed request for the error log: the request sent and the code and message it got. Only the
 * code and message of the exception are kept, so the bean serializes as plain JSON.
 */
public class ServerErrorBean {
    private Object request;
    private int code;
    private String message;

    public Object getRequest() {
        return request;
    }

    public void setRequest(Object request) {
        this.request = request;
    }

    public void setResponse(BaseException response) {
        if (response != null) {
            this.code = response.getCode();
            this.message = response.getMessage();
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
