/*
 * Frame callback that forwards every preview frame to the view's handler as an ImageProcessTask.
 * When stopCamera has cleared the handler or the camera is not ready, the image is closed at once
 * instead.
 */
package com.talbemex.capture.camera;

import android.hardware.camera2.CaptureResult;
import android.media.Image;

class PreviewFrameCallback extends FrameCallback {

  final CameraPreviewView view;
  final CameraHelper cameraHelper;

  PreviewFrameCallback(CameraPreviewView view, int rotation,
      CameraHelper cameraHelper) {
    super(rotation);
    this.view = view;
    this.cameraHelper = cameraHelper;
  }

  @Override
  public void processImage(Image image, HelperCaptureFormat format, CaptureResult cameraResult) {
    if (view.handler != null && view.camera.isCameraReady()) {
      view.handler.post(new ImageProcessTask(this, image));
    } else {
      image.close();
    }
  }

  @Override
  public boolean shouldProcessFrame() {
    return true;
  }

}
