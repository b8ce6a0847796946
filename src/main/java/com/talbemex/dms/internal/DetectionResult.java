package com.talbemex.dms.internal;

import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.readers.DataDictionary;
import com.talbemex.dms.readers.ImageFrame;
import com.talbemex.dms.readers.ReaderResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The result the readers fill while reading one frame or one stretch of audio. A payload read
 * twice is listed once.
 */
public class DetectionResult extends ReaderResult {

    private int readerMask = 0;
    private int session = 0;

    /**
     * @param readInfo    how the payload was read (region, timings)
     * @param payloadInfo what the payload is, from the payload dictionary
     */
    public synchronized void addResult(Payload payload, DataDictionary readInfo, DataDictionary payloadInfo) {
        if (!payloads.contains(payload)) {
            payloads.add(payload);
        }
    }

    /**
     * Same as addResult.
     */
    public void report(Payload payload, DataDictionary readInfo, DataDictionary payloadInfo) {
        addResult(payload, readInfo, payloadInfo);
    }

    /**
     * Records which reader symbologies took part; masks of several readers add up.
     */
    public synchronized void setReaderMask(int mask) {
        readerMask |= mask;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public synchronized void setNewPayloads(List<Payload> newPayloads) {
        this.newPayloads = new ArrayList<>(newPayloads);
    }

    public void setImageFrame(ImageFrame imageFrame) {
        this.imageFrame = imageFrame;
    }
}
