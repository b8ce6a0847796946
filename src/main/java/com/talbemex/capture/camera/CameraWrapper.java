/*
 * Drives the single Camera 1 device for the shared preview. The camera is chosen lazily (first
 * back-facing, else camera 0), and its id and info are cached for the rotation and orientation
 * queries. startPreview opens and configures it from the attached helper's wanted resolution,
 * binds it to previewTexture, registers this object for frames and focus results, and only then
 * notifies camera listeners. Focus requests run one AUTO pass whose callback returns to continuous
 * focus, with focusState tracking each step. Every failure is logged and forwarded to the attached
 * helper's reportError.
 */
package com.talbemex.capture.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.talbemex.dms.internal.SdkInitProvider;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The Camera 1 fallback, used when Camera 2 is forced off or unusable. It previews NV21 frames on
 * the shared preview texture and hands each one to the attached helper as a single-plane YUV420
 * frame. Camera 1 has no capture metadata, so getMetadata() is always null.
 */
@SuppressWarnings("deprecation")
public class CameraWrapper extends CameraWrapperBase implements Camera.PreviewCallback, Camera.AutoFocusCallback {

    /**
     * Null while closed; getParameters() then returns null, which turns torch, region and focus
     * calls into no-ops or false.
     */
    private Camera camera = null;
    /**
     * -1 until selectCamera() succeeds; it is never reset afterwards, so the choice is made once
     * per process.
     */
    private int cameraId = -1;
    /**
     * Filled by selectCamera() and reused by the rotation, orientation and facing checks.
     */
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    /**
     * The requested torch state; cleared when the camera closes.
     */
    private boolean torchOn = false;

    // Singleton pattern
    private CameraWrapper() {
    }

    /**
     * Creates the single shared instance on first call, like Camera2Wrapper.create().
     */
    public static CameraWrapper create() {
        // instance is the static shared by every wrapper type, so a second call returns the same
        // object.
        if (instance == null) {
            instance = new CameraWrapper();
        }
        return (CameraWrapper) instance;
    }

