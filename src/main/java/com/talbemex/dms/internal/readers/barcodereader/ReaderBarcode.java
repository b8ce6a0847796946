/*
 * Reads barcodes from camera frames through a native decoder. The constructor turns reader options
 * into invert, read-distance, ITF length and entry-20 settings; startReader then creates the
 * native handle and passes them on, and stopReader frees it. For each frame that shouldRead
 * admits, readImage crops to the read region and calls the three-plane or one-plane native read.
 * decodeResults turns the returned JSON into payloads, shifts region points back to full-image
 * coordinates and drops duplicates through the result filter.
 */
package com.talbemex.dms.internal.readers.barcodereader;

import android.graphics.Point;
import android.util.Log;

import analytics.feature.log.FeatureLogger;

import com.talbemex.capture.camera.HelperCaptureFormat;
import com.talbemex.capture.camera.ImageData;
import com.talbemex.capture.camera.ImagePlane;
import com.talbemex.dis.util.text.ErrorMessages;
import com.talbemex.dms.internal.DetectionResult;
import com.talbemex.dms.internal.SdkInitProvider;
import com.talbemex.dms.internal.perf.TrackerRegistry;
import com.talbemex.dms.internal.perf.TrackerToken;
import com.talbemex.dms.internal.readers.BarcodeReaderBase;
import com.talbemex.dms.internal.readers.ResultFilter;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.DataDictionary;
import com.talbemex.dms.readers.Manager;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.dms.readers.ReaderOptions;

import java.util.List;

public class ReaderBarcode extends BarcodeReaderBase {

    /**
     * The ordinal goes to the native side, so Near, Far and Both arrive as 0, 1 and 2; reordering
     * the constants changes what it receives.
     */
    private enum Distance { Near, Far, Both }

    static final String BARCODES_READ_DISTANCE = "TraditionalBarcodeReadDistance";
    static final String BARCODES_READ_DISTANCE_NEAR = "Distance_Near";
    static final String BARCODES_READ_DISTANCE_FAR = "Distance_Far";
    static final String BARCODES_READ_DISTANCE_FULL_RANGE = "Distance_FullRange";

    static final String INVERT_ENABLED = "OptionEntry1";
    static final String OPTION_ENTRY20 = "OptionEntry20";
    private static final String ITF_MIN_LENGTH = "ITF_BarcodeMinLength";
    private static final String INVERTED_READ_INTERVAL = "InvertedReadInterval";


    /**
     * Twelve symbologies, used by isSymbologySupported and passed to the base class.
     */
    private static final BaseReader.ImageSymbology[] SYMBOLOGIES = new BaseReader.ImageSymbology[]{
        BaseReader.ImageSymbology.Image_1D_UPCA,
        BaseReader.ImageSymbology.Image_1D_UPCE,
        BaseReader.ImageSymbology.Image_1D_EAN13,
        BaseReader.ImageSymbology.Image_1D_EAN8,
        BaseReader.ImageSymbology.Image_1D_Code39,
        BaseReader.ImageSymbology.Image_1D_Code128,
        BaseReader.ImageSymbology.Image_1D_DataBar,
        BaseReader.ImageSymbology.Image_1D_DataBar_Expanded,
        BaseReader.ImageSymbology.Image_QRCode,
        BaseReader.ImageSymbology.Image_1D_ITF_GTIN_14,
        BaseReader.ImageSymbology.Image_1D_ITF_Variable,
        BaseReader.ImageSymbology.Image_PDF417,
    };

    private native void nativeSetOptions(long handle, boolean invertEnabled, int readDistance, int itfMinLength, int option20);
    private native long nativeInitialize(int mask);
    private native String nativeReadImageP(long handle, Object destBuffer, Object uData, Object vData, int imageWidth, int imageHeight, int yStride, int yPixelStride, int uStride, int uPixelStride, int x, int y, int wd, int ht, int rotation, boolean image_inverted, int symbologyMask);
    private native String nativeReadImageSP(long handle, Object srcBuffer, int imageWidth, int imageHeight, int stride, int x, int y, int wd, int ht, int rotation, boolean image_inverted, int symbologyMask);
    private native void nativeUninitialize(long handle);


    private boolean invertEnabled;
    private int invertedReadInterval;

    private Distance readDistance;

    private final ResultFilter resultFilter;

    private int imageWidth;
    private int imageHeight;

    private int offsetX;
    private int offsetY;

    /**
     * Counts native reads while invertedReadInterval is positive and is never reset, so inverted
     * reads follow one sequence for the reader's lifetime.
     */
    private int frameCounter;

    private int entry20Value;

    private final int itfMinLength;

