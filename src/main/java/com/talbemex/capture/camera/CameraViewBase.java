package com.talbemex.capture.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;

/**
 * Preview view for the Camera 1 path and the common part of both paths: it keeps the surface
 * texture, scales the preview to fill the view (cropping the overflow) and works out which part
 * of the preview frame is visible.
 */
class CameraViewBase extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Deferred surface notifications are retried this often, this many times at most, while the
     * camera wrapper is still being created.
     */
    private static final int DEFER_DELAY_MS = 100;
    private static final int DEFER_MAX_TRIES = 50;

    /* package */ boolean initialized = false;
    /* package */ boolean useCamera2Preview = false;
    /* package */ boolean cameraRunning = false;
    /**
     * Set only by CameraSurfaceRepository: this surface owns the camera.
     */
    /* package */ boolean cameraStarted = false;
    /**
     * True while the camera previews on this view's current texture.
     */
    /* package */ boolean previewActive = false;
    /* package */ SurfaceTexture surfaceTexture = null;
    /* package */ final Handler previewHandler = new Handler(Looper.getMainLooper());

    /**
     * Normalized to the preview frame as shown upright; (0,0,1,1) until the preview size is known.
     */
    private RectF visibleRegion = new RectF(0, 0, 1, 1);
    /* package */ int deferredTries = 0;

    /* package */ final CameraNotifyListener cameraListener = new CameraNotifyListener() {
        @Override
        public void onCameraAvailable() {
            // Called on the camera thread; the view is only touched on the UI thread.
            previewHandler.post(new Runnable() {
                @Override
                public void run() {
                    previewActive = true;
                    updateVisibleRegion();
                }
            });
        }
    };

    public CameraViewBase(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public CameraViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * A new texture starts without a preview on it.
     */
    public void initializeSurface() {
        previewActive = false;
    }

    public RectF getVisibleRegion() {
        return new RectF(visibleRegion);
    }

    public boolean isCameraRunning() {
        return cameraRunning;
    }

    /**
     * A preview can only start once the shared camera wrapper exists.
     */
    boolean canStartPreview(SurfaceTexture texture) {
        return texture != null && CameraWrapperBase.get() != null;
    }

    /**
     * Repeats the availability notification shortly, until the camera wrapper exists or the tries
     * run out.
     */
    static void deferSurfaceAvailable(final CameraSurfaceView view, final SurfaceTexture texture,
                                      final int width, final int height) {
        if (view.deferredTries++ >= DEFER_MAX_TRIES) {
            return;
        }
        view.previewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.onSurfaceTextureAvailable(texture, width, height);
            }
        }, DEFER_DELAY_MS);
    }

    /**
     * Hands this view's texture to the shared wrapper before a start.
     */
    void prepareCameraStart() {
        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null && surfaceTexture != null) {
            camera.previewTexture = surfaceTexture;
        }
    }

    /**
     * Restarts the preview on a new texture of a surface that already owns the camera. The first
     * start goes through the surface repository.
     */
    void startCameraPreview() {
        if (cameraStarted && !previewActive) {
            prepareCameraStart();
            startCamera();
        }
    }

    /**
     * The Camera 1 start: the shared wrapper previews on this view's texture.
     */
    public boolean startCamera() {
        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera == null || surfaceTexture == null) {
            return false;
        }
        camera.previewTexture = surfaceTexture;
        camera.addCameraListener(cameraListener);
        boolean started = camera.startPreview();
        cameraRunning = started;
        previewActive = started;
        return started;
    }

    public void stopCamera() {
        CameraWrapperBase camera = CameraWrapperBase.get();
        if (camera != null) {
            camera.stopPreview();
            camera.removeCameraListener(cameraListener);
        }
        cameraRunning = false;
        previewActive = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        deferredTries = 0;
        surfaceTexture = surface;
        updateVisibleRegion();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        updateVisibleRegion();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (surface == surfaceTexture) {
            surfaceTexture = null;
        }
        previewActive = false;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Scales the upright preview so it covers the view, centered, and records the part of the
     * frame that stays visible. Example: a 1280x720 frame from a sensor mounted at 90 degrees is
     * 720x1280 upright; in a 1080x1080 view it is scaled by 1.5 to 1080x1920, so the top and
     * bottom 420 pixels are cut and the visible region is (0, 0.219, 1, 0.781).
     */
    void updateVisibleRegion() {
        CameraWrapperBase camera = CameraWrapperBase.get();
        Point size = camera != null ? camera.getPreviewSizeAsPoint() : null;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        RectF region = new RectF(0, 0, 1, 1);

        if (size != null && size.x > 0 && size.y > 0 && viewWidth > 0 && viewHeight > 0) {
            float frameWidth = size.x;
            float frameHeight = size.y;
            if ((camera.getOrientation() - getDisplayDegrees() + 360) % 180 != 0) {
                frameWidth = size.y;
                frameHeight = size.x;
            }
            float scale = Math.max(viewWidth / frameWidth, viewHeight / frameHeight);
            float scaledWidth = frameWidth * scale;
            float scaledHeight = frameHeight * scale;
            float cropX = (scaledWidth - viewWidth) / 2f / scaledWidth;
            float cropY = (scaledHeight - viewHeight) / 2f / scaledHeight;
            region.set(cropX, cropY, 1f - cropX, 1f - cropY);

            // The texture is stretched to the view by default, so the stretch is undone and the
            // uniform scale applied around the view center.
            Matrix matrix = new Matrix();
            matrix.setScale(scaledWidth / viewWidth, scaledHeight / viewHeight, viewWidth / 2f, viewHeight / 2f);
            setTransform(matrix);
        }

        if (!region.equals(visibleRegion)) {
            visibleRegion = region;
            CameraHelper helper = camera != null ? camera.getCameraObject() : null;
            CameraRegionListener listener = helper != null ? helper.getRegionListener() : null;
            if (listener != null) {
                listener.onVisibleRegionChanged();
            }
        }
    }

    private int getDisplayDegrees() {
        Display display = getDisplay();
        if (display == null) {
            return 0;
        }
        switch (display.getRotation()) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }
}
