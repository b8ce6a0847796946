/*
 * Runs on the CoreManager executor to create the shared camera wrapper for a helper and attach its
 * notify listener, requeuing itself once if CameraApiOverride is not yet initialized.
 */
package com.talbemex.capture.camera;

import android.util.Log;

import com.talbemex.capture.camera.blacklist.CameraApiOverride;
import com.talbemex.dms.internal.core.CoreManager;

class InitRetryTask implements Runnable {

    private final CameraHelper helper;

    InitRetryTask(final CameraHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.initAttempts++;
        if (!CameraApiOverride.getInstance().isInitialized()) {
            // retry once before giving up
            if (helper.initAttempts < 2) {
                CoreManager.getInstance().getExecutor().execute(new InitRetryTask(helper));
            } else {
                Log.e("CameraHelper", "Camera: CameraApiOverride not initialized");
            }
        } else {
            boolean cameraObjectCreated = (CameraWrapperBase.get() != null);
            if (cameraObjectCreated == false) {
                // Only an absent wrapper is created: Camera1, or Camera2 without support, gives
                // CameraWrapper, and any other level gives Camera2Wrapper.
                if ((helper.cameraLevel == CameraHelper.CameraLevel.Camera1) || !Camera2Wrapper.isSupported()) {
                    CameraWrapper.create();
                } else {
                    Camera2Wrapper.create();
                }
            }
            CameraHelper.initializeCameraObjectsFor(helper);
        }
    }
}
