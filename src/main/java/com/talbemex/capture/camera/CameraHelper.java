/*
 * Gives app code one entry point to a shared camera wrapper, which it reaches through
 * CameraWrapperBase.get(). A Builder collects the camera level, the listeners and an optional
 * CameraSurfaceView. The constructor registers the helper with CameraSurfaceRepository and queues
 * an InitRetryTask, which creates the wrapper if none exists and attaches the notify listener.
 * Most public calls forward to the wrapper and return a fallback (null, false, 90 or the unit
 * rectangle) while no wrapper exists yet. The package-private methods prefer this helper's
 * listeners and otherwise fall back to Manager recommendations or an alert activity. release()
 * detaches the helper from both the repository and the wrapper.
 */
package com.talbemex.capture.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;

import com.talbemex.dms.R;
import com.talbemex.dms.internal.SdkInitProvider;
import com.talbemex.dms.internal.core.CoreManager;
import com.talbemex.dms.readers.Manager;
import com.talbemex.dms.readers.image.DetectionRegion;

public class CameraHelper {

    /**
     * Static factory for the Builder; the Builder's constructor is private, so code outside this
     * class can get a Builder only through this method.
     */
    public static Builder Builder() {
        return new Builder();
    }

    /**
     * Camera1 always selects the older wrapper. Camera2 uses the Camera2 wrapper only when
     * Camera2Wrapper.isSupported() is true and otherwise falls back to Camera1.
     */
    public enum CameraLevel {
        Camera1,
        Camera2,
        /**
         * InitRetryTask compares the level only against Camera1, so this level picks a wrapper
         * exactly as Camera2 does.
         */
        @Deprecated
        Camera2_Raw
    }

    /**
     * Bit flags for the kinds of metering passed as meteringRegion to the focus methods. The masks
     * are 1, 2 and 4, so they can be OR-ed together: focus plus exposure is 1 | 2 = 3.
     */
    public enum MeteringRegion {
        af(1),
        ae(2),
        awb(4);

        /* global mask for all */
        public static int AUTO_ALL;

        public static int AUTO_EXPOSURE;
        public static int AUTO_FOCUS;
        public static int AUTO_WHITE_BALANCE;

        static {
            // Enum constants are constructed before this static block runs, so their masks are
            // already set here; AUTO_ALL ends up as 1 | 2 | 4 = 7.
            AUTO_FOCUS = MeteringRegion.af.getMask();
            AUTO_EXPOSURE = MeteringRegion.ae.getMask();
            AUTO_WHITE_BALANCE = MeteringRegion.awb.getMask();
            AUTO_ALL = AUTO_FOCUS | AUTO_EXPOSURE | AUTO_WHITE_BALANCE;
        }

        private final int mask;

        MeteringRegion(int mask) {
            this.mask = mask;
        }

        public int getMask() {
            return mask;
        }
    }

    /**
     * reportError sends the ordinal of these constants as the ErrorCode extra, so reordering them
     * changes the codes that the alert activity receives.
     */
    public enum CameraError {None, Error_IO_Exception, Error_Camera_Not_Available, Error_Access_Exception, Error_No_Cameras_Available, Error_Camera_Already_Open, Error_Camera_Disconnected, Error_Configuration_Failed}

    public static boolean deviceHasCamera() {
        try {
            // Matches any camera, whether front, back or external; a SecurityException from the
            // package manager is reported as no camera.
            return SdkInitProvider.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        } catch (SecurityException se) {
            return false;
        }
    }

    /**
     * Static copy of initializeCameraObjects, used by InitRetryTask once the wrapper exists, on
     * the executor thread. If no wrapper exists it does nothing.
     */
    static void initializeCameraObjectsFor(CameraHelper helper) {
        Log.i("CameraHelper", "Camera: initializeCameraObjects");

        CameraWrapperBase cameraWrapper = CameraWrapperBase.get();
        if (cameraWrapper != null) {
            CameraNotifyListener notifyListener = helper.notifyListener;
            if (notifyListener != null) {
                cameraWrapper.addCameraListener(notifyListener);
            }
        }
    }

