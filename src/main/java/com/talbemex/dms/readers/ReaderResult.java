package com.talbemex.dms.readers;

import com.talbemex.dms.payload.Payload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The payloads read from one frame or one stretch of audio.
 */
public class ReaderResult {
    protected final List<Payload> payloads = new ArrayList<>();
    /** Null until the reader has compared the payloads with its cache. */
    protected List<Payload> newPayloads = null;
    protected ImageFrame imageFrame = null;

    public List<Payload> getPayloads() {
        return Collections.unmodifiableList(payloads);
    }

    /**
     * @return the payloads the reader had not reported before; all payloads when the reader keeps
     * no cache
     */
    public List<Payload> getNewPayloads() {
        return newPayloads != null ? Collections.unmodifiableList(newPayloads) : getPayloads();
    }

    /**
     * @return a copy of the camera frame the payloads were read from, or null (audio, raw frames,
     * or no new payloads)
     */
    public ImageFrame getImageFrame() {
        return imageFrame;
    }
}
