package com.talbemex.dms.readers;

import android.content.Context;

import com.talbemex.dms.internal.SdkInitProvider;

/**
 * A reader, resolver or view could not be set up or used. The message is the text of the given
 * string resource, or the given text.
 */
public class ReaderException extends Exception {

    public ReaderException(int stringResId) {
        super(textOf(stringResId));
    }

    public ReaderException(String message) {
        super(message);
    }

    private static String textOf(int stringResId) {
        Context context = SdkInitProvider.getAppContext();
        if (context != null) {
            try {
                return context.getString(stringResId);
            } catch (RuntimeException ignored) {
            }
        }
        return "Reader error 0x" + Integer.toHexString(stringResId);
    }
}