    /**
     * Get String resource for a given error code
     *
     * @param camError CameraError
     * @return String resource for a given error code
     */
    public static String getDescriptionForErrorCode(CameraError camError) {
        String source;

        // Error_Camera_Not_Available and Error_No_Cameras_Available share one message. Every
        // current constant has its own case, so the default branch is not reached by any of them.
        // A null camError throws before any case is chosen.
        switch (camError) {
            case None: {
                source = SdkInitProvider.getAppContext().getString(R.string.error_success);
            }
            break;
            case Error_IO_Exception: {
                source = SdkInitProvider.getAppContext().getString(R.string.error_camera_text_io_error);
            }
            break;
            case Error_Camera_Not_Available:
            case Error_No_Cameras_Available: {
                source = SdkInitProvider.getAppContext().getString(R.string.error_camera_text_no_camera);
            }
            break;
            case Error_Access_Exception: {
                source = SdkInitProvider.getAppContext().getString(R.string.error_camera_text_permission_error);
            }
            break;
            case Error_Camera_Already_Open: {
                source = SdkInitProvider.getAppContext().getString(R.string.error_camera_text_already_open);
            }
            break;
            case Error_Camera_Disconnected: {
                source = SdkInitProvider.getAppContext().getString(R.string.error_camera_text_disconnected);
            }
            break;
            case Error_Configuration_Failed: {
                source = SdkInitProvider.getAppContext().getString(R.string.error_camera_text_configuration_failed);
            }
            break;
            default: {
                source = SdkInitProvider.getAppContext().getString(R.string.error_camera_text_unknown);
            }
            break;
        }

        return source;
    }

