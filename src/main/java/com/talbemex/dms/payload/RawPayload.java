package com.talbemex.dms.payload;

/**
 * A payload read from an image watermark, given as the payload path the detector reports.
 * Private payloads are only meant for their owner's resolver.
 */
public class RawPayload extends Payload {
    private final boolean isPrivate;

    public RawPayload(String payloadPath, boolean isPrivate) {
        super(payloadPath);
        this.isPrivate = isPrivate;
    }

    public boolean isPrivate() {
        return isPrivate;
    }
}
