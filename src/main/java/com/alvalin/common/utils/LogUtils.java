/*
 * Both methods pass msg through String.valueOf, so a null message is written as the text null.
 */
package com.alvalin.common.utils;

import android.util.Log;

/**
 * android.util.Log under one tag.
 */
public class LogUtils {
    private static final String TAG = "AlvaLinSDK";

    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