    /**
     * The base class is set up and prepare runs before any option is read. A bad
     * InvertedReadInterval or ITF_BarcodeMinLength throws ReaderException before startReader, so
     * no native handle is created.
     */
    public ReaderBarcode(
            int mask,
            ReaderOptions options,
            boolean includeNative) throws UnsatisfiedLinkError, SecurityException, ReaderException {

        super("Barcode", TrackerRegistry.ReaderType.Barcode, mask, options, TrackerRegistry.SchedulingMode.Medium,
                SYMBOLOGIES, includeNative);
        prepare();

        FeatureLogger.from(Manager.mLogger).logFeature(SdkInitProvider.getAppContext(), "ImageBarcode");
        invertEnabled = true;
        invertedReadInterval = 0;
        readDistance = Distance.Near;
        resultFilter = new ResultFilter();
        frameCounter = 0;

        if (null != options) {
            String invertedReadIntervalOption = options.getValue(INVERTED_READ_INTERVAL);
            if (null != invertedReadIntervalOption) {
                try {
                    // A non-numeric value throws ReaderException. Zero or a negative value turns
                    // inverted reads off (see isInvertedReadFrame).
                    invertedReadInterval = Integer.parseInt(invertedReadIntervalOption);
                } catch (NumberFormatException e) {
                    throw new ReaderException(ErrorMessages.invalidOption(INVERTED_READ_INTERVAL));
                }
            }
        }

        invertEnabled = !ReaderOptions.isOptionSet(options, INVERT_ENABLED, "0");
        entry20Value = ReaderOptions.getIntegerValue(options, OPTION_ENTRY20, 0);
        String readDistanceValue =
                ReaderOptions.getStringValue(options, BARCODES_READ_DISTANCE, "");
        // An empty, missing or unknown distance value falls back to Near.
        switch (readDistanceValue) {
            case BARCODES_READ_DISTANCE_FULL_RANGE:
                this.readDistance = Distance.Both;
                break;
            case BARCODES_READ_DISTANCE_FAR:
                this.readDistance = Distance.Far;
                break;
            default:
                this.readDistance = Distance.Near;
                break;
        }
        // Far and full-range reads switch scheduling to a fixed 10 frames per second; Near keeps
        // the Medium mode given to the base class.
        if (this.readDistance!=Distance.Near) {
            schedulingMode = TrackerRegistry.SchedulingMode.FixedRate_10fps;
        }

        itfMinLength = ReaderOptions.getIntegerValue(options, ITF_MIN_LENGTH, 10);

        // Accepted values are 8, 10, 12 and so on up to 24; 9 or 26 throw ReaderException, and the
        // default 10 passes.
        if (itfMinLength < 8 || 24 < itfMinLength || itfMinLength % 2 != 0) {
            throw new ReaderException(ErrorMessages.invalidOption(ITF_MIN_LENGTH));
        }

        this.offsetX = 0;
        this.offsetY = 0;

        // 1000 / 60 is integer division, so the wait passed is 16 ms.
        startReader(1000 / 60);
    }

    /**
     * True when the mask includes at least one of the twelve symbologies in SYMBOLOGIES.
     */
    public static boolean isSymbologySupported(int mask) {
        boolean isSupported = false;
        for (BaseReader.ImageSymbology symbology : SYMBOLOGIES) {
            if (symbology.withinMask(mask)) {
                isSupported = true;
                break;
            }
        }
        return isSupported;
    }

    @Override
    public void startReader(long threadwait) throws ReaderException {
        super.startReader(threadwait);
        nativeHandle = nativeInitialize(readerMask);
        nativeSetOptions(nativeHandle, this.invertEnabled, this.readDistance.ordinal(), this.itfMinLength, this.entry20Value);
    }

    @Override
    public void stopReader() {
        super.stopReader();
        nativeUninitialize(nativeHandle);
        nativeHandle = 0L;
    }

    /**
     * Increments frameCounter only when the interval is positive; with an interval of 3, the
     * third, sixth and ninth calls return true. Each native read evaluates this once in its
     * argument list, so frames that shouldRead skips are not counted.
     */
    private boolean isInvertedReadFrame() {
        return (invertedReadInterval > 0) && (++frameCounter) % invertedReadInterval == 0;
    }

