package com.talbemex.dis.util.text;

/**
 * Texts of errors that name what went wrong.
 */
public class ErrorMessages {

    private ErrorMessages() {
    }

    public static String invalidOption(String optionName) {
        return "Invalid value for the reader option " + optionName;
    }
}
