package com.talbemex.dms.internal.perf;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates and keeps the performance trackers of the active readers.
 */
public class TrackerRegistry {

    public enum ReaderType {
        Audio,
        Barcode,
        Talbemex
    }

    /**
     * How often a reader reads: its frame interval in milliseconds (0 means every frame).
     */
    public enum SchedulingMode {
        Realtime(0),
        Medium(50),
        FixedRate_10fps(100);

        private final long intervalMs;

        SchedulingMode(long intervalMs) {
            this.intervalMs = intervalMs;
        }

        public long getIntervalMs() {
            return intervalMs;
        }
    }

    private static TrackerRegistry instance;

    private final List<PerfTracker> trackers = new ArrayList<>();

    private TrackerRegistry() {
    }

    public static synchronized TrackerRegistry getInstance() {
        if (instance == null) {
            instance = new TrackerRegistry();
        }
        return instance;
    }

    /**
     * @param verbose log spans that take longer than expected
     */
    public synchronized PerfTracker createTracker(String name, ReaderType readerType, boolean verbose,
                                                  SchedulingMode schedulingMode) {
        PerfTracker tracker = new PerfTracker(name, readerType, verbose);
        trackers.add(tracker);
        return tracker;
    }

    public synchronized void releaseTracker(PerfTracker tracker) {
        trackers.remove(tracker);
    }
}
