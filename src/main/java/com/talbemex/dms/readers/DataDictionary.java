package com.talbemex.dms.readers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values that describe a read (timings, read region, decoded text), in insertion order.
 */
public class DataDictionary {
    private final Map<String, Object> map = new LinkedHashMap<>();

    public void setValue(String key, Object value) {
        map.put(key, value);
    }

    /**
     * The backing map, so changes to it change the dictionary.
     */
    public Map<String, Object> getMap() {
        return map;
    }

    /**
     * A shallow copy: the values themselves are shared.
     */
    public DataDictionary copy() {
        DataDictionary copy = new DataDictionary();
        copy.map.putAll(map);
        return copy;
    }

    public void clear() {
        map.clear();
    }
}
