/*
 * Pairs a time with a message; neither setter checks its input, so a zero time or a null message
 * is kept as given.
 */
package com.alvalin.sensor.biz.log;

/**
 * One log line: when (ms) and what.
 */
public class LogBean {
    private long time;
    private String message;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
