/*
 * Streams raw audio bytes to a native detector through a pool of direct buffers, and turns the
 * detector's JSON output into detection results. feed copies caller bytes into the current pooled
 * buffer under lock and submits each buffer once it is full. A maximum-priority processing thread
 * takes submitted buffers, hands them to the native handle through pushBuffer, and returns them to
 * the pool. initialize must run before feed, and release stops the thread and frees the handle. In
 * synchronous mode feed blocks on resultLock until the processing thread has handled a buffer, and
 * process returns pendingResult; otherwise results go to the listener.
 */
package com.talbemex.dms.internal.readers.audioreader;

import android.util.Log;

import analytics.feature.log.FeatureLogger;

import com.talbemex.dms.imported.buffers.AudioBuffer;
import com.talbemex.dms.imported.buffers.BufferFactory;
import com.talbemex.dms.imported.buffers.BufferPool;
import com.talbemex.dms.internal.DetectionResult;
import com.talbemex.dms.internal.ReaderBase;
import com.talbemex.dms.internal.SdkInitProvider;
import com.talbemex.dms.internal.payload.PayloadDictionaryFactory;
import com.talbemex.dms.internal.perf.PerfTracker;
import com.talbemex.dms.internal.perf.TrackerRegistry;
import com.talbemex.dms.internal.perf.TrackerToken;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.DataDictionary;
import com.talbemex.dms.readers.Manager;
import com.talbemex.dms.readers.ReaderResult;
import com.talbemex.dms.readers.ResultListener;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioNative extends ReaderBase {

    /**
     * Consumer loop for the processing thread: it gets the pool's consumer once, then pushes one
     * buffer per pass until the thread is interrupted.
     */
    private class ProcessingTask implements Runnable {

        @Override
        public void run() {
            BufferPool.PooledBuffer pooledBuffer = bufferPool.getConsumer();
            // Thread.interrupted clears the flag as it reads it; release ends this loop through
            // thread.interrupt.
            while (!Thread.interrupted()) {
                try {
                    pushBuffer(AudioNative.this, pooledBuffer);
                } catch (Exception e) {
                    // Any exception from pushBuffer, not only an interrupt, ends the loop and the
                    // thread, after which nothing consumes submitted buffers.
                    break;
                }
            }
        }
    }

    /**
     * Each pooled buffer holds one channel of 2048 samples, which DirectBuffer sizes to 2 * 1 *
     * 2048 = 4096 bytes.
     */
    private static class DirectBufferFactory implements BufferFactory {
        @Override
        public AudioBuffer create() {
            return new DirectBuffer(1, 2048);
        }
    }

    private static class DirectBuffer extends AudioBuffer {
        final ByteBuffer buffer;

        DirectBuffer(int channelCount, int bufferSize) {
            super(channelCount, bufferSize);
            this.buffer = ByteBuffer.allocateDirect(2 * channelCount * bufferSize);
        }

        @Override
        public Object getData() {
            return this.buffer;
        }
    }

    private class ProcessingThread extends Thread {
        ProcessingThread() {
            super(new ProcessingTask());
        }
    }

    /**
     * Handles one buffer on the processing thread: it applies any pending reset, passes the idle
     * flag and the buffer bytes to the native detector, then returns the buffer to the pool.
     */
    static void pushBuffer(AudioNative audioNative, BufferPool.PooledBuffer pooledBuffer) throws Exception {
        try {
            TrackerToken waitingToken = audioNative.tracker.begin(TrackerToken.TrackerState.Waiting, 0L);
            AudioBuffer audioBuffer = pooledBuffer.take();
            // feed submits a buffer only once it is filled to capacity, and rewind moves the
            // position back to 0 without changing the limit, so remaining() below is the full 4096
            // bytes.
            ByteBuffer buffer = (ByteBuffer) audioBuffer.getData();
            ((Buffer) buffer).rewind();
            // compareAndSet clears the flag in the same step that reads it, so any number of
            // overflows in feed between two buffers cause a single native reset, run on this
            // thread just before the next buffer.
            if (audioNative.resetPending.compareAndSet(true, false)) {
                audioNative.nativeReset(audioNative.nativeHandle);
            }
            // With 4096 bytes, the Reading estimate below is 4096 / 32000 * 1000 = 128 ms.
            audioNative.tracker.end(waitingToken);
            // buffer duration in milliseconds at 32000 bytes per second
            TrackerToken readingToken = audioNative.tracker.begin(TrackerToken.TrackerState.Reading,
                    (long) (buffer.remaining() / 32000.0f * 1000.0f));
            audioNative.nativeSetIdle(audioNative.nativeHandle, audioNative.idle.get() ? 1 : 0);
            audioNative.nativeReceiveData(audioNative.nativeHandle, buffer, buffer.remaining());
            audioNative.tracker.end(readingToken);
            pooledBuffer.release(audioBuffer);
        } finally {
            // The notify runs in finally, so a feed blocked in synchronous mode wakes after each
            // buffer even when a native call throws.
            if (audioNative.synchronous) {
                synchronized (audioNative.resultLock) {
                    audioNative.resultLock.notify();
                }
            }
        }
    }

    /**
     * Each object in the array with a non-zero "detect" value yields one DetectionResult whose
     * payload is built from its "cpm_path" string. In synchronous mode each match overwrites
     * pendingResult, so only the last one is kept. A JSONException from bad JSON or a missing key
     * is logged, and matches handled before it stand.
     */
    private void parseResultString(String resultString) {
        try {
            JSONArray resultArray = new JSONArray(resultString);
            for (int i=0;i<resultArray.length();i++) {
                JSONObject resultObject = (JSONObject)resultArray.get(i);
                if (resultObject.getInt("detect")!=0) {
                    String cpmPath = resultObject.getString("cpm_path");
                    Payload payload = new Payload(cpmPath);
                    DetectionResult detectionResult = new DetectionResult();
                    detectionResult.addResult(payload, new DataDictionary(), payloadDictionaryFactory.create(payload));
                    if (synchronous) {
                        pendingResult = detectionResult;
                    } else {
                        notifyResult(listener, detectionResult, BaseReader.ResultType.Audio);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("AudioNative", "Invalid JSON data returned from native detector");
        }
    }

    /**
     * Does nothing while nativeHandle is non-zero. A tracker is created on each attempt and
     * released again if the native side returns 0. The pool is built only once and kept across
     * release and initialize: 156 buffers of 4096 bytes, about 156 * 128 ms = 20 s of audio.
     */
    public void initialize() {
        synchronized (lock) {
            if (nativeHandle == 0) {
                tracker = TrackerRegistry.getInstance().createTracker("AudioNative", TrackerRegistry.ReaderType.Audio, false,
                        TrackerRegistry.SchedulingMode.Realtime);
                sampleCount = 0L;
                nativeHandle = nativeInitialize(initFlags);
                if (nativeHandle != 0) {
                    if (bufferPool == null) {
                        bufferPool = new BufferPool(156, new DirectBufferFactory());
                    }
                    processingThread = new ProcessingThread();
                    processingThread.setPriority(Thread.MAX_PRIORITY);
                    processingThread.start();
                } else {
                    Log.e("AudioNative", "Native code initialization failed");
                    TrackerRegistry.getInstance().releaseTracker(tracker);
                }
            }
        }
    }

    /**
     * The processing thread is joined before the pool is cleared and the handle freed, so no
     * pushBuffer call can reach either afterwards. Setting nativeHandle to 0 lets initialize run
     * again and makes feed only log an error.
     */
    public void release() {
        synchronized (lock) {
            if (nativeHandle != 0) {
                ProcessingThread thread = this.processingThread;
                thread.interrupt();
                boolean joined = false;
                boolean interrupted = false;
                // If the calling thread is interrupted, the join is retried and the interrupt is
                // set again once joined.
                while (!joined) {
                    try {
                        thread.join();
                        joined = true;
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                if (this.currentBuffer != null) {
                    this.bufferPool.getQueue().submit(this.currentBuffer);
                }
                this.currentBuffer = null;
                this.bufferPool.clear();
                nativeDeinitialize(nativeHandle);
                this.nativeHandle = 0L;
                TrackerRegistry.getInstance().releaseTracker(this.tracker);
            }
        }
    }

    /**
     * feed blocks until a waiting buffer has been handled, so pendingResult is read after that
     * buffer's parse. In asynchronous mode parsing never sets pendingResult.
     */
    public ReaderResult process(byte[] data, int length) {
        feed(data, length);
        return pendingResult;
    }

    /**
     * Only the payload dictionary factory is cleared; the native detector, queued audio and the
     * current buffer are left as they are.
     */
    public void reset() {
        this.payloadDictionaryFactory.clear();
    }

    /**
     * Copies length bytes from the start of data into pooled buffers. Example: with no current
     * buffer, 5000 bytes fill and submit one 4096-byte buffer, leave 904 bytes in a new current
     * buffer, and add 2048 + 452 = 2500 to sampleCount.
     */
    public void feed(byte[] data, int length) {
        // Read into a local once, so begin and end use the same tracker even if initialize or
        // release replaces the field meanwhile.
        PerfTracker tracker = this.tracker;
        TrackerToken bufferingToken = tracker != null ? tracker.begin(TrackerToken.TrackerState.Buffering, 0L) : null;
        synchronized (this.lock) {
            if (this.nativeHandle != 0) {
                int offset = 0;
                BufferPool.BufferQueue queue = this.bufferPool.getQueue();
                while (length > 0) {
                    if (this.currentBuffer == null) {
                        this.currentBuffer = queue.acquire();
                        // A newly acquired buffer is cleared so writing starts at position 0 with
                        // the limit at full capacity.
                        if (this.currentBuffer != null) {
                            ((Buffer) this.currentBuffer.getData()).clear();
                        }
                    }
                    // no free buffer left: drop the queued audio and reset the detector
                    while (this.currentBuffer == null) {
                        // The audio cleared here leaves a gap in the stream, so the processing
                        // thread resets the detector before its next buffer.
                        this.resetPending.set(true);
                        this.bufferPool.clear();
                        this.currentBuffer = queue.acquire();
                    }
                    ByteBuffer byteBuffer = (ByteBuffer) this.currentBuffer.getData();
                    // Room left in the current buffer, capped below at length, so put never
                    // overflows the buffer or reads past the input.
                    int count = byteBuffer.capacity() - byteBuffer.position();
                    if (count > length) {
                        count = length;
                    }
                    byteBuffer.put(data, offset, count);
                    if (byteBuffer.position() == byteBuffer.capacity()) {
                        queue.submit(this.currentBuffer);
                        this.currentBuffer = null;
                    }
                    offset += count;
                    length -= count;
                    // Two bytes count as one sample, as in DirectBuffer; an odd count drops its
                    // half sample from the tally.
                    this.sampleCount += count / 2;
                }
                if(synchronous) {
                    synchronized (resultLock) {
                        try {
                            // pendingResult is set to an empty DetectionResult only when a buffer
                            // is waiting, so process returns it unless parsing replaces it; with
                            // nothing waiting, the earlier value stays. The wait keeps this.lock
                            // held.
                            if (bufferPool.getConsumer().peek()!=null) {
                                this.pendingResult = new DetectionResult();
                                resultLock.wait();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Log.e("AudioNative", "native code is not initialized!");
            }
        }
        if (tracker != null) {
            tracker.end(bufferingToken);
        }
    }

    private native void nativeDeinitialize(long handle);

    private native long nativeInitialize(int initFlags);

    private native void nativeReceiveData(long handle, ByteBuffer buffer, int length);

    private native void nativeReset(long handle);

    private native void nativeSetIdle(long handle, int idle);

    /**
     * Guards nativeHandle, currentBuffer, the pool and the processing thread across initialize,
     * release and feed.
     */
    private final Object lock = new Object();
    /**
     * Used only for the synchronous handoff: feed waits on it and pushBuffer notifies it.
     */
    private final Object resultLock = new Object();

    /**
     * Zero means not initialized; every native call takes this handle.
     */
    private long nativeHandle;

    private BufferPool bufferPool;
    private AudioBuffer currentBuffer;
    private ProcessingThread processingThread;

    private long sampleCount;
    private final int initFlags;
    private PerfTracker tracker;

    private final PayloadDictionaryFactory payloadDictionaryFactory = new PayloadDictionaryFactory();

    private boolean synchronous = false;

    private ResultListener listener;
    private ReaderResult pendingResult;

    /**
     * Set by feed when no free buffer is left, and cleared by pushBuffer when it applies the
     * reset.
     */
    private final AtomicBoolean resetPending = new AtomicBoolean(false);
    private final AtomicBoolean idle = new AtomicBoolean(false);

    public AudioNative(ResultListener listener,
            int initFlags)
            throws UnsatisfiedLinkError, SecurityException {
        this.listener = listener;
        this.initFlags = initFlags;

        FeatureLogger.from(Manager.mLogger).logFeature(SdkInitProvider.getAppContext(), "AudioWatermark");
    }

    /**
     * No listener is kept with this form; with synchronous set, results are read through process.
     */
    public AudioNative(boolean synchronous,
                       int initFlags)
            throws UnsatisfiedLinkError, SecurityException {
        this.synchronous = synchronous;
        this.initFlags = initFlags;

        FeatureLogger.from(Manager.mLogger).logFeature(SdkInitProvider.getAppContext(), "AudioWatermark");
    }
}
