package com.talbemex.dms.internal.perf;

import android.util.Log;

/**
 * Times a reader's waiting, reading and buffering. A verbose tracker logs the spans that take
 * longer than expected.
 */
public class PerfTracker {

    private final String name;
    private final TrackerRegistry.ReaderType readerType;
    private final boolean verbose;

    PerfTracker(String name, TrackerRegistry.ReaderType readerType, boolean verbose) {
        this.name = name;
        this.readerType = readerType;
        this.verbose = verbose;
    }

    public TrackerToken begin(TrackerToken.TrackerState state, long expectedMs) {
        return new TrackerToken(state, expectedMs);
    }

    /**
     * @return the span's length in milliseconds
     */
    public long end(TrackerToken token) {
        long elapsed = (System.nanoTime() - token.startNanos) / 1000000L;
        if (verbose && token.expectedMs > 0 && elapsed > token.expectedMs) {
            Log.d("PerfTracker", name + " (" + readerType + "): " + token.state + " took " + elapsed
                    + " ms, expected " + token.expectedMs + " ms");
        }
        return elapsed;
    }

    /**
     * Same as begin.
     */
    public TrackerToken start(TrackerToken.TrackerState state, long expectedMs) {
        return begin(state, expectedMs);
    }

    /**
     * Begins a span expected to fit in one frame interval of the scheduling mode.
     */
    public TrackerToken start(TrackerToken.TrackerState state, TrackerRegistry.SchedulingMode mode) {
        return begin(state, mode != null ? mode.getIntervalMs() : 0L);
    }

    /**
     * Same as end.
     */
    public long stop(TrackerToken token) {
        return end(token);
    }
}
