package com.talbemex.dms.internal.readers;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;

import nativelib.loading.core.LibraryLoader;

import com.talbemex.capture.camera.HelperCaptureFormat;
import com.talbemex.capture.camera.ImageData;
import com.talbemex.dms.SdkSession;
import com.talbemex.dms.internal.DetectionResult;
import com.talbemex.dms.internal.SdkInitProvider;
import com.talbemex.dms.internal.payload.PayloadDictionaryFactory;
import com.talbemex.dms.internal.perf.PerfTracker;
import com.talbemex.dms.internal.perf.TrackerRegistry;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.DataDictionary;
import com.talbemex.dms.readers.Manager;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.dms.readers.ReaderOptions;
import com.talbemex.dms.readers.image.DetectionRegion;

import java.util.List;

/**
 * Base of the image readers. It schedules reads (at most one per read interval, whatever the
 * camera's frame rate), keeps the detection region and turns it into pixel crops, and times the
 * reads. Frames come in through processImageFrame on the caller's thread and reach the subclass
 * hook processFrame (or readImage) there.
 * <p>
 * Subclasses were written against two spellings of this class; both are kept and lead to the same
 * state: startReader/initialize, stopReader/release, shouldRead/checkSensorState,
 * resultInfo/trackerData, tracker/registry, reportTiming/detailsEnabled, getRegion* / offset* and
 * size*, isRegionValid/isValidRegion, getFormatCode/toNativeFormat.
 */
public abstract class BarcodeReaderBase {

    /**
     * Debug logging for this tag turns on the timing and detail values in the read information.
     */
    private static final String TAG = "DMSReaders";

    protected final String name;
    /** The requested symbologies this reader handles. */
    protected final int readerMask;
    protected final ReaderOptions options;
    protected TrackerRegistry.SchedulingMode schedulingMode;
    protected final PerfTracker tracker;
    protected final PerfTracker registry;
    /** Expected length of one read, in milliseconds: the scheduling mode's interval. */
    protected long expectedReadTime;
    protected final boolean reportTiming;
    protected final boolean detailsEnabled;
    /** Information about the current read; cleared at the start of every frame. */
    protected final DataDictionary resultInfo = new DataDictionary();
    protected final DataDictionary trackerData = resultInfo;
    protected final PayloadDictionaryFactory payloadDictionaryFactory = new PayloadDictionaryFactory();
    /** Handle of the session the reader was built under, 0 when there is none. */
    protected final int sessionHandle;
    /** Native reader handles of the two subclass spellings; 0 while there is no native reader. */
    protected long nativeHandle = 0L;
    protected long handle = 0L;
    /** Normalized to the full frame. */
    protected DetectionRegion region = new DetectionRegion(new RectF(0, 0, 1, 1));

    private long minReadInterval = 0L;
    private long lastReadTime = Long.MIN_VALUE;
    private volatile boolean running = false;

    /**
     * @param mask          the requested symbologies; only those in symbologies are kept
     * @param includeNative load the barcode native core
     */
    protected BarcodeReaderBase(String name, TrackerRegistry.ReaderType readerType, int mask, ReaderOptions options,
                                TrackerRegistry.SchedulingMode schedulingMode, BaseReader.ImageSymbology[] symbologies,
                                boolean includeNative) throws UnsatisfiedLinkError, SecurityException {
        this.name = name;
        this.options = options;
        this.schedulingMode = schedulingMode;
        this.readerMask = mask & BaseReader.buildSymbologyMask(symbologies);
        this.reportTiming = Log.isLoggable(TAG, Log.DEBUG);
        this.detailsEnabled = reportTiming;
        this.tracker = TrackerRegistry.getInstance().createTracker(name, readerType, reportTiming, schedulingMode);
        this.registry = tracker;
        this.sessionHandle = SdkSession.getCurrentHandle();
        if (includeNative) {
            LibraryLoader.withLogger(Manager.mLogger).loadLibrary(SdkInitProvider.getAppContext(), "ImageBarcode");
        }
    }

    /**
     * Puts the per-read state back to its defaults: full-frame region, no read yet.
     */
    protected void prepare() {
        region = new DetectionRegion(new RectF(0, 0, 1, 1));
        resultInfo.clear();
        lastReadTime = Long.MIN_VALUE;
    }

    /**
     * Same as prepare.
     */
    protected void initDefaults() {
        prepare();
    }