    /**
     * Picks the first back-facing camera, or camera 0 when there is none.
     */
    private boolean selectCamera() {
        // A camera already picked is kept, so repeated queries do not enumerate the cameras again.
        if (cameraId >= 0) {
            return true;
        }
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                return true;
            }
        }
        // No back camera: camera 0 is used and its info loaded, since the loop left cameraInfo
        // holding the last camera's data.
        if (count > 0) {
            cameraId = 0;
            Camera.getCameraInfo(0, cameraInfo);
            return true;
        }
        return false;
    }

    private int getDisplayRotationDegrees() {
        // Without an application context or window manager the display is treated as unrotated.
        Context context = SdkInitProvider.getAppContext();
        WindowManager wm = context != null ? (WindowManager) context.getSystemService(Context.WINDOW_SERVICE) : null;
        if (wm == null) {
            return 0;
        }
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }

    @Override
    public int getAdjustedRotation() {
        if (!selectCamera()) {
            return 0;
        }
        int degrees = getDisplayRotationDegrees();
        // Example: a front camera at 270 on an unrotated display gives (360 - 270) % 360 = 90.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so the rotation is compensated the other way.
            return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
        }
        // Example: a back camera at 90 with the display at 90 gives (90 - 90 + 360) % 360 = 0.
        return (cameraInfo.orientation - degrees + 360) % 360;
    }

    @Override
    public Metadata getMetadata() {
        return null;
    }

    /**
     * 90 when no camera can be selected, the usual mounting of a back camera.
     */
    @Override
    public int getOrientation() {
        return selectCamera() ? cameraInfo.orientation : 90;
    }

    @Override
    public int getSensorToDeviceRotation(int requestedRotationDegrees) {
        // The argument is a Surface.ROTATION_* constant, not degrees, so it is mapped first.
        int degrees;
        switch (requestedRotationDegrees) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: degrees = 0; break;
        }
        int rotation = getOrientation();
        // Example: a back sensor at 90 with ROTATION_90 gives (90 + 90 + 360) % 360 = 180; a front
        // sensor at 270 gives (270 - 90 + 360) % 360 = 180.
        if (cameraId >= 0 && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees = -degrees;
        }
        return (rotation + degrees + 360) % 360;
    }

    /**
     * Null both while closed and when the camera rejects the call, so callers need only one check.
     */
    private Camera.Parameters getParameters() {
        try {
            return camera != null ? camera.getParameters() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public boolean isRegionAESupported() {
        Camera.Parameters parameters = getParameters();
        return parameters != null && parameters.getMaxNumMeteringAreas() > 0;
    }

    @Override
    public boolean isRegionAFSupported() {
        Camera.Parameters parameters = getParameters();
        return parameters != null && parameters.getMaxNumFocusAreas() > 0;
    }

    /**
     * Camera 1 has no white balance regions.
     */
    @Override
    public boolean isRegionAWBSupported() {
        return false;
    }

    @Override
    public boolean isTorchOn() {
        return torchOn;
    }

    /**
     * Known only while the camera is open.
     */
    @Override
    public boolean isTorchSupported() {
        Camera.Parameters parameters = getParameters();
        if (parameters == null) {
            return false;
        }
        List<String> modes = parameters.getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    @Override
    protected void onCameraClosed() {
        // Called from closeCamera(), so a reopened camera starts with the torch off and no focus
        // run.
        torchOn = false;
        focusState = FocusState.Inactive;
    }

    @Override
    protected void onError(Throwable cause, CameraHelper.CameraError errorEnum) {
        if (cause != null) {
            Log.e(CameraWrapper.class.getName(), "Camera Error", cause);
        }
        if (cameraHelper != null) {
            cameraHelper.reportError(errorEnum);
        }
    }

    @Override
    public void setTorch(boolean on) {
        Camera.Parameters parameters = getParameters();
        // Torch requests on a closed or torch-less camera skip the device but still update torchOn
        // below; a rejected setParameters leaves torchOn unchanged.
        if (parameters != null && isTorchSupported()) {
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            try {
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                onError(e, CameraHelper.CameraError.Error_Configuration_Failed);
                return;
            }
        }
        // As with Camera 2, the requested state is reported at once.
        torchOn = on;
    }

    /**
     * Picks the supported size closest in pixel count to the wanted one, or the first size when
     * nothing is wanted.
     */
    private static Camera.Size closestSize(List<Camera.Size> sizes, Point wanted) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = sizes.get(0);
        if (wanted == null) {
            return best;
        }
        // Areas are computed in long so large sizes cannot overflow int.
        long wantedArea = (long) wanted.x * wanted.y;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long diff = Math.abs((long) size.width * size.height - wantedArea);
            // Strict comparison keeps the earliest size on a tie. Example: wanting 1920x1080
            // (2073600 pixels) from 1280x720 and 1920x1080 picks 1920x1080 with difference 0.
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Opens the camera on the calling thread, so its frames arrive on that thread's looper.
     * Calling it while the preview runs does nothing.
     */
    @Override
    public boolean startPreview() {
        if (camera != null) {
            return true;
        }
        // The texture must be handed over first, as CameraViewBase does before calling this.
        if (previewTexture == null) {
            return false;
        }
        if (!selectCamera()) {
            onError(null, CameraHelper.CameraError.Error_No_Cameras_Available);
            return false;
        }
        try {
            // A failing open is reported as the camera already being open.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
            onError(e, CameraHelper.CameraError.Error_Camera_Already_Open);
            return false;
        }
        if (camera == null) {
            onError(null, CameraHelper.CameraError.Error_Camera_Not_Available);
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            CameraHelper helper = cameraHelper;
            // The wanted size comes from the helper's configuration listener for this camera id;
            // null keeps the first supported size.
            Point wanted = helper != null ? helper.getConfiguredResolution(cameraId) : null;
            Camera.Size size = closestSize(parameters.getSupportedPreviewSizes(), wanted);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);

            // Read back after setParameters, so previewSize and the frame checks use the size the
            // camera actually delivers.
            Camera.Size actual = camera.getParameters().getPreviewSize();
            previewSize = new Point(actual.width, actual.height);
            previewFormat = ImageFormat.NV21;

            // Set before the preview starts so the texture shows frames upright for the current
            // display rotation.
            camera.setDisplayOrientation(getAdjustedRotation());
            camera.setPreviewTexture(previewTexture);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Closing here also runs onCameraClosed, so a half-configured camera leaves torch and
            // focus state reset.
            closeCamera();
            onError(e, CameraHelper.CameraError.Error_IO_Exception);
            return false;
        }
        // Listeners hear of the camera only after the preview has started, when previewSize is
        // already valid.
        dispatchCameraAvailable();
        return true;
    }

    /**
     * The frame callback is removed before release so no frame arrives for a released camera; stop
     * errors are ignored so release still runs.
     */
    private void closeCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
            onCameraClosed();
        }
    }

    @Override
    public void stopPreview() {
        closeCamera();
    }

    @Override
    public void triggerAutoFocus() {
        // A SecurityException from the focus path is dropped, leaving focus as it was.
        try {
            triggerCenterFocus();
        } catch (SecurityException ignored) {
        }
    }

    @Override
    public void triggerCenterFocus() {
        Camera.Parameters parameters = getParameters();
        if (parameters == null) {
            return;
        }
        // Clearing the focus areas lets the AUTO run use the camera's default, centered area.
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(null);
        }
        startAutoFocus(parameters);
    }

    /**
     * The region is mapped to the -1000..1000 area coordinates of Camera 1. Metering follows the
     * AE bit; focus runs only when the AF bit is set.
     */
    @Override
    public void triggerRegionFocus(RectF region, int factors) {
        Camera.Parameters parameters = getParameters();
        // Empty or inverted regions are ignored.
        if (parameters == null || region.width() <= 0f || region.height() <= 0f) {
            return;
        }
        // Example: a region from 0.25 to 0.75 maps to -500..500 on each axis.
        Rect area = new Rect(toArea(region.left), toArea(region.top), toArea(region.right), toArea(region.bottom));
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }
        List<Camera.Area> areas = new ArrayList<>();
        areas.add(new Camera.Area(area, 1000));
        // When focusing, startAutoFocus applies these same parameters, metering areas included;
        // otherwise they are applied directly.
        boolean focus = (factors & CameraHelper.MeteringRegion.AUTO_FOCUS) != 0 && parameters.getMaxNumFocusAreas() > 0;
        if ((factors & CameraHelper.MeteringRegion.AUTO_EXPOSURE) != 0 && parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(areas);
        }
        if (focus) {
            parameters.setFocusAreas(areas);
            startAutoFocus(parameters);
        } else {
            try {
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                onError(e, CameraHelper.CameraError.Error_Configuration_Failed);
            }
        }
    }

    private static int toArea(float normalized) {
        float clamped = Math.max(0f, Math.min(1f, normalized));
        // 0 maps to -1000, 0.5 to 0 and 1 to 1000; values outside 0..1 are clamped first.
        return (int) (clamped * 2000f) - 1000;
    }

    /**
     * A single AUTO focus run; onAutoFocus returns to continuous focus.
     */
    private void startAutoFocus(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFocusModes();
        // Cameras without AUTO mode get no focus run and focusState stays as it was.
        if (modes == null || !modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            return;
        }
        try {
            // Any running focus pass is cancelled before switching modes, so only one callback is
            // pending.
            camera.cancelAutoFocus();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
            // Set before autoFocus so isFocusing() is already true while the pass runs;
            // onAutoFocus later moves it to Focused or Unfocused.
            focusState = FocusState.Focusing;
            camera.autoFocus(this);
        } catch (RuntimeException e) {
            focusState = FocusState.Inactive;
            onError(e, CameraHelper.CameraError.Error_Configuration_Failed);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera focusedCamera) {
        focusState = success ? FocusState.Focused : FocusState.Unfocused;
        Camera.Parameters parameters = getParameters();
        if (parameters != null) {
            List<String> modes = parameters.getSupportedFocusModes();
            // Continuous focus is restored only where supported; failures here are ignored since
            // the focus result is already recorded.
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                try {
                    camera.cancelAutoFocus();
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(parameters);
                } catch (RuntimeException ignored) {
                }
            }
        }
    }

    /**
     * Each frame arrives in a new array, so the frame is not attached to a camera buffer.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera previewCamera) {
        CameraHelper helper = cameraHelper;
        Point size = previewSize;
        // Frames arriving before a helper is attached, before a size is known, or shorter than the
        // luminance plane are dropped.
        if (helper == null || data == null || size == null || data.length < size.x * size.y) {
            return;
        }
        // The whole NV21 buffer becomes one plane with row stride equal to the width and pixel
        // stride 1.
        ImagePlane[] planes = new ImagePlane[]{new ImagePlane(ByteBuffer.wrap(data), size.x, 1)};
        ImageData imageData = new ImageData(planes, size.x, size.y, size.x, HelperCaptureFormat.YUV420, false);
        helper.dispatchPreviewFrame(imageData);
    }
}
