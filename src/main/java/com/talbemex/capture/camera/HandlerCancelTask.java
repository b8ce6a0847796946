/*
 * Runnable that, once run on its handler, removes any further queued posts of this same task
 * instance, ignoring any exception.
 */
package com.talbemex.capture.camera;

import android.os.Handler;

class HandlerCancelTask implements Runnable {

  final Handler handler;

  HandlerCancelTask(CameraPreviewView view, Handler handler) {
    this.handler = handler;
  }

  @Override
  public void run() {
    try {
      handler.removeCallbacks(HandlerCancelTask.this);
    } catch (Exception ioe) {
    }
  }
}
