package com.alvalin.common.network.engine;

/**
 * A failure that carries a result code: a server reply that is not ok, or a chip that can't be
 * read.
 */
public class BaseException extends Exception {
    private final int code;

    public BaseException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
