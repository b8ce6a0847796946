/*
 * Opens one Camera 2 device and builds a preview capture session on it for a Camera2Wrapper,
 * reporting each failure to the wrapper. run fetches the CameraManager and calls openCamera. The
 * device callback then stores the device, sizes the preview texture, creates a TEMPLATE_PREVIEW
 * request builder and asks for a session over the given surfaces. The session callback stores the
 * session and announces the camera as available. The wrapper's cameraDevice, captureSession and
 * requestBuilder fields are written from these callbacks, which openCamera delivers on
 * wrapper.cameraHandler. Failure paths post the error report and the device close to that handler,
 * and onClosed clears the fields again.
 */
package com.talbemex.capture.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.util.Log;

import com.talbemex.dms.internal.SdkInitProvider;

import java.util.List;

class CameraOpenTask implements Runnable {
  final Camera2Wrapper wrapper;
  /**
   * Output surfaces handed unchanged to createCaptureSession once the device opens.
   */
  final List surfaces;
  final String cameraId;

  CameraOpenTask(Camera2Wrapper cameraWrapper, List surfaces, String cameraId) {
    this.wrapper = cameraWrapper;
    this.surfaces = surfaces;
    this.cameraId = cameraId;
  }

  @Override
  public void run() {
    final CameraManager manager = (CameraManager) SdkInitProvider.getAppContext().
        getSystemService(Context.CAMERA_SERVICE);
    if (manager == null) {
      // Without a camera service nothing can be opened, so the error is reported at once and no
      // device callback is ever registered.
      wrapper.onError(null, CameraHelper.CameraError.Error_Camera_Not_Available);
      return;
    }
    final CameraCaptureSession.StateCallback captureSessionCallback =
        new CameraCaptureSession.StateCallback() {

          @Override
          public void onConfigured(CameraCaptureSession session) {

            // The session is stored before the wrapper is notified, so listeners woken by
            // notifyCameraAvailable already see it.
            wrapper.captureSession = session;
            Camera2Wrapper.notifyCameraAvailable(wrapper);
          }

          @Override
          public void onConfigureFailed(CameraCaptureSession session) {

            // As in the other failure paths, nothing is reported when the wrapper has no handler.
            if (wrapper.cameraHandler != null) {
              wrapper.cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                  wrapper
                      .onError(null, CameraHelper.CameraError.Error_Configuration_Failed);
                  if (wrapper.cameraDevice != null) {
                    // Closing the device leads to onClosed below, which clears the wrapper's
                    // device and session fields.
                    wrapper.cameraDevice.close();
                  }
                }
              });
            }
          }
        };
    final CameraDevice.StateCallback cameraDeviceStateCallback =
        new CameraDevice.StateCallback() {
          @Override
          public void onOpened(CameraDevice cameraDevice) {

            // Stored first so the failure path below, which closes wrapper.cameraDevice, can reach
            // this device.
            wrapper.cameraDevice = cameraDevice;
            if(wrapper.previewTexture != null) {
              // The texture's buffer size is set to the shared preview size before the session is
              // created, since a session takes a SurfaceTexture's output size from its default
              // buffer size.
              Point bufferSize = CameraWrapperBase.previewSize;
              wrapper.previewTexture.setDefaultBufferSize(bufferSize.x, bufferSize.y);
            }
            try {
              // The builder is created before the session is requested, so it already exists when
              // onConfigured reports the camera available.
              wrapper.requestBuilder =
                  cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
              cameraDevice.createCaptureSession(surfaces, captureSessionCallback,
                  wrapper.cameraHandler);
            } catch (CameraAccessException
                | IllegalStateException
                | NullPointerException
                | IllegalArgumentException
                | UnsupportedOperationException e) {
              // Any of these exceptions means no session will be configured; the error is reported
              // and the device closed on the camera handler.
              if (wrapper.cameraHandler != null) {
                wrapper.cameraHandler.post(new Runnable() {
                  @Override
                  public void run() {
                    wrapper
                        .onError(e, CameraHelper.CameraError.Error_Access_Exception);
                    if (wrapper.cameraDevice != null) {
                      wrapper.cameraDevice.close();
                    }
                  }
                });
              }
            }
          }

          @Override
          public void onDisconnected(CameraDevice cameraDevice) {

            if (wrapper.cameraHandler != null) {
              wrapper.cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                  wrapper
                      .onError(null, CameraHelper.CameraError.Error_Camera_Disconnected);
                  // Closes the device passed to this callback rather than the wrapper's field.
                  if (cameraDevice != null) {
                    cameraDevice.close();
                  }
                }
              });
            }
          }

          @Override
          public void onError(CameraDevice cameraDevice, int error) {

            if (wrapper.cameraHandler != null) {
              // Only the numeric device error code is logged; whatever the code, the wrapper
              // receives Error_IO_Exception.
              Log.i("com.talbemex.capture.camera.Camera2Wrapper",
                  "Cam: onError: " + error);
              wrapper.cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                  wrapper
                      .onError(null, CameraHelper.CameraError.Error_IO_Exception);
                  if (cameraDevice != null) {
                    cameraDevice.close();
                  }
                }
              });
            }
          }

          @Override
          public void onClosed(CameraDevice cameraDevice) {

            // Both fields are cleared before onCameraClosed runs, so the wrapper sees no device or
            // session during that call.
            wrapper.cameraDevice = null;
            wrapper.captureSession = null;
            wrapper.onCameraClosed();
          }
        };
    try {
      // Opening is asynchronous: the device's success or failure arrives later through
      // cameraDeviceStateCallback on wrapper.cameraHandler.
      manager.openCamera(cameraId, cameraDeviceStateCallback, wrapper.cameraHandler);
    } catch (CameraAccessException | SecurityException e) {
      // SecurityException is caught too, since openCamera throws it when camera permission is
      // missing; both cases report Error_Access_Exception.
      wrapper.onError(e, CameraHelper.CameraError.Error_Access_Exception);
    }
  }
}
