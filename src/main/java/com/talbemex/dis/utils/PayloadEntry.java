package com.talbemex.dis.utils;

import com.talbemex.dms.payload.Payload;

/**
 * The payload the view resolved last for one kind of detection.
 */
public class PayloadEntry {
    private final Payload payload;

    public PayloadEntry(Payload payload) {
        this.payload = payload;
    }

    /**
     * @return true if the payload differs from this entry's
     */
    public boolean isNewPayload(Payload other) {
        return payload == null ? other != null : !payload.equals(other);
    }
}
