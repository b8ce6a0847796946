package com.talbemex.dms.imported.buffers;

/**
 * Creates the buffers of a BufferPool.
 */
public interface BufferFactory {
    AudioBuffer create();
}
