package com.talbemex.dms.imported.buffers;

/**
 * A buffer of audio samples held by a BufferPool. The subclass decides how the samples are
 * stored and returns that storage from getData().
 */
public abstract class AudioBuffer {
    protected final int channelCount;
    /** Samples per channel. */
    protected final int bufferSize;

    protected AudioBuffer(int channelCount, int bufferSize) {
        this.channelCount = channelCount;
        this.bufferSize = bufferSize;
    }

    public abstract Object getData();
}
