package com.talbemex.dms.internal.readers;

import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.readers.DataDictionary;

import java.util.HashSet;
import java.util.Set;

/**
 * Drops a payload that was already reported since the last reset, such as the same code found
 * twice in one frame.
 */
public class ResultFilter {

    private final Set<Payload> reported = new HashSet<>();

    /**
     * @return true if the payload was already seen; otherwise it is recorded and false is returned
     */
    public boolean isDuplicate(Payload payload, DataDictionary readInfo) {
        return !reported.add(payload);
    }

    public void reset() {
        reported.clear();
    }
}
