package com.talbemex.dms.readers;

import java.util.HashMap;
import java.util.Map;

/**
 * Reader options that can also carry binary values, such as key bytes.
 */
public class ReaderOptionsExtended extends ReaderOptions {
    private final Map<String, byte[]> byteValues;

    public ReaderOptionsExtended(Map<String, String> values, Map<String, byte[]> byteValues) {
        super(values);
        this.byteValues = byteValues != null ? new HashMap<>(byteValues) : new HashMap<String, byte[]>();
    }

    public byte[] getValueBytes(String key) {
        return byteValues.get(key);
    }
}
