package com.talbemex.capture.camera;

import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide camera behind every CameraHelper. Exactly one wrapper exists at a time, either
 * the Camera 2 wrapper or the Camera 1 fallback; InitRetryTask creates it and get() returns it, or
 * null before that.
 */
public abstract class CameraWrapperBase {

    /* package */ static CameraWrapperBase instance;

    /**
     * Size of the frames the running preview delivers, shared by every helper. Null until a
     * preview has started.
     */
    /* package */ static Point previewSize;

    /* package */ int previewFormat;

    /**
     * Texture of the surface that currently shows the preview.
     */
    /* package */ SurfaceTexture previewTexture;

    /**
     * The helper whose surface attached last; errors and frames go to it.
     */
    /* package */ CameraHelper cameraHelper;

    /**
     * Guarded by its own lock, which notifications hold while they iterate.
     */
    /* package */ final List<CameraNotifyListener> listeners = new ArrayList<>();

    /* package */ volatile FocusState focusState = FocusState.Inactive;

    /* package */ Handler uiHandler;

    public static CameraWrapperBase get() {
        return instance;
    }

    /**
     * True when the shared wrapper exists and uses the Camera 2 API.
     */
    public static boolean isUsingCamera2() {
        return instance instanceof Camera2Wrapper;
    }

    public CameraHelper getCameraObject() {
        return cameraHelper;
    }

    /**
     * A listener is added only once, however often it is passed in.
     */
    public void addCameraListener(CameraNotifyListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeCameraListener(CameraNotifyListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public boolean isFocusing() {
        return focusState == FocusState.Focusing;
    }

    /**
     * @return a copy of the preview size, or null while no preview has started
     */
    public Point getPreviewSizeAsPoint() {
        Point size = previewSize;
        return size != null ? new Point(size) : null;
    }

    /**
     * Camera availability is posted to this handler when one is set, and reported on the camera
     * thread otherwise.
     */
    public void setUIHandler(Handler handler) {
        uiHandler = handler;
    }

    /**
     * Calls every camera listener, on the UI handler when one is set. A listener that throws does
     * not stop the others.
     */
    /* package */ void dispatchCameraAvailable() {
        final List<CameraNotifyListener> current;
        synchronized (listeners) {
            current = new ArrayList<>(listeners);
        }
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                for (CameraNotifyListener listener : current) {
                    try {
                        listener.onCameraAvailable();
                    } catch (Exception ignored) {
                    }
                }
            }
        };
        Handler handler = uiHandler;
        if (handler != null) {
            handler.post(notify);
        } else {
            notify.run();
        }
    }

    /** Rotation, in degrees, that shows the preview upright on the current display. */
    public abstract int getAdjustedRotation();

    /** Null when the camera reports no capture metadata. */
    public abstract Metadata getMetadata();

    /** Clockwise angle, in degrees, of the camera sensor relative to the device's natural orientation. */
    public abstract int getOrientation();

    /** Degrees a frame must be rotated to be upright for a device at the given Surface.ROTATION_* value. */
    public abstract int getSensorToDeviceRotation(int requestedRotationDegrees);

    public abstract boolean isRegionAESupported();

    public abstract boolean isRegionAFSupported();

    public abstract boolean isRegionAWBSupported();

    public abstract boolean isTorchOn();

    public abstract boolean isTorchSupported();

    protected abstract void onCameraClosed();

    /**
     * Reports the error to the attached helper. The cause is only logged and may be null.
     */
    protected abstract void onError(Throwable cause, CameraHelper.CameraError error);

    public abstract void setTorch(boolean on);

    /**
     * Starts the preview on previewTexture.
     *
     * @return false when the preview could not be started
     */
    public abstract boolean startPreview();

    public abstract void stopPreview();

    public abstract void triggerAutoFocus();

    public abstract void triggerCenterFocus();

    /**
     * @param region         normalized (0 to 1) to the preview frame
     * @param meteringRegion CameraHelper.MeteringRegion masks OR-ed together
     */
    public abstract void triggerRegionFocus(RectF region, int meteringRegion);
}
