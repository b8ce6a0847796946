package com.talbemex.dms.readers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps frames by payload string until they are taken back. Only the most recent frames are kept,
 * so frames that are never taken do not pile up.
 */
public class ImageFrameStorage {

    private static final int MAX_FRAMES = 16;

    private final Map<String, ImageFrame> frames = new LinkedHashMap<String, ImageFrame>(MAX_FRAMES, 0.75f, false) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ImageFrame> eldest) {
            return size() > MAX_FRAMES;
        }
    };

    /**
     * Replaces a frame already stored for the payload.
     */
    public synchronized void storeFrame(String payload, ImageFrame frame) {
        frames.remove(payload);
        frames.put(payload, frame);
    }

    /**
     * @return the frame stored for the payload, or null
     */
    public synchronized ImageFrame removeFrame(String payload) {
        return frames.remove(payload);
    }
}