    /**
     * Starts reading. Reads are at least threadWait milliseconds and one scheduling interval
     * apart; the scheduling mode is read here, so a subclass may change it before starting.
     */
    public void startReader(long threadWait) throws ReaderException {
        expectedReadTime = schedulingMode != null ? schedulingMode.getIntervalMs() : 0L;
        minReadInterval = Math.max(threadWait, expectedReadTime);
        lastReadTime = Long.MIN_VALUE;
        running = true;
    }

    /**
     * Same as startReader.
     */
    public void initialize(long threadWait) throws ReaderException {
        startReader(threadWait);
    }

    public void stopReader() {
        running = false;
    }

    /**
     * Stops the reader and frees what it holds. Subclasses that override stopReader have it
     * called from here.
     */
    public void release() {
        stopReader();
        TrackerRegistry.getInstance().releaseTracker(tracker);
    }

    /**
     * The public frame entry. The frame is only read while the reader runs; a final frame is
     * read even when the schedule would skip it.
     *
     * @param frameIndex counts the frames handed to the reader
     */
    public void processImageFrame(DetectionResult result, ImageData imageData, int frameIndex, boolean finalFrame) {
        if (running) {
            processFrame(result, imageData, frameIndex, finalFrame);
        }
    }

    /**
     * Per-frame hook; by default it hands the frame to readImage.
     */
    protected void processFrame(DetectionResult result, ImageData imageData, int index, boolean finalFrame) {
        readImage(result, imageData, index, finalFrame);
    }

    /**
     * Per-frame hook of the other spelling; reads nothing by default.
     *
     * @param scoreOnly true for a frame that must be read whatever the schedule
     */
    protected void readImage(DetectionResult result, ImageData imageData, int imageQualityScore, boolean scoreOnly) {
    }

    /**
     * True when the reader runs and a read interval has passed since the last read; a true answer
     * counts as a read.
     */
    protected boolean shouldRead() {
        if (!running) {
            return false;
        }
        // Wall time, not the UI clock: reads follow the frames as they really arrive.
        long now = System.nanoTime() / 1000000L;
        if (lastReadTime != Long.MIN_VALUE && now - lastReadTime < minReadInterval) {
            return false;
        }
        lastReadTime = now;
        return true;
    }

    /**
     * Same as shouldRead.
     */
    protected boolean checkSensorState() {
        return shouldRead();
    }

    /**
     * A null region means the full frame.
     */
    public void setDetectionRegion(DetectionRegion detectionRegion) {
        region = detectionRegion != null ? detectionRegion : new DetectionRegion(new RectF(0, 0, 1, 1));
    }

    protected int getRegionLeft(int width) {
        return clampToFrame(region.getLeft(), width);
    }

    protected int getRegionTop(int height) {
        return clampToFrame(region.getTop(), height);
    }

    protected int getRegionWidth(int width) {
        return clampToFrame(region.getRight(), width) - getRegionLeft(width);
    }

    protected int getRegionHeight(int height) {
        return clampToFrame(region.getBottom(), height) - getRegionTop(height);
    }

    protected int offsetX(int width) {
        return getRegionLeft(width);
    }

    protected int offsetY(int height) {
        return getRegionTop(height);
    }

    protected int sizeX(int width) {
        return getRegionWidth(width);
    }

    protected int sizeY(int height) {
        return getRegionHeight(height);
    }

    private static int clampToFrame(float normalized, int size) {
        return Math.round(Math.max(0f, Math.min(1f, normalized)) * size);
    }

    /**
     * @return true when there are points and all of them lie within the frame
     */
    protected boolean isRegionValid(int width, int height, List<Point> points) {
        if (points == null || points.isEmpty()) {
            return false;
        }
        for (Point point : points) {
            if (point.x < 0 || point.y < 0 || point.x > width || point.y > height) {
                return false;
            }
        }
        return true;
    }

    protected boolean isValidRegion(int width, int height, List<Point> points) {
        return isRegionValid(width, height, points);
    }

    /**
     * The native cores take Android's ImageFormat codes: NV21 for the single-buffer layout,
     * YUV_420_888 for three planes, RAW_SENSOR for raw frames.
     */
    protected int getFormatCode(HelperCaptureFormat format) {
        switch (format) {
            case YUV420P: return ImageFormat.YUV_420_888;
            case SENSOR_RAW: return ImageFormat.RAW_SENSOR;
            default: return ImageFormat.NV21;
        }
    }

    protected int toNativeFormat(HelperCaptureFormat format) {
        return getFormatCode(format);
    }
}
