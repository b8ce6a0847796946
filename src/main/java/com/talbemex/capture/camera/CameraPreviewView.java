/*
 * Drives the Camera 2 preview inside a TextureView and routes its frames to two consumers.
 * initPreview sets up the frame buffer and a PreviewThread only when the Camera 2 API is in use
 * and a camera wrapper exists. startPreviewSession then gives the wrapper a handler thread, the
 * surface texture and two frame callbacks. Every preview frame is dispatched to the CameraHelper
 * through ImageProcessTask, while one in three raw frames is copied into pooled planes and placed
 * in the FrameBuffer. The helper dispatch, deliverFrames and the synchronized startCamera and
 * stopCamera all lock this view, so frame hand-off and camera start or stop do not overlap.
 */
package com.talbemex.capture.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A camera preview view that, when the Camera 2 API is used, runs the preview session and hands
 * its frames on for processing.
 */
class CameraPreviewView extends CameraViewBase implements TextureView.SurfaceTextureListener {

  private static final String TAG = "com.talbemex.capture.camera.CameraPreviewView";

  public static final int DEFAULT_VALUE = 0;

  public CameraPreviewView(Context context) {
    super(context);
    initPreview();
  }

  public CameraPreviewView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPreview();
  }

  private PreviewThread previewThread = null;

  private FrameBuffer frameBuffer = null;

  private PlaneBuffer planeBuffer = null;

  /**
   * Asks the thread to stop and waits at most 500 ms; the field is cleared even if the thread is
   * still running or the wait is interrupted, so a new thread can be started regardless.
   */
  private void stopPreviewThread() {
    if (previewThread != null) {
      previewThread.requestStop();
      try {
        previewThread.join(500);
      } catch (InterruptedException ie) {
      } finally {
        previewThread = null;
      }
    }
  }

  /**
   * Each early return leaves initialized false, so initializeSurface calls this again later.
   */
  private void initPreview() {
    // bail if we are in edit mode
    if (isInEditMode()) {
      return;
    }

    // do not start a thread to dispatch frames if the Camera2 API is not going to be used
    if (!CameraWrapperBase.isUsingCamera2()) {
      return;
    }

    // wait until we can get the camera before starting the thread
    CameraWrapperBase camera = CameraWrapperBase.get();
    if (camera == null) {
      return;
    }

    setSurfaceTextureListener(this);

    // Set before the thread starts; startCamera, stopCamera and deliverFrames all use it without a
    // null check.
    frameBuffer = FrameBuffer.getInstance();
    previewThread = new PreviewThread();
    previewThread.start();

    // useCamera2Preview makes startCamera and stopCamera take the Camera 2 path instead of the
    // base class.
    initialized = true;
    useCamera2Preview = true;
  }

  /**
   * Wrapper obtained by the last startPreviewSession; PreviewFrameCallback reads it to check
   * camera readiness.
   */
  Camera2Wrapper camera;

  private HandlerThread handlerThread;

  /**
   * Runs frame work on handlerThread; stopCamera sets it to null, which PreviewFrameCallback
   * treats as stopped.
   */
  Handler handler;

  /**
   * The handler thread is created once and reused until stopCamera quits it. frameCallback hands
   * every frame to the helper, while rawCallback copies one frame in three.
   */
  boolean startPreviewSession() {
    // Returns false with nothing changed when no wrapper exists, letting startCamera fall back to
    // the base class.
    camera = Camera2Wrapper.get();
    if(camera == null) {
      return false;
    }
    camera.addCameraListener(cameraListener);
    boolean actuallyStarted = false;

    // Created only when absent, so a restart without stopCamera reuses the same thread and
    // handler.
    if (handlerThread == null) {
      handlerThread = new HandlerThread(TAG);
      handlerThread.start();
      handler = new Handler(handlerThread.getLooper());
    }

    // CameraOpenTask sets this texture's buffer size when the device opens.
    camera.previewTexture = surfaceTexture;
    CameraHelper cameraHelper = camera.getCameraObject();

    PreviewFrameCallback frameCallback = new PreviewFrameCallback(this, camera.getRotation(), cameraHelper);
    FrameCallback rawCallback = new FrameCallback(camera.getRotation()) {

      int frameCounter = 0;

      @Override
      public void processImage(Image image, HelperCaptureFormat format, CaptureResult cameraResult) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            try {
              beginProcessing();
              ImageData imageData;
              // Frames the buffer has given back return their planes to the pool first, so
              // getPlanes can reuse them.
              while ((imageData = frameBuffer.recycledFrames.poll()) != null) {
                recycleFrame(CameraPreviewView.this, imageData);
              }

              Image.Plane[] imagePlanes = image.getPlanes();
              // Width, height, stride and capacity are read before image.close, since a closed
              // Image can no longer be used.
              int rowStride = imagePlanes[0].getRowStride();
              int width = image.getWidth();
              int height = image.getHeight();
              int planeCapacity = imagePlanes[0].getBuffer().capacity();

              ImagePlane[] outputData = getPlanes(
                      CameraPreviewView.this, format, planeCapacity);

              // Only SENSOR_RAW frames are copied; for any other format getPlanes returns null and
              // the image is closed without delivery.
              if (format == HelperCaptureFormat.SENSOR_RAW && outputData != null) {
                for (int i = 0; i < imagePlanes.length; ++i) {
                  if (outputData[i] != null) {
                    // Pooled planes are refilled in place; an empty slot gets a new plane built
                    // from the camera plane.
                    outputData[i].copy(imagePlanes[i]);
                  } else {
                    outputData[i] = new ImagePlane(imagePlanes[i]);
                  }
                }
              }
              image.close();

              endProcessing();

              if (outputData != null) {
                // Labelled SENSOR_RAW, the only format that reaches this point with planes.
                ImageData data =
                    new ImageData(outputData, width, height, rowStride, HelperCaptureFormat.SENSOR_RAW, false);
                data.mCaptureMeta = cameraResult;
                deliverFrames(CameraPreviewView.this, data);
              }
            } catch (IllegalStateException e) {
              // A closed or invalid image throws IllegalStateException; the image is still closed
              // and endProcessing still called, keeping begin and end paired.
              image.close();
              endProcessing();
            }
          }
        });

      }

      @Override
      public boolean shouldProcessFrame() {
        // The counter is tested before it is incremented: frames 0, 3, 6 and so on pass, while 1,
        // 2, 4 and 5 are skipped.
        return ((frameCounter++)%3 == 0);
      }
    };
    camera.setCallbacks(frameCallback, rawCallback);
    actuallyStarted = camera.startPreview();
    // cameraRunning mirrors the result, so onSurfaceTextureAvailable tries again after a failed
    // start.
    cameraRunning = actuallyStarted;
    return actuallyStarted;
  }

  @Override
  public void initializeSurface() {
    super.initializeSurface();
    // Retries only when an earlier initPreview returned early, such as when no camera wrapper
    // existed yet.
    if (!initialized) {
      initPreview();
    }
  }

  @Override
  public boolean isCameraRunning() {
    return cameraRunning;
  }

  @Override public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
      int height) {
    super.onSurfaceTextureAvailable(surface, width, height);

    // A texture that becomes available while the camera runs does not restart it.
    if (!cameraRunning) {
      startCameraPreview();
    }
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    boolean result = super.onSurfaceTextureDestroyed(surface);
    // Cleared so the next onSurfaceTextureAvailable starts the preview again on the new texture.
    cameraRunning = false;
    return result;
  }

  @Override
  public synchronized boolean startCamera() {
    if (useCamera2Preview) {
      // Any previous dispatch thread is stopped and stale frames dropped before a new session
      // starts.
      if (previewThread != null) {
        stopPreviewThread();
      }

      frameBuffer.clear();
      if (startPreviewSession()) {
        previewThread = new PreviewThread();
        previewThread.start();
        return true;
      } else {
        // When the Camera 2 session cannot start, the base class start is used instead.
        return super.startCamera();
      }
    } else {
      return super.startCamera();
    }
  }

  @Override
  public synchronized void stopCamera() {
    if (useCamera2Preview) {
      stopPreviewThread();
      frameBuffer.clear();
      if(camera != null) {
        camera.stopPreview();
        camera.removeCameraListener(cameraListener);
      }
      if (handler != null) {
        // The cancel task is queued before the field is dropped; from then on PreviewFrameCallback
        // sees a null handler and closes new images itself.
        handler.post(new HandlerCancelTask(this, handler));

        handler = null;
      }
      if (handlerThread != null) {
        // quitSafely lets messages already due run before the looper ends, so queued frame tasks
        // still get to close their images.
        handlerThread.quitSafely();
        handlerThread = null;
      }
      cameraRunning = false;
    } else {
      super.stopCamera();
    }
  }

  /**
   * Returns null for any format other than SENSOR_RAW. The plane pool is sized from the first raw
   * frame's plane capacity and kept across later frames and restarts.
   */
  static ImagePlane[] getPlanes(CameraPreviewView view,
      HelperCaptureFormat format, int planeCapacity) {
    ImagePlane[] outputData = null;
    if (format == HelperCaptureFormat.SENSOR_RAW) {
      // reuse plane storage sized to the raw sensor buffer
      if (view.planeBuffer == null) {
        view.planeBuffer = new PlaneBuffer(planeCapacity);
      }
      outputData = view.planeBuffer.acquirePlanes();
    }
    return outputData;
  }

  /**
   * replaceFrame returns the displaced frame, whose planes go back to the pool; frames the buffer
   * recycled meanwhile are drained too, so their planes return as well.
   */
  static void deliverFrames(CameraPreviewView view, ImageData frame) {
    synchronized (view) {
      // handle the primary frame
      ImageData imageData = view.frameBuffer.replaceFrame(frame);
      if (imageData != null && view.planeBuffer != null) {
        // return the planes back to the buffer as "unused"
        ImagePlane[] planes = (ImagePlane[]) imageData.mImageData;
        view.planeBuffer.releasePlanes(planes);
      }
      // clear out any unused frames
      while ((imageData = view.frameBuffer.recycledFrames.poll()) != null) {
        if (view.planeBuffer != null) {
          // return the planes to the plane buffer as "unused"
          ImagePlane[] planes = (ImagePlane[]) imageData.mImageData;
          view.planeBuffer.releasePlanes(planes);
        }
      }
    }
  }

  /**
   * Does nothing until the first raw frame has created the plane pool.
   */
  static void recycleFrame(CameraPreviewView view, ImageData imageData) {
    if (view.planeBuffer != null) {
      // return the planes back to the buffer as "unused"
      view.planeBuffer.releasePlanes((ImagePlane[]) imageData.mImageData);
    }
  }
}
