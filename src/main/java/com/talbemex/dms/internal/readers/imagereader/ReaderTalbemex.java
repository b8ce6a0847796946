/*
 * Reads image-watermark payloads from camera frames through a native library and reports each
 * decoded payload with its location and timing. The constructor turns reader options into
 * settings, loads the native library, and calls initialize, which sends those settings to native
 * code as a text block and keeps the returned handle. Each frame goes to processFrame, which picks
 * the raw, planar or packed native read based on the frame format and passes any results to
 * reportResults. reportResults builds a rotated square around each hit and records it with the
 * scale, rotation and squared distance from the region centre. release frees the native handle,
 * and setDetectionRegion forwards the new region and resets the cached centre.
 */
package com.talbemex.dms.internal.readers.imagereader;

import android.graphics.Point;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.RggbChannelVector;
import android.util.Log;
import android.util.Rational;

import com.talbemex.capture.camera.HelperCaptureFormat;
import com.talbemex.capture.camera.ImageData;
import com.talbemex.capture.camera.ImagePlane;
import com.talbemex.dms.R;
import com.talbemex.dms.internal.DetectionResult;
import com.talbemex.dms.internal.SdkInitProvider;
import com.talbemex.dms.internal.perf.TrackerRegistry;
import com.talbemex.dms.internal.perf.TrackerToken;
import com.talbemex.dms.internal.readers.BarcodeReaderBase;
import com.talbemex.dms.internal.readers.NativeTalbemexResult;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.payload.RawPayload;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.Manager;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.dms.readers.ReaderOptions;
import com.talbemex.dms.readers.ReaderOptionsExtended;
import com.talbemex.dms.readers.image.DetectionRegion;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ReaderTalbemex extends BarcodeReaderBase
{
    /**
     * The ordinal is sent to native code as the level flag, so Off=0, Medium=1, High=2; reordering
     * the constants changes what native code receives.
     */
    private enum DetectionLevel {
        Off,
        Medium,
        High
    }
    private static final BaseReader.ImageSymbology[] SYMBOLOGIES = new BaseReader.ImageSymbology[] {
            BaseReader.ImageSymbology.Image_Talbemex
    };
    /**
     * Corners of a unit square around the origin in image coordinates (y grows downward):
     * top-left, top-right, bottom-right, bottom-left; reportResults scales and rotates them into a
     * read region.
     */
    private static final List<Point> CORNERS = Arrays.asList(
            new Point(-1,-1),
            new Point(1,-1),
            new Point(1,1),
            new Point(-1,1)
    );
    private final boolean sparkles;
    private final int sparklesScale;
    private final int sparklesOverlap;
    /**
     * Not final because the constructor clears it whenever sparkles is off.
     */
    private boolean sparklesDualScale;
    private final boolean randomBlockEnabled;
    private final boolean plasticsEnabled;

    private DetectionLevel detectionLevel = DetectionLevel.Medium;
    private boolean distanceReadEnabled = true;
    private String keyUser;
    private String keyPass;
    private byte[] keyBytes;
    /**
     * Centre of the detection region, set lazily on the first processed frame and reset to null by
     * setDetectionRegion so the next frame recomputes it.
     */
    Point center = null;
    /**
     * Buffers reused across raw frames so the colour metadata is not reallocated per frame;
     * transformRationals holds the 3x3 colour matrix as 9 entries.
     */
    private float[] colorTransform = null;
    private float[] colorGains = null;
    private Rational[] transformRationals = null;
    /**
     * Becomes true on the first raw frame and is never cleared, after which non-raw frames are no
     * longer read.
     */
    private boolean sensorRaw = false;
    /**
     * Starts as YUV420, so a first YUV420 frame is read only if checkSensorState returns true.
     */
    private HelperCaptureFormat lastFormat = HelperCaptureFormat.YUV420;
    private int imageWidth;
    private int imageHeight;

    public
    ReaderTalbemex(
            int priority, ReaderOptions options, boolean shared )
            throws UnsatisfiedLinkError, SecurityException, ReaderException
    {
        super("ImageTalbemex", TrackerRegistry.ReaderType.Talbemex, priority, options,
              TrackerRegistry.SchedulingMode.Medium, SYMBOLOGIES, shared);

        // Defaults are set before the options are read, so any option present overrides them.
        initDefaults();

        if (options != null)
        {
            // A null options object leaves the level at Medium; any value other than the three
            // accepted strings throws instead of falling back.
            String detectionLevelStr = options.getValue("OptionEntry8");
            if (detectionLevelStr != null)
            {
                switch (detectionLevelStr)
                {
                    case "OptionValue1":
                        this.detectionLevel = DetectionLevel.Off;
                        break;
                    case "OptionValue2":
                        this.detectionLevel = DetectionLevel.Medium;
                        break;
                    case "OptionValue3":
                        this.detectionLevel = DetectionLevel.High;
                        break;
                    default:
                        throw new ReaderException(R.string.error_dms_reader_invalid_parameter);
                }
            }
        }

        // Key bytes, user and password are read only from extended options; otherwise they stay
        // null and are formatted as "null" in the parameter text.
        if (options instanceof ReaderOptionsExtended)
        {
            keyBytes = ((ReaderOptionsExtended) options).getValueBytes("OptionEntryKB");
            keyUser = options.getValue("OptionEntryUN");
            keyPass = options.getValue("OptionEntryPS");
        }

        String enableDistRead = "OptionEntry12";
        // Distance reading stays enabled unless the option is present and set to something other
        // than "1".
        if (ReaderOptions.isOptionPresent(options, enableDistRead))
        {
            distanceReadEnabled =
                    ReaderOptions.isOptionSet(options, enableDistRead, "1");
        }

        sparkles = ReaderOptions.isOptionSet(
                options, "OptionEntry11", "1");
        sparklesScale =  ReaderOptions.getIntegerValue(
                options, "OptionEntry16", 2);
        sparklesOverlap =  ReaderOptions.getIntegerValue(
                options, "OptionEntry17", 2);
        sparklesDualScale = ReaderOptions.isOptionSet(
                options, "OptionEntry18", "1");
        // Random blocks are on unless the option is set to exactly "0", so a missing option
        // enables them.
        randomBlockEnabled = !ReaderOptions.isOptionSet(
                options, "OptionEntry19", "0");
        plasticsEnabled = ReaderOptions.isOptionSet(
                options, "EnablePlasticsReading", "1");

        // Turn off detection level if sparkles is enabled
        if (sparkles)
        {
            // Sparkles mode overrides both the detection level and distance reading, whatever the
            // options requested.
            detectionLevel = DetectionLevel.Off;
            distanceReadEnabled = false;
        }
        else
        {
            // Without sparkles, dual scale stays off.
            sparklesDualScale = false;
        }

        // Make sure the Watermark library has been loaded
        nativelib.loading.core.LibraryLoader.withLogger(Manager.mLogger).loadLibrary(SdkInitProvider.getAppContext(), "ImageWatermark");

        // Native methods need the library loaded just above, so this order must stay.
        nativeInit(0);

        initialize(16L);
    }

    /**
     * Returns true if any symbology this reader handles falls within the mask; with the single
     * entry, that means whether Image_Talbemex is in it.
     */
    public static boolean hasSymbologyInMask(int symbologyMask)
    {
        for (BaseReader.ImageSymbology symbology: SYMBOLOGIES)
        {
            if (symbology.withinMask(symbologyMask))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void initialize(long helperFlags) throws ReaderException
    {
        try
        {
            super.initialize(helperFlags);

            // Distance read only applies when sparkles are disabled.
            boolean enableDistanceRead = distanceReadEnabled && !sparkles;

            // Builds one key="value" line per setting, separated by CRLF; booleans print as
            // true/false via %s, randomBlockCount as 1 or 0, and Locale.US keeps the digits ASCII.
            String params = String.format(Locale.US,
                    "enableDistanceRead=\"%s\"\r\nsparkles=\"%s\"\r\nkeyUser=\"%s\"\r\nkeyPass=\"%s\"\r\n" +
                            "randomBlockCount=\"%d\"\r\nsparklesScale=\"%d\"\r\nsparklesOverlap=\"%d\"\r\nsparklesDualScale=\"%s\"\r\n" +
                            "enablePlasticsRead=\"%s\"\r\n",
                    enableDistanceRead,
                    sparkles,
                    keyUser,
                    keyPass,
                    randomBlockEnabled ? 1 : 0, sparklesScale, sparklesOverlap, sparklesDualScale, plasticsEnabled);

            // A failure anywhere in this block is only logged; a handle still at 0 afterwards is
            // turned into a ReaderException below.
            handle = nativeInitialize(sessionHandle, detectionLevel.ordinal(), params,
                    keyBytes );
        }
        catch (Exception e)
        {
            String message = e.getMessage();
            Log.e("ReaderTalbemex", message != null ? message : e.toString());
        }

        if (handle == 0)
        {
            throw new ReaderException(R.string.error_dms_reader_internal);
        }
    }

    @Override
    public void release()
    {
        // The base class is released first; the handle is then freed and zeroed so later native
        // calls receive 0 rather than a freed handle.
        super.release();

        nativeUninitialize(handle);
        handle = 0;
    }

    @Override
    public void setDetectionRegion(DetectionRegion detectionRegion)
    {
        super.setDetectionRegion(detectionRegion);
        center = null;

        // Native code gets the region as float edges; the cached centre was cleared above so it
        // follows the new region on the next frame.
        nativeSetImageRegion(handle, region.getLeft(), region.getTop(),
                             region.getRight(), region.getBottom());
    }

    /**
     * In raw mode only raw frames are read, and only while checkSensorState holds; otherwise a
     * frame is read when its format differs from the previous frame's or checkSensorState holds.
     * lastFormat is updated on every call, including frames that are skipped.
     */
    private boolean
    shouldProcess(ImageData imageData)
    {
        boolean shouldProcess;

        if (sensorRaw)
        {
            shouldProcess = imageData.mImageFormat == HelperCaptureFormat.SENSOR_RAW;
            shouldProcess = shouldProcess && checkSensorState();
        }
        else
        {
            shouldProcess = imageData.mImageFormat != lastFormat;
            shouldProcess = shouldProcess || checkSensorState();
        }

        lastFormat = imageData.mImageFormat;

        return shouldProcess;
    }

    @Override
    protected void
    processFrame(DetectionResult detectionResult, ImageData imageData, int index, boolean final_frame)
    {
        try
        {
            detectionResult.setSession(sessionHandle);
            trackerData.clear();

            // shouldProcess runs even for final frames so lastFormat stays current; final_frame
            // only forces the read to go ahead.
            if (!shouldProcess(imageData) && !final_frame)
                return;

            TrackerToken readToken = registry.start(TrackerToken.TrackerState.Reading, schedulingMode);
            NativeTalbemexResult[] results = null;

            imageWidth = imageData.mWidth;
            imageHeight = imageData.mHeight;

            if (center == null)
            {
                // The centre is the region offset plus half its size on each axis; for example, an
                // offset of 100 and a size of 400 give 300.
                int centerX = offsetX(imageWidth) + (sizeX(imageWidth) / 2);
                int centerY = offsetY(imageHeight) + (sizeY(imageHeight) / 2);
                center = new Point(centerX, centerY);
            }

            if (imageData.mImageFormat == HelperCaptureFormat.SENSOR_RAW)
            {
                sensorRaw = true;
                float[] transform = null;
                float[] gains = null;

                // Capture metadata takes precedence over the gains and transform stored on the
                // frame.
                if (imageData.mCaptureMeta != null)
                {
                    ColorSpaceTransform colorTransform = imageData.mCaptureMeta.get(CaptureResult.COLOR_CORRECTION_TRANSFORM);

                    if (colorTransform != null)
                    {
                        if (transformRationals == null) // only once
                        {
                            transformRationals = new Rational[9];
                        }

                        if (this.colorTransform == null)
                        {
                            // The float buffer matches the 9-entry rational array and is filled in
                            // matrix order by the loop below.
                            this.colorTransform = new float[transformRationals.length];
                        }

                        colorTransform.copyElements(transformRationals, 0);

                        for (int t = 0; t < transformRationals.length; ++t)
                        {
                            this.colorTransform[t] = transformRationals[t].floatValue();
                        }

                        transform = this.colorTransform;
                    }

                    RggbChannelVector transformGains = imageData.mCaptureMeta.get(CaptureResult.COLOR_CORRECTION_GAINS);

                    if (transformGains != null)
                    {
                        if (this.colorGains == null)
                        {
                            this.colorGains = new float[4];
                        }

                        // RggbChannelVector writes four gains in R, even G, odd G, B order into
                        // the reused buffer.
                        transformGains.copyTo(colorGains, 0);
                        gains = colorGains;
                    }
                }
                else
                {
                    // Gains and transform are passed only as a pair: if the frame has no transform
                    // the gains are dropped, and if it has no gains the transform is never taken,
                    // so native code gets both or neither.
                    gains = imageData.mGains;

                    if (gains != null) {
                        transform = imageData.mTransform;
                        if (transform == null) {
                            gains = null;
                        }
                    }
                }

                try
                //noinspection ConstantConditions
                {
                    // Only the first plane of a raw frame is passed to native code.
                    ImagePlane[] imagePlanes = (ImagePlane[]) imageData.mImageData;
                    results = nativeReadImageRaw( handle, imagePlanes[0].mPlane,
                                                  imageData.mWidth, imageData.mHeight, index,
                                                  transform, gains);
                }
                catch (IllegalStateException e)
                {
                    // ignored
                }
            }
            else if (!sensorRaw )
            {
                if (imageData.mImageData instanceof ImagePlane[])
                {
                    ImagePlane[] imagePlanes = (ImagePlane[]) imageData.mImageData;

                    // Packed formats pass one buffer with mRowBytes as the stride; YUV420P passes
                    // all three planes with their own row and pixel strides, using plane 1's
                    // strides for both chroma planes.
                    if (imageData.mImageFormat != HelperCaptureFormat.YUV420P)
                    {
                        results = nativeReadImage(handle, toNativeFormat(imageData.mImageFormat), imagePlanes[0].mPlane,
                                                  imageData.mWidth, imageData.mHeight, imageData.mRowBytes, index);
                    }
                    else
                    {
                        results = nativeReadImagePlanar(handle, toNativeFormat(imageData.mImageFormat), imagePlanes[0].mPlane,
                                                        imagePlanes[1].mPlane, imagePlanes[2].mPlane,
                                                        imageData.mWidth, imageData.mHeight, imagePlanes[0].mRowStride,
                                                        imagePlanes[0].mPixelStride, imagePlanes[1].mRowStride,
                                                        imagePlanes[1].mPixelStride, index);
                    }
                }
            }

            // The elapsed time covers only the native read, not result reporting.
            long elapsed = registry.stop(readToken);

            if (detailsEnabled)
            {
                trackerData.setValue("Elapsed_ImageTalbemex", elapsed);
            }

            TrackerToken bufferToken = registry.start(TrackerToken.TrackerState.Buffering, 0L);

            reportResults(results, detectionResult);

            registry.stop(bufferToken);
        }
        catch (Exception e)
        {
            String message = e.getMessage();
            Log.e("ReaderTalbemex", message != null ? message : e.toString());
        }
    }

    /**
     * Results are reported in array order, and each report gets trackerData.copy() taken after
     * that result's values are set. Values written for an earlier result stay in the map unless a
     * later one overwrites them.
     */
    private void
    reportResults(NativeTalbemexResult[] results, DetectionResult detectionResult)
    {
        if (results != null)
        {
            for (NativeTalbemexResult res: results)
            {
                Payload payload = new RawPayload(
                        res.mPayloadPath, res.mIsPrivate == 1);

                double scaleFactor = res.mFineScale;
                double rotZ = res.mRotation;

                int distBtwCenters = 0;

                int coarseScale = res.mCoarseScale;
                int centerX = res.mCenterX;
                int centerY = res.mCenterY;
                int fineLocX = res.mFineLocationX;
                int fineLocY = res.mFineLocationY;

                // Squared distance avoids a square root; for a centre of (640,360) and a location
                // of (600,330) it is 40*40 + 30*30 = 2500.
                int xDiff = center.x - fineLocX;
                int yDiff = center.y - fineLocY;
                distBtwCenters = (xDiff * xDiff) + (yDiff * yDiff);

                trackerData.setValue("Decode_ImageTalbemex", payload.getPayloadString());
                trackerData.setValue("ImageTalbemex_Scale", scaleFactor);
                trackerData.setValue("ImageTalbemex_Rotation", rotZ);
                trackerData.setValue("DistanceFromCenterSquared", distBtwCenters);

                ArrayList<Point> region = new ArrayList<>();
                // Half the side of the square: coarse scale 2 and fine scale 1.5 give 2*128/2*1.5
                // = 192, so the region is 384 pixels across.
                int width = (int) (coarseScale * 128.0f /* hardcoded watermark size */ / 2 * (float) scaleFactor);

                // Each corner is scaled and then rotated by rotZ degrees around the fine location.
                // At 90 degrees, the corner (-192,-192) becomes (192,-192) and lands at
                // (fineLocX+192, fineLocY-192); the (int) casts truncate toward zero.
                for (Point point: CORNERS)
                {
                    int x = point.x * width;
                    int y = point.y * width;
                    float xPrime = (float)(x * Math.cos(Math.toRadians(rotZ)) -
                                           y * Math.sin(Math.toRadians(rotZ)));
                    float yPrime = (float)(x * Math.sin(Math.toRadians(rotZ)) +
                                           y * Math.cos(Math.toRadians(rotZ)));
                    region.add(new Point((int)(fineLocX + xPrime), (int)(fineLocY + yPrime)));
                }

                // ReadRegion is recorded only when the region passes isValidRegion for the current
                // frame size; otherwise an earlier result's region is removed.
                if (isValidRegion(imageWidth, imageHeight, region))
                {
                    trackerData.setValue("ReadRegion", region);
                }
                else
                {
                    trackerData.getMap().remove("ReadRegion");
                }

                if (detailsEnabled)
                {
                    trackerData.setValue("Reader", res.mDecoderName);
                    trackerData.setValue("ImageTalbemex_CenterX", centerX);
                    trackerData.setValue("ImageTalbemex_CenterY", centerY);
                    trackerData.setValue("ImageTalbemex_FineScale", scaleFactor);
                    trackerData.setValue("ImageTalbemex_CoarseScale", coarseScale);
                    trackerData.setValue("ImageTalbemex_FineLocationX", fineLocX);
                    trackerData.setValue("ImageTalbemex_FineLocationY", fineLocY);
                }

                detectionResult.report(payload, trackerData.copy(), PayloadInfo.of(payload));
            }
        }
    }

    /**
     * Called once in the constructor with bin mode 0, before any handle exists.
     */
    private static native void nativeInit(int binMode);
    private native long nativeInitialize(int sessionHandle,           /* DMSession handle to use */
                                         int detectionLevelOrdinal,   /* Detection level flag setting */
                                         String params,               /* Optional parameters see above */
                                         byte[] keyBytes );           /* Optional key bytes */

    /**
     * Read variants for packed, planar YUV and raw frames; each returns null or an array of hits
     * for frame number frameNum.
     */
    private native NativeTalbemexResult[] nativeReadImage(long handle,
                                                          int imageFormat, ByteBuffer data, int width, int height, int rowStride, int frameNum );
    private native NativeTalbemexResult[] nativeReadImagePlanar(long handle, int imageFormat, ByteBuffer yPlane,
                                                                ByteBuffer uPlane, ByteBuffer vPlane, int width, int height,
                                                                int yRowStride, int yPixelStride, int uvRowStride, int uvPixelStride, int frameNum );
    private native NativeTalbemexResult[] nativeReadImageRaw(long handle,
                                                             ByteBuffer data, int width, int height, int frameNum,
                                                             float[] colorTransform, float[] colorGains );

    /**
     * Edges come from the detection region and are passed as floats.
     */
    private native boolean nativeSetImageRegion(long handle,
                                                float left, float top, float right, float bottom);
    /**
     * Called from release with the current handle, which is zeroed afterwards.
     */
    private native void nativeUninitialize(long handle);
}
