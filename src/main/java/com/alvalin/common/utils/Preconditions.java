package com.alvalin.common.utils;

import android.text.TextUtils;

public class Preconditions {

    private Preconditions() {
    }

    /**
     * Throws IllegalArgumentException with the given message for a null or empty value.
     */
    public static void checkParameterNotEmpty(String value, String message) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
    }
}
