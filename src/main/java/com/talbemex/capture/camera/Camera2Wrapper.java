/*
 * Runs a Camera2 preview and capture pipeline behind the shared CameraWrapperBase singleton.
 * startPreview picks a preview size, reads the per-camera configuration string and creates a YUV
 * ImageReader, plus a RAW one when allowed; configureCaptureSession then starts the camera thread
 * and posts the session setup to it. notifyCameraAvailable informs listeners and installs the
 * repeating request through applyRepeatingRequest. Later changes to torch, focus and metering
 * regions go into pendingRequests, and the capture callback drains that queue one entry per
 * completed frame into the shared requestBuilder. close hands readers and surfaces to pending
 * lists that releaseResources frees afterwards.
 */
package com.talbemex.capture.camera;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Rational;
import android.util.Size;
import android.view.Surface;

import com.talbemex.capture.camera.blacklist.Camera2Blacklist;
import com.talbemex.capture.camera.blacklist.CameraApiOverride;
import com.talbemex.dms.internal.SdkInitProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Camera2Wrapper extends CameraWrapperBase {
    /**
     * Autofocus mode that every focus trigger returns to and that applyRepeatingRequest writes
     * into each repeating request it builds.
     */
    private static final Integer continuousAfMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
    /* package */ static int sensitivityThreshold = 70;

    /* package */ static final CameraSettings settings = new CameraSettings(ImageFormat.YUV_420_888);
    /**
     * close moves readers here instead of closing them; only releaseResources closes them and
     * empties the list.
     */
    private final List<ImageReader> pendingCloseReaders = new ArrayList<>();
    /**
     * Surfaces detached by close wait here until releaseResources releases them.
     */
    private final List<Surface> pendingReleaseSurfaces = new ArrayList<>();
    /**
     * Starts at -1, which matches no AF state, so the first passive or not-focused-locked result
     * always counts as a change.
     */
    private int lastAfState = -1;
    /* package */ int rotation = Surface.ROTATION_270;
    /**
     * Passed as maxImages to the YUV ImageReader in startPreview, so setImageBufferCount only
     * affects readers created after it is called.
     */
    private int imageBufferCount = 4;
    /**
     * Records the last requested torch state at queue time, before the capture callback actually
     * applies it.
     */
    private boolean torchOn = false;
    private ImageReader rawReader = null;
    /* package */ int sensitivity = 0;
    /**
     * Set only by an "imageFormat=raw" configuration entry, and kept only when the camera level is
     * Camera2_Raw.
     */
    private boolean rawFormat = false;

    /**
     * FIFO of setting changes: callers add to it and the capture callback removes from it on the
     * camera handler thread, hence the concurrent queue.
     */
    private final ConcurrentLinkedQueue<SettingRequest<?>> pendingRequests = new ConcurrentLinkedQueue<>();

    /**
     * One key/value change to be written into the shared request builder.
     */
    private static class SettingRequest<T> {
        final CaptureRequest.Key<T> key;
        final T value;

        SettingRequest(CaptureRequest.Key<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Only mutates the builder; the caller must build and resubmit the request for the change
         * to reach the camera.
         */
        void apply(CaptureRequest.Builder builder) {
            builder.set(key, value);
        }
    }

    /**
     * Its apply override never calls the superclass, so the inherited key and value are not
     * written; only non-null region arrays are set and other regions in the builder are left as
     * they were.
     */
    private static class RegionRequest<T> extends SettingRequest<T> {
        MeteringRectangle[] afRegions;
        MeteringRectangle[] aeRegions;
        MeteringRectangle[] awbRegions;

        RegionRequest(CaptureRequest.Key<T> key, T value,
                      MeteringRectangle[] afRegions,
                      MeteringRectangle[] aeRegions,
                      MeteringRectangle[] awbRegions) {
            super(key, value);
            this.afRegions = afRegions;
            this.aeRegions = aeRegions;
            this.awbRegions = awbRegions;
        }

        @Override
        void apply(CaptureRequest.Builder builder) {
            if (afRegions != null) {
                builder.set(CaptureRequest.CONTROL_AF_REGIONS, afRegions);
            }
            if (aeRegions != null) {
                builder.set(CaptureRequest.CONTROL_AE_REGIONS, aeRegions);
            }
            if (awbRegions != null) {
                builder.set(CaptureRequest.CONTROL_AWB_REGIONS, awbRegions);
            }

        }
    }

    private final CameraCaptureSession.CaptureCallback captureCallback = new
            CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                                       CaptureRequest request, TotalCaptureResult result) {
            // A threshold of zero or less, which a configuration entry can set, stops sensitivity
            // from tracking the reported ISO and freezes the last value.
            Integer iso = result.get(CaptureResult.SENSOR_SENSITIVITY);
            if (iso != null && sensitivityThreshold > 0) {
                sensitivity = iso;
                settings.setSensitivity(sensitivity);
            }
            // getMetadata builds its Metadata from this result, so it stays null until the first
            // frame completes.
            lastResult = result;
            handleAfState(result);
        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
        }

        // Maps the reported AF state to focusState; a result without an AF state leaves focusState
        // and lastAfState untouched and also skips draining the queue.
        private void handleAfState(CaptureResult result) {
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            Integer afMode = result.get(CaptureResult.CONTROL_AF_MODE);
            Float focusDistance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
            boolean showLog = false;
            if (afState == null) {
                return;
            }
            switch (afState) {
                case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
                    focusState = FocusState.Focusing;
                    break;
                case CaptureResult.CONTROL_AF_STATE_INACTIVE:
                    focusState = FocusState.Inactive;
                    break;
                case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                    focusState = FocusState.Focused;
                    break;
                case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                    // Only the passive states and not-focused-locked set showLog, and only when
                    // the state differs from the previous frame's state.
                    showLog = lastAfState != afState;
                    focusState = FocusState.Unfocused;
                    break;
                case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                    showLog = lastAfState != afState;
                    focusState = FocusState.Focused;
                    break;
                case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN:
                    showLog = lastAfState != afState;
                    focusState = FocusState.Focusing;
                    break;
                case CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                    showLog = lastAfState != afState;
                    focusState = FocusState.Unfocused;
            }

            // Recorded for every non-null state, including ones the switch does not handle.
            lastAfState = afState;
            if (showLog) {
                MeteringRectangle[] focusRegions = result.get(CaptureResult.CONTROL_AF_REGIONS);
                if (focusRegions != null) {
                    for (int i = 0; i < focusRegions.length; i++) {
                        Rect rect = focusRegions[i].getRect();
                        String.format("Focus: CONTROL_AF_REGION %d - l: %d, t: %d, r: %d, b: %d, weight: %d",
                                i, rect.left, rect.top, rect.right, rect.bottom, focusRegions[i].getMeteringWeight());
                    }
                }
            }

            // Apply one queued setting change per completed frame
            if (!pendingRequests.isEmpty()) {
                // Exactly one queued change is applied per completed frame, so the AUTO then
                // continuous pair from a focus trigger lands on two consecutive frames; the entry
                // is removed before submitting, so a failed submit drops it silently.
                pendingRequests.remove().apply(requestBuilder);
                try {
                    // Resubmits with the same callback and handler so the next completed frame can
                    // drain the following entry.
                    captureSession.setRepeatingRequest(requestBuilder.build(),
                            captureCallback, cameraHandler);
                } catch (CameraAccessException | IllegalStateException | NullPointerException ignored) {
                }
            }
        }
    };

    private boolean noiseReduction;
    private MediaScannerConnection scannerConnection;
    /* package */ PreviewCallbacks imageCallbacks;
    /* package */ PreviewCallbacks rawCallbacks;
    private ImageReader imageReader;
    private Surface previewSurface;
    /* package */ CaptureResult lastResult;
    private HandlerThread cameraThread = null;
    /* package */ Handler cameraHandler = null;
    /* package */ CameraCaptureSession captureSession = null;
    /* package */ CameraDevice cameraDevice = null;

    /* package */ CaptureRequest.Builder requestBuilder;
    
    // Singleton pattern
    private Camera2Wrapper() {
    }

    /**
     * Builds the instance only on the first call and returns it on every later call; get returns
     * null until create has run.
     */
    public static Camera2Wrapper create() {
        if (instance == null) {
            instance = new Camera2Wrapper();
        }
        return (Camera2Wrapper) instance;
    }

    public static Camera2Wrapper get() {
        return (Camera2Wrapper) instance;
    }

    /**
     * Bounds val to [min, max], for example clamp(-5, 0, 100) is 0 and clamp(150, 0, 100) is 100;
     * when min exceeds max the result is max.
     */
    public int clamp(int val, int min, int max) {
        return Math.min(Math.max(val, min), max);
    }

    /**
     * Aborts and closes the session before closing the device, then detaches readers and surfaces
     * for releaseResources; all exceptions are swallowed, so a failure partway leaves the later
     * fields as they were.
     */
    public void close() {
        if (cameraHandler != null) {
            final Handler handler = cameraHandler;
            cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.removeCallbacks(this);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
        try {
            if (captureSession != null) {
                try {
                    captureSession.abortCaptures();
                } catch (Exception ignored) {
                }
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (imageReader != null) {
                pendingCloseReaders.add(imageReader);
                imageReader = null;
            }
            if (rawReader != null) {
                pendingCloseReaders.add(rawReader);
                rawReader = null;
            }
            if (previewSurface != null) {
                pendingReleaseSurfaces.add(previewSurface);
                previewSurface = null;
            }

            imageCallbacks = null;
            rawCallbacks = null;

            // Drops any setting changes that have not yet been applied, so they do not carry over
            // to the next session.
            pendingRequests.clear();
            cameraHandler.removeCallbacksAndMessages(null);

            if (cameraThread != null) {
                // quit discards messages still queued on the looper, and nulling the thread below
                // makes configureCaptureSession start a fresh one.
                cameraThread.quit();
            }

            cameraHandler = null;
            cameraThread = null;
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getAdjustedRotation() {
        return settings.getDisplayOrientation();
    }

    public String getCameraId() {
        return settings.getCameraId();
    }

    @Override
    public Metadata getMetadata() {
        Metadata result = null;
        // Returns null until a capture has completed and a camera id is selected.
        if (lastResult != null && settings != null && settings.getCameraId() != null) {
            result = new Metadata(lastResult, settings);
        }
        return result;
    }

    public boolean getNoiseReduction() {
        return noiseReduction;
    }

    @Override
    public int getOrientation() {
        return settings.getSensorOrientation();
    }

    @Override
    public int getSensorToDeviceRotation(int requestedRotationDegrees) {
        return settings.getImageRotation(requestedRotationDegrees);
    }

    public boolean isCameraReady() {
        // Only checks for a session, whereas isPreviewing below also requires an open device.
        return captureSession != null;
    }

    public boolean isPreviewing() {
        return cameraDevice != null && captureSession != null;
    }

    @Override
    public boolean isRegionAESupported() {
        return settings.supportsAeRegions();
    }

    @Override
    public boolean isRegionAFSupported() {
        return settings.supportsAfRegions();
    }

    @Override
    public boolean isRegionAWBSupported() {
        return settings.supportsAwbRegions();
    }

    @Override
    public boolean isTorchOn() {
        return torchOn;
    }

    @Override
    public boolean isTorchSupported() {
        return settings.hasFlash();
    }

    @Override
    protected void onCameraClosed() {
    }

    @Override
    protected void onError(Throwable cause, CameraHelper.CameraError errorEnum) {
        if (cause != null) {
            Log.e(Camera2Wrapper.class.getName(), "Camera Error", cause);
        }
        if (cameraHelper != null) {
            cameraHelper.reportError(errorEnum);
        }
    }

    public void setNoiseReduction(boolean value) {
        // Only a real change triggers work; with no device or session the value is still stored
        // and used by the next applyRepeatingRequest.
        if (value != noiseReduction) {
            noiseReduction = value;
            applyRepeatingRequest(cameraDevice, captureSession);
        }
    }

    public void setPreviewSize(Point size) {
        // startPreview always recomputes previewSize, so a value set here is replaced when the
        // preview starts.
        previewSize = size;
    }

    public void setSurface(Surface surface) {
        // When set before startPreview, this surface is used instead of wrapping previewTexture.
        previewSurface = surface;
    }

    @Override
    public void setTorch(boolean state) {
        // The torch mode is queued, so it reaches the camera on the next completed frame; until
        // then isTorchOn already reports the new state.
        pendingRequests.add(new SettingRequest<>(CaptureRequest.FLASH_MODE,
                state ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF));
        torchOn = state;
    }

    @Override
    public boolean startPreview() {
        // Preview cannot start without a CameraHelper reached through the singleton.
        CameraWrapperBase wrapper = get();
        CameraHelper helper = null;
        if (wrapper != null) {
            helper = wrapper.getCameraObject();
        }
        if (helper == null) {
            return false;
        }
        if (previewSurface == null) {
            previewSurface = new Surface(previewTexture);
        }
        if (!settings.isSurfaceSupported(previewSurface)) {
            return false;
        }
        String cameraId = settings.getCameraId();
        if (cameraId == null) {
            return false;
        }
        // The camera id string is parsed with Integer.decode, so "0" gives 0 and a non-numeric id
        // throws NumberFormatException.
        Point defaultSize = helper.getConfiguredResolution(Integer.decode(cameraId));
        // Falls back to the helper's configured resolution when no better preview size is found.
        Size size = settings.getBestPreviewSize(defaultSize);
        if (size != null) {
            previewSize = new Point(size.getWidth(), size.getHeight());
        } else {
            previewSize = defaultSize;
        }
        previewFormat = ImageFormat.YUV_420_888;

        String camParams = null;
        cameraId = settings.getCameraId();
        if (cameraId != null) {
            camParams = (String) helper.getConfigurationParameters(Integer.decode(cameraId), "");
        }
        if (camParams != null) {
            // Expects "key=value" pairs separated by ";", for example
            // "sensitivityThreshold=50;imageFormat=raw" sets both sensitivity fields to 50 and
            // requests raw; unknown keys and entries without "=" are ignored.
            String[] params = camParams.split(";");
            for (String param : params) {
                String[] split = param.split("=");
                if (split[0] != null && split.length > 1 && split[1] != null) {
                    if (split[0].contentEquals("sensitivityThreshold")) {
                        try {
                            // Both the instance sensitivity and the static threshold take the
                            // parsed value; a parse failure logs and keeps the previous values.
                            sensitivity = sensitivityThreshold = Integer.parseInt(split[1]);
                        } catch (Exception ignored) {
                            Log.e(Camera2Wrapper.class.getName(), "Failed to parse camera2 settings");
                        }
                    } else if (split[0].contentEquals("imageFormat")) {
                        try {
                            rawFormat = split[1].contentEquals("raw");
                            // Raw is kept only on cameras whose level is Camera2_Raw, otherwise
                            // rawFormat ends up false.
                            rawFormat &= cameraHelper.getCameraLevel() == CameraHelper.CameraLevel.Camera2_Raw;
                        } catch (Exception ignored) {
                            Log.e(Camera2Wrapper.class.getName(), "Failed to parse camera2 settings");
                        }
                    }
                }
            }
        }
        // Up to imageBufferCount (4 unless set) YUV images can be held at once, and only 2 raw images.
        imageReader = ImageReader.newInstance(previewSize.x, previewSize.y, ImageFormat.YUV_420_888, imageBufferCount);
        // Noise reduction resets to off at every preview start.
        noiseReduction = false;
        imageReader.setOnImageAvailableListener(new ImageListener(this), cameraHandler);
        if (rawFormat) {
            Size rawSize = settings.getLargestRawSize();
            if (rawSize != null) {
                // RAW reader at the largest raw size; if none is reported, rawReader stays null
                // and configureCaptureSession then fails with a configuration error because
                // rawFormat is still true.
                rawReader = ImageReader.newInstance(rawSize.getWidth(), rawSize.getHeight(), ImageFormat.RAW_SENSOR, 2);
                rawReader.setOnImageAvailableListener(new RawImageListener(this), cameraHandler);
            }
        }
        // A new scanner connection is made on every start; stopPreview disconnects it.
        scannerConnection = new MediaScannerConnection(SdkInitProvider.getAppContext(),
                new ScannerListener(this));
        scannerConnection.connect();
        return true;
    }

    @Override
    public void stopPreview() {
        // Tears the session down first, then resets the shared static settings.
        close();
        settings.reset();
        if (scannerConnection != null) {
            scannerConnection.disconnect();
            scannerConnection = null;
        }
    }

    @Override
    public void triggerAutoFocus() {
        try {
            triggerCenterFocus();
        } catch (SecurityException ignored) {
        }
    }

    @Override
    public void triggerCenterFocus() {
        // Two queued entries applied on consecutive frames: switching to AUTO and back to
        // continuous restarts the autofocus scan.
        pendingRequests.add(new SettingRequest<>(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO));
        pendingRequests.add(new SettingRequest<>(CaptureRequest.CONTROL_AF_MODE, continuousAfMode));
    }

    @Override
    public void triggerRegionFocus(RectF region, int factors) {
        // region holds fractions of the preview (0 to 1); a zero-width or zero-height region is
        // ignored.
        if (region.width() != 0f && region.height() != 0f) {
            Rect sensorRect = settings.getActiveArraySize();
            if (sensorRect != null && previewSize != null) {
                float regionScaling = 0f;
                int heightOffset = 0;
                Rational previewRatio = new Rational(previewSize.x, previewSize.y);
                Rational sensorRatio = new Rational(sensorRect.width(), sensorRect.height());
                // Adjust for letter-boxing
                if (!previewRatio.equals(sensorRatio)) {
                    // Example: a 1920x1080 preview on a 4000x3000 sensor gives scaling 4000/1920 ≈
                    // 2.083, adjHeight 4000/(16/9) = 2250 and heightOffset (3000 - 2250) / 2 =
                    // 375.
                    if (previewRatio.compareTo(sensorRatio) > 0) {
                        regionScaling = sensorRect.width() / (float) previewSize.x;
                        float adjHeight = (float) (sensorRect.width() / previewRatio.doubleValue());
                        heightOffset = (int) (sensorRect.height() - adjHeight) / 2;
                    } else {
                        // For a narrower preview the scaling comes from the height and no
                        // horizontal offset is added.
                        regionScaling = sensorRect.height() / (float) previewSize.y;
                    }
                } else {
                    regionScaling = sensorRect.height() / (float) previewSize.y;
                }
                // Continuing the example, region (0.5, 0.5, 0.6, 0.6) gives previewRect (960, 540,
                // 1152, 648) and then focusRect (2000, 1500, 2400, 1725).
                Rect previewRect = new Rect((int) (region.left * previewSize.x), (int) (region.top * previewSize.y),
                        (int) (region.right * previewSize.x), (int) (region.bottom * previewSize.y));
                Rect focusRect = new Rect((int) (previewRect.left * regionScaling),
                        (int) (heightOffset + (previewRect.top * regionScaling)),
                        (int) (previewRect.right * regionScaling),
                        (int) (heightOffset + (previewRect.bottom * regionScaling)));
                // Keeps every edge inside the active array, so a region near the border shrinks
                // rather than leaving sensor coordinates.
                focusRect.left = clamp(focusRect.left, sensorRect.left, sensorRect.right);
                focusRect.top = clamp(focusRect.top, sensorRect.top, sensorRect.bottom);
                focusRect.right = clamp(focusRect.right, sensorRect.left, sensorRect.right);
                focusRect.bottom = clamp(focusRect.bottom, sensorRect.top, sensorRect.bottom);
                // 1000 is the largest metering weight MeteringRectangle accepts.
                MeteringRectangle focusRegion = new MeteringRectangle(focusRect, 1000);
                // A region that collapsed to zero size after clamping queues nothing.
                if (focusRegion.getWidth() > 0 && focusRegion.getHeight() > 0) {
                    MeteringRectangle[] afRegions = null;
                    MeteringRectangle[] awbRegions = null;
                    MeteringRectangle[] aeRegions = null;
                    // Each region array is filled only when its factor bit is set and the camera
                    // supports that region type; the others stay null and RegionRequest leaves
                    // them untouched.
                    if ((factors & CameraHelper.MeteringRegion.AUTO_FOCUS) != 0 && settings.supportsAfRegions()) {
                        afRegions = new MeteringRectangle[]{focusRegion};
                    }
                    if ((factors & CameraHelper.MeteringRegion.AUTO_EXPOSURE) != 0 && settings.supportsAeRegions()) {
                        aeRegions = new MeteringRectangle[]{focusRegion};
                    }
                    if ((factors & CameraHelper.MeteringRegion.AUTO_WHITE_BALANCE) != 0 && settings.supportsAwbRegions()) {
                        awbRegions = new MeteringRectangle[]{focusRegion};
                    }

                    // Three entries over three frames: AUTO, then continuous, then the regions;
                    // the RegionRequest's own key and value are not written.
                    pendingRequests.add(new SettingRequest<>(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO));
                    pendingRequests.add(new SettingRequest<>(CaptureRequest.CONTROL_AF_MODE, continuousAfMode));
                    pendingRequests.add(new RegionRequest<>(
                            CaptureRequest.CONTROL_AF_MODE, continuousAfMode, afRegions, aeRegions, awbRegions));
                }
            }
        }
    }

    /* package */ static boolean isSupported() {
        CameraSettings cameraSettings = settings;
        // A forced Camera1 override always makes this return false; otherwise the device model and
        // SDK blacklist and Camera2 support decide.
        if (cameraSettings != null && CameraApiOverride.getInstance().isForcedCamera1Api()) {
            return false;
        }
        return Camera2Blacklist.isSupported(Build.MODEL, Build.VERSION.SDK_INT) && cameraSettings.hasCamera2Support();
    }

    /* package */ boolean configureCaptureSession() {
        // Requires startPreview to have created the readers, including the raw reader when raw was
        // requested.
        if (imageReader == null || (rawFormat && rawReader == null)) {
            onError(null, CameraHelper.CameraError.Error_Configuration_Failed);
            return false;
        }
        Surface captureSurface = (rawFormat ? rawReader : imageReader).getSurface();
        settings.isSurfaceSupported(captureSurface);

        boolean result = false;
        String cameraId = settings.getCameraId();
        if (cameraId != null) {
            // Setup surface list
            List<Surface> surfaces;
            // Preview surface first, then the YUV reader, then the raw reader when one exists.
            if (rawReader == null) {
                surfaces = Arrays.asList(new Surface[]{previewSurface, imageReader.getSurface()});
            } else {
                surfaces = Arrays.asList(new Surface[]{previewSurface, imageReader.getSurface(),
                        rawReader.getSurface()});
            }

            // Recreate camera thread if necessary
            if (cameraThread == null) {
                cameraThread = new HandlerThread(Camera2Wrapper.class.getName());
                cameraThread.start();
                cameraHandler = new Handler(cameraThread.getLooper());
            }
            // Hand the session setup to the camera thread
            cameraHandler.post(new CameraOpenTask(this, surfaces, cameraId));
            // true only means the setup task was posted; failures inside it are reported later on
            // the camera thread.
            result = true;
        } else {
            onError(null, CameraHelper.CameraError.Error_Camera_Not_Available);
        }
        return result;
    }

    /* package */ int getRotation() {
        return rotation;
    }

    /* package */ void releaseResources() {
        // Closes the readers and releases the surfaces that close deferred, then empties both
        // lists so nothing is freed twice.
        for (ImageReader reader : pendingCloseReaders) {
            reader.close();
        }
        pendingCloseReaders.clear();

        for (Surface surface : pendingReleaseSurfaces) {
            surface.release();
        }
        pendingReleaseSurfaces.clear();
    }

    static void notifyCameraAvailable(Camera2Wrapper camera) {
        // Runs under the listeners lock; each listener's exception is swallowed so the remaining
        // listeners are still called.
        synchronized (camera.listeners) {
            for (CameraNotifyListener listener : camera.listeners) {
                try {
                    listener.onCameraAvailable();
                } catch (Exception ignored) {
                }
            }
        }

        // The repeating request is installed only when the preview surface is still valid.
        if (camera.previewSurface != null && camera.previewSurface.isValid()) {
            camera.applyRepeatingRequest(camera.cameraDevice, camera.captureSession);
        }
    }

    /* package */ void setRotation(int value) {
        rotation = value;
    }

    /* package */ void setImageBufferCount(int count) {
        // Read only when startPreview creates the YUV reader.
        imageBufferCount = count;
    }

    /* package */ void setCallbacks(PreviewCallbacks image, PreviewCallbacks raw) {
        imageCallbacks = image;
        rawCallbacks = raw;
    }

    /**
     * Writes targets and fixed controls into the shared builder and starts repeating; access or
     * state errors and bad arguments report an error and close the camera.
     */
    private void applyRepeatingRequest(CameraDevice cameraDevice, CameraCaptureSession captureSession) {
        if (cameraDevice == null || captureSession == null) {
            return;
        }
        try {
            // Values from queued requests such as flash mode and regions stay in requestBuilder,
            // while the AF mode, noise reduction, AE and AWB set below overwrite any earlier
            // values.
            requestBuilder.addTarget(previewSurface);
            if (imageReader != null) {
                requestBuilder.addTarget(imageReader.getSurface());
            }
            if (rawReader != null) {
                requestBuilder.addTarget(rawReader.getSurface());
            }
            if (noiseReduction) {
                requestBuilder.set(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY);
            } else {
                requestBuilder.set(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_OFF);
            }
            if (settings.supportsEdgeEnhancement()) {
                requestBuilder.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_OFF);
            }
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, continuousAfMode);
            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, cameraHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            onError(e, CameraHelper.CameraError.Error_Access_Exception);
            close();
        } catch (IllegalArgumentException err) {
            onError(err, CameraHelper.CameraError.Error_Configuration_Failed);
            close();
        }
    }
}
