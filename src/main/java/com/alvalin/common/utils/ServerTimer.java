package com.alvalin.common.utils;

/**
 * The server's clock, kept as an offset from the local one. Network sets the offset from the Date
 * header of each reply.
 */
public class ServerTimer {
    private static volatile long timeOffset = 0;

    private ServerTimer() {
    }

    public static void setTimeOffset(long offsetMillis) {
        timeOffset = offsetMillis;
    }

    /**
     * Server time in epoch milliseconds.
     */
    public static long getServerTime() {
        return System.currentTimeMillis() + timeOffset;
    }
}
