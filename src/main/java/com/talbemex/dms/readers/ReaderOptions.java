/*
 * Keeps its own copy of a string map and reads options from it, with the static helpers turning a
 * missing key into false or the caller's default and parsing numbers leniently.
 */
package com.talbemex.dms.readers;

import java.util.HashMap;
import java.util.Map;

/**
 * Named string options for readers. The static helpers accept null options, which behave as an
 * empty set.
 */
public class ReaderOptions {
    private final Map<String, String> values;

    public ReaderOptions(Map<String, String> values) {
        // Copying the map keeps later changes to the caller's map from reaching the reader.
        this.values = values != null ? new HashMap<>(values) : new HashMap<String, String>();
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public static boolean isOptionPresent(ReaderOptions options, String key) {
        return options != null && options.getValue(key) != null;
    }

    public static boolean isOptionSet(ReaderOptions options, String key, String value) {
        // A null value never matches, even when the key is absent.
        return options != null && value != null && value.equals(options.getValue(key));
    }

    /**
     * A missing or non-numeric value gives the default.
     */
    public static int getIntegerValue(ReaderOptions options, String key, int defaultValue) {
        String value = options != null ? options.getValue(key) : null;
        if (value != null) {
            try {
                // Spaces are trimmed first, so " 12 " gives 12, while "1.5" or an empty string
                // falls through to the default.
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    public static String getStringValue(ReaderOptions options, String key, String defaultValue) {
        String value = options != null ? options.getValue(key) : null;
        return value != null ? value : defaultValue;
    }
}
