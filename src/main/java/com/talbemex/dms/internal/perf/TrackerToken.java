package com.talbemex.dms.internal.perf;

/**
 * One timed span, from PerfTracker.begin to PerfTracker.end.
 */
public class TrackerToken {

    public enum TrackerState {
        Waiting,
        Reading,
        Buffering
    }

    final TrackerState state;
    final long startNanos;
    /** How long the span should take, in milliseconds; 0 when there is no expectation. */
    final long expectedMs;

    TrackerToken(TrackerState state, long expectedMs) {
        this.state = state;
        this.expectedMs = expectedMs;
        this.startNanos = System.nanoTime();
    }
}
