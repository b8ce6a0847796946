/*
 * Handler-thread job for one preview frame: wraps the Image as ImageData and hands it to the
 * CameraHelper while holding the view's lock, which deliverFrames and the view's start and stop
 * also take. The image is closed and endProcessing called on success and also on
 * IllegalStateException.
 */
package com.talbemex.capture.camera;

import android.media.Image;

class ImageProcessTask implements Runnable {
  final PreviewFrameCallback previewCallback;
  final Image image;

  ImageProcessTask(PreviewFrameCallback frameCallback, Image image) {
    this.previewCallback = frameCallback;
    this.image = image;
  }

  @Override
  public void run() {
    try {
      previewCallback.beginProcessing();
      ImageData imageData = ImageData.attachToImage(image);
      final CameraPreviewView view = previewCallback.view;
      final CameraHelper helper = previewCallback.cameraHelper;
      synchronized (view) {
        if (helper != null) {
          helper.dispatchPreviewFrame(imageData);
        }
      }
      image.close();
      previewCallback.endProcessing();
    } catch(IllegalStateException e) {
      e.printStackTrace();
      image.close();
      previewCallback.endProcessing();
    }
  }
}