    @Override
    protected void readImage(DetectionResult result, ImageData imageData, int imageQualityScore, boolean scoreOnly) {
        resultInfo.clear();

        // Don't try to detect anything if the current frame image is RAW
        if (imageData.mImageFormat == HelperCaptureFormat.SENSOR_RAW) {
            return;
        }

        if (shouldRead() || scoreOnly) {
            result.setReaderMask(readerMask);
            TrackerToken readToken = tracker.begin(TrackerToken.TrackerState.Reading, expectedReadTime);

            this.imageWidth = imageData.mWidth;
            this.imageHeight = imageData.mHeight;
            // Offsets place the read region in the full image and are kept in fields for
            // decodeResults to shift points back; the top offset is rounded up to even below, so 5
            // becomes 6 and 4 stays 4.
            this.offsetX = getRegionLeft(imageData.mWidth);
            this.offsetY = getRegionTop(imageData.mHeight);
            // keep the vertical offset even
            this.offsetY += this.offsetY % 2;


            String barcodesJson = null;
            if (imageData.mImageData instanceof ImagePlane[]) {
                ImagePlane[] planes = (ImagePlane[]) imageData.mImageData;

                // Any format other than YUV420P is read from plane 0 alone with mRowBytes as its
                // stride; YUV420P passes all three planes with their own row and pixel strides.
                if (imageData.mImageFormat != HelperCaptureFormat.YUV420P) {
                    barcodesJson = nativeReadImageSP(nativeHandle, planes[0].mPlane, imageData.mWidth, imageData.mHeight, imageData.mRowBytes, offsetX, offsetY, getRegionWidth(imageData.mWidth), getRegionHeight(imageData.mHeight), getFormatCode(imageData.mImageFormat), isInvertedReadFrame(), imageQualityScore);
                } else {
                    barcodesJson = nativeReadImageP(nativeHandle, planes[0].mPlane, planes[1].mPlane, planes[2].mPlane, imageData.mWidth, imageData.mHeight, planes[0].mRowStride, planes[0].mPixelStride, planes[1].mRowStride, planes[1].mPixelStride, offsetX, offsetY, getRegionWidth(imageData.mWidth), getRegionHeight(imageData.mHeight), getFormatCode(imageData.mImageFormat), isInvertedReadFrame(), imageQualityScore);
                }
            } else {
                // barcodesJson stays null, so decodeResults adds nothing, but timing is still recorded.
                Log.e("ReaderBarcode", "Invalid image format in barcode reader");
            }
            // The read time, including reads of an unusable image format, is stored as
            // Elapsed_Barcode only when reportTiming is on.
            long duration = tracker.end(readToken);
            if (reportTiming) {
                resultInfo.setValue("Elapsed_Barcode", duration);
            }
            TrackerToken bufferToken = tracker.begin(TrackerToken.TrackerState.Buffering, 0L);
            decodeResults(barcodesJson, result);
            tracker.end(bufferToken);
        }
    }

    /**
     * Region points come back relative to the cropped read region and are shifted to full-image
     * coordinates. Points failing isRegionValid, and a barcode without points, leave no ReadRegion
     * in resultInfo, so an earlier barcode's region is not reported.
     */
    private void decodeResults(String barcodesJson, DetectionResult result) {
        if (barcodesJson != null) {
            BarcodeDecoder barcodeDecoder = new BarcodeDecoder();
            if (barcodeDecoder.parse(barcodesJson) && barcodeDecoder.hasResults()) {
                // for each detected barcode
                for (BarcodeResult barcode : barcodeDecoder.getResults()) {
                    BarcodeRegion region = barcode.getRegion();
                    BarcodePayloadReader payloadReader = new BarcodePayloadReader(barcode);
                    Payload payload = new Payload(payloadReader.toPayloadString());
                    // Decode_Barcode and DistanceFromCenterSquared are overwritten for each
                    // barcode; the copy taken below fixes them for this barcode's result.
                    resultInfo.setValue("Decode_Barcode", payload.getPayloadString());
                    resultInfo.setValue("DistanceFromCenterSquared", barcode.getCenterDistance());
                    if (region != null) {
                        List<Point> coordinates = region.getPoints();
                        if (this.offsetX != 0 || this.offsetY != 0) {
                            for (Point point : coordinates) {
                                // offset changes the points in place, so the region held by
                                // barcode is itself moved to full-image coordinates.
                                point.offset(this.offsetX, this.offsetY);
                            }
                        }
                        if (isRegionValid(this.imageWidth, this.imageHeight, coordinates)) {
                            resultInfo.setValue("ReadRegion", coordinates);
                        } else {
                            resultInfo.getMap().remove("ReadRegion");
                        }
                    } else {
                        resultInfo.getMap().remove("ReadRegion");
                    }

                    DataDictionary decodeInfo = resultInfo.copy();
                    // Results the filter judges duplicates are dropped; the filter is reset after
                    // each parsed batch below.
                    if (!resultFilter.isDuplicate(payload, decodeInfo)) {
                        result.addResult(payload, decodeInfo, payloadDictionaryFactory.create(payload));
                    }

                }
                resultFilter.reset();
            }
        }
    }
}
