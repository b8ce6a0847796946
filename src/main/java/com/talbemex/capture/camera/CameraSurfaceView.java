/*
 * A camera preview view that acts as its own TextureView listener and forwards each callback to
 * one optional user listener. On creation it claims a helper from CameraSurfaceRepository. When
 * its texture becomes available it shares the texture with the camera wrapper and asks the
 * repository to make it the active surface; when the texture is destroyed it asks the repository
 * to pass the camera on. Visibility changes pause and resume the preview without giving up that
 * ownership.
 */
package com.talbemex.capture.camera;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import com.talbemex.dms.internal.core.CoreManager;

public class CameraSurfaceView extends CameraPreviewView implements TextureView.SurfaceTextureListener {

    private TextureView.SurfaceTextureListener userSurfaceListener;

    public CameraSurfaceView(Context context) {
        super(context);
        setUp();
    }

    /**
     * CoreManager.getInstance() makes sure the core singleton exists before the repository is
     * used. The view becomes its own listener last, so texture callbacks come only after a helper
     * has been bound.
     */
    private void setUp() {
        CoreManager.getInstance();
        CameraSurfaceRepository repo = CameraSurfaceRepository.getInstance();
        CameraHelper helper = repo.findHelperForSurface(this);
        if (helper != null) {
            helper.attachSurfaceView(this);
        }
        setSurfaceTextureListener(this);
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void addSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        this.userSurfaceListener = listener;
    }

    @Override
    public RectF getVisibleRegion() {
        return super.getVisibleRegion();
    }

    @Override
    public boolean isCameraRunning() {
        return super.isCameraRunning();
    }

    /**
     * If the surface is currently available, manually notify the SurfaceTextureListener on the next posted runnable that it is available
     *
     * @return true if the SurfaceTextureListener will be notified, false if the current SurfaceTexture isn't available
     */
    public boolean notifySurfaceTextureAvailable() {
        // The callback is posted rather than called directly, so it runs through previewHandler.
        // The return value checks availability again, so it can differ from the check above.
        if (isAvailable()) {
            CameraSurfaceView.this.previewHandler.post(new Runnable() {
                @Override
                public void run() {
                    CameraSurfaceView.this.onSurfaceTextureAvailable(CameraSurfaceView.this.getSurfaceTexture(), CameraSurfaceView.this.getWidth(), CameraSurfaceView.this.getHeight());
                }
            });
        }
        return isAvailable();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // if the new txt is available a start preview can be called with no conflict
        if (canStartPreview(texture)) {
            initializeSurface();
            // keep the texture and share it with the camera wrapper
            surfaceTexture = texture;
            // The texture is stored here and on the wrapper before activation, so it is in place
            // when activateSurface starts the camera.
            CameraWrapperBase camera = CameraWrapperBase.get();
            if (camera != null) {
                camera.previewTexture = texture;
            }
            // let super prep this surface
            super.onSurfaceTextureAvailable(texture, width, height);
            // to allow the correct surface to start the camera
            CameraSurfaceRepository.getInstance().activateSurface(this);
            // The user listener hears about availability only after the repository has activated
            // this view.
            if (userSurfaceListener != null) {
                userSurfaceListener.onSurfaceTextureAvailable(texture, width, height);
            }
        } else {
            // The texture goes to deferSurfaceAvailable instead; no activation happens on this
            // path.
            Log.e("CameraSurfaceView", "Surf: Surface available but camera not ready yet");
            // camera not ready to start a new preview yet
            deferSurfaceAvailable(this, texture, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Deactivating first stops this view's camera and may start the next surface before this
        // texture is handed back.
        CameraSurfaceRepository.getInstance().deactivateSurface(this);
        boolean result = super.onSurfaceTextureDestroyed(texture);
        if (userSurfaceListener != null) {
            // OR-ing the results means the TextureView releases the SurfaceTexture if either this
            // view or the user listener returns true.
            result |= userSurfaceListener.onSurfaceTextureDestroyed(texture);
        }
        return result;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        super.onSurfaceTextureSizeChanged(texture, width, height);
        if (userSurfaceListener != null) {
            userSurfaceListener.onSurfaceTextureSizeChanged(texture, width, height);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        super.onSurfaceTextureUpdated(texture);
        if (userSurfaceListener != null) {
            userSurfaceListener.onSurfaceTextureUpdated(texture);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Acts only while the repository has started this view. cameraStarted is left unchanged,
        // so a hidden view keeps ownership and resumes when it is shown again.
        if (cameraStarted) {
            if (visibility == View.VISIBLE) {
                if (!previewActive) {
                    prepareCameraStart();
                    startCamera();
                }
            } else {
                if (previewActive) {
                    stopCamera();
                }
            }
        }
    }

    @Override
    public synchronized boolean startCamera() {
        return super.startCamera();
    }

    @Override
    public synchronized void stopCamera() {
        super.stopCamera();
    }

    @Deprecated
    public CameraSurfaceView(Context context, AttributeSet attrs, boolean mocked) {
        super(context, attrs);
        setUp();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }
}
