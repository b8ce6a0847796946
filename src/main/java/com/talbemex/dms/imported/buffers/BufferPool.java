package com.talbemex.dms.imported.buffers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A fixed set of buffers passed from one producer to one consumer. The producer acquires a free
 * buffer, fills it and submits it; the consumer takes filled buffers in order and releases them
 * back to the free set.
 */
public class BufferPool {

    private final BlockingQueue<AudioBuffer> free;
    private final BlockingQueue<AudioBuffer> filled;
    private final PooledBuffer consumer = new PooledBuffer();
    private final BufferQueue producer = new BufferQueue();

    public BufferPool(int count, BufferFactory factory) {
        free = new LinkedBlockingQueue<>(count);
        filled = new LinkedBlockingQueue<>(count);
        for (int i = 0; i < count; i++) {
            free.add(factory.create());
        }
    }

    public PooledBuffer getConsumer() {
        return consumer;
    }

    public BufferQueue getQueue() {
        return producer;
    }

    /**
     * Drops the filled buffers that were not taken yet: they go back to the free set. A buffer the
     * consumer holds comes back when it is released.
     */
    public void clear() {
        AudioBuffer buffer;
        while ((buffer = filled.poll()) != null) {
            free.offer(buffer);
        }
    }

    /**
     * The consumer side.
     */
    public class PooledBuffer {
        /**
         * Blocks until a filled buffer is there.
         */
        public AudioBuffer take() throws InterruptedException {
            return filled.take();
        }

        public void release(AudioBuffer buffer) {
            free.offer(buffer);
        }

        /**
         * @return the next filled buffer without taking it, or null when none is waiting
         */
        public AudioBuffer peek() {
            return filled.peek();
        }
    }

    /**
     * The producer side.
     */
    public class BufferQueue {
        /**
         * @return a free buffer, or null when all are filled or held
         */
        public AudioBuffer acquire() {
            return free.poll();
        }

        public void submit(AudioBuffer buffer) {
            filled.offer(buffer);
        }
    }
}