    public static boolean haveCameraPermission() {
        // Runtime permission checks exist only from Android 6.0 (M); on older releases the camera
        // permission is granted at install time, so true is returned without a check.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (SdkInitProvider.getAppContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    public int getCameraRotation() {
        // 90 is returned while no wrapper exists.
        int orientation = 90;
        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null) {
            orientation = camera.getOrientation();
        }
        return orientation;
    }


    public Metadata getMetadata() {
        Metadata metadata = null;
        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null) {
            metadata = camera.getMetadata();
        }
        return metadata;
    }

    public RectF getRectForVisibleSurface() {
        // Without a surface the whole frame counts as visible, expressed as the normalized unit
        // rectangle.
        RectF rect = new RectF(0,0,1,1);
        CameraSurfaceView surface = surfaceView;
        if (surface != null) {
            rect = surface.getVisibleRegion();
        }
        return rect;
    }

    /**
     * Get the current preview resolution in pixels
     *
     * @return Point with camera preview width (x) and height (y) in pixels, or null if not yet initialized
     */
    public Point getResolution() {
        Point point = null;
        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null) {
            point = camera.getPreviewSizeAsPoint();
        }
        return point;
    }

    public boolean isCameraFocusing() {
        boolean focusing = false;
        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null) {
            focusing = camera.isFocusing();
        }
        return focusing;
    }


    public boolean isRegionAESupported() {
        boolean result = false;

        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null) {
            result = camera.isRegionAESupported();
        }

        return result;
    }


    public boolean isRegionAFSupported() {
        boolean result = false;

        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null) {
            result = camera.isRegionAFSupported();
        }

        return result;
    }


    public boolean isRegionAWBSupported() {
        boolean result = false;

        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null) {
            result = camera.isRegionAWBSupported();
        }

        return result;
    }


    public boolean isTorchOn() {
        boolean isOn = false;

        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null) {
            isOn = camera.isTorchOn();
        }

        return isOn;
    }


    public boolean isTorchSupported() {
        boolean supported = false;

        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null) {
            supported = camera.isTorchSupported();
        }

        return supported;
    }

    public void release() {
        CameraWrapperBase camera = CameraWrapperBase.get();
        // Only a Camera2Wrapper gets releaseResources(); a Camera1 wrapper is left as it is.
        if (camera instanceof Camera2Wrapper) {
            ((Camera2Wrapper) camera).releaseResources();
        }
        // The repository also releases the SurfaceTexture of every surface mapped to this helper
        // and drops those surfaces from its active list.
        CameraSurfaceRepository.getInstance().removeHelper(this);
        dataListener = null;
        errorListener = null;
        regionListener = null;
        configurationListener = null;
        setNotifyListener(null);
        // This clears the UI handler on the shared wrapper, not just for this helper.
        setUIHandler(null);
        // Cleared only after setNotifyListener(null), because that call still needs the old
        // listener to detach it; passing null to it leaves this field unchanged.
        notifyListener = null;
    }

    /**
     * Takes effect only when the current wrapper is a Camera2Wrapper; with no wrapper, or with a
     * Camera1 wrapper, the count is dropped.
     */
    public void setCamera2ImageBufferCount(int count) {
        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera instanceof Camera2Wrapper) {
            ((Camera2Wrapper) camera).setImageBufferCount(count);
        }
    }

    public void setConfigurationListener(CameraConfigurationListener listener) {
        configurationListener = listener;
    }

    public void setDataListener(CameraDataListener listener) {
        this.dataListener = listener;
    }

    public void setErrorListener(CameraErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Converts a touch point in view pixels into a normalized region in sensor orientation and
     * asks the wrapper to meter there. Nothing happens until both a preview size and a surface
     * exist. Example: a 1000x500 view shows 80% of the frame's width, camera orientation is 90,
     * screen rotation is 0, and the touch is at (500, 250). The frame becomes 1250x500 and the
     * point (625, 250). Rotating gives (250, 625) in a 500x1250 frame, which normalizes to (0.5,
     * 0.5), so the region spans 0.45..0.55 on both axes.
     */
    public void setFocusPoint(float x, float y, int screenRotation,int meteringRegion) {
        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null) {
            CameraSurfaceView surface = surfaceView;
            Point previewSize = camera.getPreviewSizeAsPoint();
            if (previewSize != null && surface != null) {
                RectF rect = getRectForVisibleSurface();
                int width = surface.getWidth();
                int height = surface.getHeight();
                // scale up width and height by inverse of visible rect
                width = (int) ((float) width / rect.width() + .5f);
                height = (int) ((float) height / rect.height() + .5f);
                // recalculate focus point with scaled up frame
                x = x + (width - surface.getWidth()) / 2.0f;
                y = y + (height - surface.getHeight()) / 2.0f;
                // Adding 360 keeps the difference non-negative before the %. For example,
                // orientation 90 with screen rotation 270 gives (90 - 270 + 360) % 360 = 180. Any
                // value other than 90, 180 or 270 leaves the point unrotated.
                int rotation = (camera.getOrientation() - screenRotation + 360) % 360;
                switch (rotation) {
                    case 90: {
                        float newX = width - x;
                        x = y;
                        y = newX;
                    }
                    break;
                    case 180: {
                        x = width - x;
                        y = height - y;
                    }
                    break;
                    case 270: {
                        float newY = x;
                        x = height - y;
                        y = newY;
                    }
                    break;
                }
                // A quarter turn swaps the frame's axes, so the divisors must be swapped too
                // before normalizing.
                if ((rotation == 90) || (rotation == 270)) {
                    int switcher = width;
                    width = height;
                    height = switcher;
                }
                x /= width;
                y /= height;
                // The region is 0.1 wide and 0.1 tall around the point and is clamped to [0, 1],
                // so it shrinks near an edge: x = 0.02 gives 0.0..0.07.
                final float x_start = Math.max(x - .05f, 0);
                final float y_start = Math.max(y - .05f, 0);
                final float x_end = Math.min(x + .05f, 1);
                final float y_end = Math.min(y + .05f, 1);
                RectF normalRect = new RectF(x_start, y_start, x_end, y_end);
                camera.triggerRegionFocus(normalRect,meteringRegion);
            }
        }
    }

    public void setFocusRegion(DetectionRegion region,int meteringRegion) {
        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null) {
            // Passes the region's rectangle on unchanged, without the scaling or rotation that
            // setFocusPoint applies.
            RectF rect = region.getRect();
            camera.triggerRegionFocus(rect,meteringRegion);
        }
    }

    /**
     * Detaches the previous listener from the wrapper before attaching the new one. With null,
     * only the detach happens and notifyListener keeps the old reference. With no wrapper yet, the
     * new listener is only stored, and InitRetryTask attaches it later.
     */
    public void setNotifyListener(CameraNotifyListener newListener) {
        CameraWrapperBase camera = CameraWrapperBase.get();
        CameraNotifyListener oldListener = notifyListener;
        if ((oldListener != null) && camera != null) {
            camera.removeCameraListener(oldListener);
        }
        if (newListener != null) {
            notifyListener = newListener;
            if (camera != null) {
                camera.addCameraListener(newListener);
            }
        }
    }

    public void setRegionListener(CameraRegionListener listener) {
        regionListener = listener;
    }

    /**
     * A TextureView holds one listener, and CameraSurfaceView installs itself as that listener in
     * setUp. This call replaces it, so the view's own callbacks, including repository activation,
     * stop running. The builder's texture listener goes through addSurfaceTextureListener instead,
     * which forwards callbacks without replacing the view.
     */
    public void setSurfaceTextureListener (TextureView.SurfaceTextureListener textureListener) {
        CameraSurfaceView textureView = surfaceView;
        if (textureView != null) {
            textureView.setSurfaceTextureListener(textureListener);
        }
    }

    public void setTorch(boolean on) {
        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null) {
            camera.setTorch(on);
        }
    }


    /**
     * Without a wrapper the handler is dropped rather than kept for later; the same holds for
     * setTorch and the focus calls.
     */
    public void setUIHandler(Handler handler) {
        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null) {
            camera.setUIHandler(handler);
        }
    }

    @Deprecated
    public void startPreview() {
        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null) {
            camera.startPreview();
        }
    }

    @Deprecated
    public void stopPreview() {
        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null) {
            camera.stopPreview();
        }
    }


    public void triggerCenterFocus() {
        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null) {
            camera.triggerCenterFocus();
        }
    }

    public static class Builder {

        /**
         * Camera2 is the default level; InitRetryTask still falls back to Camera1 when
         * Camera2Wrapper.isSupported() is false.
         */
        private CameraLevel cameraLevel = CameraLevel.Camera2;
        private CameraSurfaceView surfaceView;
        private CameraDataListener dataListener;
        private CameraErrorListener errorListener;
        private CameraConfigurationListener configurationListener;
        private CameraNotifyListener notifyListener;
        private CameraRegionListener regionListener;
        private SurfaceTextureListener surfaceTextureListener;

        private Builder() {
        }

        /**
         * Each build() creates a separate helper, which registers with the repository and queues
         * its own InitRetryTask.
         */
        public CameraHelper build() {
            return new CameraHelper(cameraLevel, dataListener, configurationListener, errorListener, notifyListener, surfaceTextureListener, regionListener, surfaceView);
        }

        public Builder setCameraLevel(CameraLevel cameraLevel) {
            this.cameraLevel = cameraLevel;
            return this;
        }

        public Builder setCameraSurfaceView(CameraSurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public Builder setConfigurationListener(CameraConfigurationListener listener) {
            configurationListener = listener;
            return this;
        }

        public Builder setDataListener(CameraDataListener listener) {
            dataListener = listener;
            return this;
        }

        public Builder setErrorListener(CameraErrorListener listener) {
            errorListener = listener;
            return this;
        }

        public Builder setNotifyListener(CameraNotifyListener listener) {
            notifyListener = listener;
            return this;
        }

        public Builder setRegionListener(CameraRegionListener listener) {
            regionListener = listener;
            return this;
        }

        public Builder setSurfaceTextureListener(SurfaceTextureListener surfaceTextureListener) {
            this.surfaceTextureListener = surfaceTextureListener;
            return this;
        }
    }

    final CameraLevel cameraLevel;
    private CameraSurfaceView surfaceView;
    private CameraDataListener dataListener;
    private CameraErrorListener errorListener;
    private CameraConfigurationListener configurationListener;
    private CameraNotifyListener notifyListener;
    private final SurfaceTextureListener surfaceTextureListener;
    private CameraRegionListener regionListener;

    /**
     * Incremented by each InitRetryTask run and not reset here; once it reaches 2 while
     * CameraApiOverride is uninitialized, retrying stops.
     */
    int initAttempts = 0;

    private CameraHelper(final CameraLevel cameraLevel, final CameraDataListener dataListener, final CameraConfigurationListener configurationListener, final CameraErrorListener errorListener, final CameraNotifyListener notifyListener, final SurfaceTextureListener surfaceTextureListener, final CameraRegionListener regionListener, final CameraSurfaceView surfaceView) {
        this.cameraLevel = cameraLevel;
        // make sure the core singleton exists
        CoreManager.getInstance();
        this.dataListener = dataListener;
        this.configurationListener = configurationListener;
        this.errorListener = errorListener;
        this.notifyListener = notifyListener;
        this.surfaceTextureListener = surfaceTextureListener;
        this.regionListener = regionListener;
        this.surfaceView = surfaceView;
        // With a null surfaceView the helper is queued as pending and handed to the first
        // CameraSurfaceView that asks the repository for a helper.
        CameraSurfaceRepository.getInstance().registerHelper(this, this.surfaceView);
        // If the wrapper already exists, the notify listener is attached now. Otherwise
        // InitRetryTask attaches it once the wrapper exists.
        if (CameraWrapperBase.get() != null) {
            initializeCameraObjects();
        }
        // Queued even when the wrapper already exists, so InitRetryTask also runs
        // initializeCameraObjectsFor for this helper.
        scheduleInit();
    }

    private void scheduleInit() {
        CoreManager.getInstance().getExecutor().execute(new InitRetryTask(this));
    }

    CameraLevel getCameraLevel() {
        return cameraLevel;
    }

    CameraRegionListener getRegionListener() {
        return regionListener;
    }

    /**
     * Lets the configuration listener supply camera parameters; without a listener, Manager's
     * recommended values are used. The type code and params are passed through untouched.
     */
    Object getConfigurationParameters(int type, Object params) {
        Object configObject = null;

        CameraConfigurationListener listener = configurationListener;
        if (listener != null) {
            configObject = listener.onConfigureCamera(type, params);
        } else {
            configObject = Manager.getInstance().getRecommendedCameraParameters(type, params);
        }
        return configObject;
    }

    /**
     * Without an error listener, the error is shown by starting AlertDialogActivity with the
     * constant's ordinal as ErrorCode. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
     * started from the application context, not from an activity.
     */
    void reportError(CameraHelper.CameraError error) {
        CameraErrorListener listener = this.errorListener;
        if (listener != null) {
            listener.onError(error);
        } else {
            Intent alertIntent = new Intent(SdkInitProvider.getAppContext(), AlertDialogActivity.class);
            alertIntent.putExtra("ErrorCode", error.ordinal());
            alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SdkInitProvider.getAppContext().startActivity(alertIntent);
        }
    }

    /**
     * Frames are dropped when no data listener is set.
     */
    void dispatchPreviewFrame(ImageData imageData) {
        CameraDataListener listener = this.dataListener;
        if (listener != null) {
            listener.onPreviewFrame(imageData);
        }
    }

    /**
     * Uses the same precedence as getConfigurationParameters: the listener's resolution if a
     * listener is set, otherwise Manager's recommendation.
     */
    Point getConfiguredResolution(int resolutionType) {
        Point configuredResolution = null;

        CameraConfigurationListener listener = configurationListener;
        if (listener != null) {
            configuredResolution = listener.onConfigureResolution(resolutionType);
        } else {
            configuredResolution = Manager.getInstance().getRecommendedResolution(resolutionType);
        }
        return configuredResolution;
    }

    /**
     * Called by the repository and by CameraSurfaceView when a surface becomes this helper's. It
     * rebinds the helper to that view, gives the view the user's texture listener, and points the
     * shared wrapper's cameraHelper at this helper, so the wrapper holds whichever helper was
     * attached last.
     */
    void attachSurfaceView(CameraSurfaceView surfaceView) {
        if ((this.surfaceView == null) || !(this.surfaceView.equals(surfaceView))) {
            this.surfaceView = surfaceView;
        }
        SurfaceTextureListener listener = this.surfaceTextureListener;
        if (listener != null) {
            // addSurfaceTextureListener keeps a single listener, so this replaces any listener
            // another helper set on the same view.
            this.surfaceView.addSurfaceTextureListener(listener);
        }
        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null) {
            camera.cameraHelper = this;
        }
    }

    /**
     * Attaches the notify listener to an existing wrapper; the constructor calls this only when
     * the wrapper is already there.
     */
    private void initializeCameraObjects() {
        Log.i("CameraHelper", "Camera: initializeCameraObjects");

        CameraWrapperBase cameraWrapper = CameraWrapperBase.get();
        if (cameraWrapper != null) {
            CameraNotifyListener notifyListener = this.notifyListener;
            if (notifyListener != null) {
                cameraWrapper.addCameraListener(notifyListener);
            }
        }
    }
}
