/*
 * Robolectric tests drive CameraHelper and the process-wide CameraWrapperBase instance through
 * shadow cameras. Set-up registers one back-facing Camera 1 device with orientation 90 and clears
 * the static wrapper and preview size. Each test's helper therefore builds a fresh wrapper on the
 * CoreManager executor. wrapper() waits for that wrapper, and open() hands over the surface
 * texture that starts the preview. The Camera 2 tests add their own device with addBackCamera and
 * run CameraOpenTask on a main-looper handler. nv21 is public so that ReadersTest can paint codes
 * into frames the same way.
 */
package com.talbemex.capture.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.common.BitMatrix;
import com.talbemex.dis.DMSDetectorView;
import com.talbemex.dms.R;
import com.talbemex.dms.internal.core.CoreManager;
import com.talbemex.dms.readers.image.PreviewDetectionRegion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The camera helper on the Camera 1 path, alone and under the detector view: frames from the
 * shadow camera reach the data listener; torch, focus and region requests
 * reach the camera; errors reach the error listener or the alert activity.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraHelperTest {

    private Activity activity;

    @Before
    public void setUp() {
        // The permission is granted before any helper is built, so every test runs as a permitted
        // app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Orientation 90 is the value the tests later expect back from getCameraRotation on both
        // the helper and the view.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // The wrapper is process-wide; each test starts without one.
        CameraWrapperBase.instance = null;
        // The cached preview size is static as well, so one test's size, such as the one set in
        // the focus-point test, cannot reach the next test.
        CameraWrapperBase.previewSize = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // A test may end without any wrapper having been created, so only an existing wrapper's
        // preview is stopped before the static is cleared.
        if (CameraWrapperBase.get() != null) {
            CameraWrapperBase.get().stopPreview();
        }
        CameraWrapperBase.instance = null;
    }

    /** The wrapper a helper's set-up creates on the core thread: Camera 1, as there is no Camera 2 device. */
    private static CameraWrapperBase wrapper() throws InterruptedException {
        // The wrapper is created asynchronously on the core thread. The loop polls up to 250 times
        // at 20 ms, about five seconds, and the instanceof assertion fails if no Camera 1 wrapper
        // appears by then.
        for (int i = 0; i < 250 && CameraWrapperBase.get() == null; i++) {
            Thread.sleep(20);
        }
        assertTrue(CameraWrapperBase.get() instanceof CameraWrapper);
        return CameraWrapperBase.get();
    }

    /** Hands the surface a texture, as the view system does once it is shown; returns the camera opened. */
    private static Camera open(CameraSurfaceView surface) throws Exception {
        wrapper();
        surface.onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        // The private camera field is read by reflection because the tests drive the
        // android.hardware.Camera's shadow callbacks directly. The field holds null when no camera
        // could be opened, which the error test relies on.
        java.lang.reflect.Field field = CameraWrapper.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(CameraWrapperBase.get());
    }

    /** Adds Camera 2 device "0": back facing, FULL level, YUV output only, ISO 100 to 3200. */
    private static CameraManager addBackCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        // Only the keys the tests read are set. There is one 640 by 480 YUV_420_888 output and no
        // RAW size, which is why getLargestRawSize is expected to be null.
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480)).build());
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 3200));
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        shadowOf(manager).addCamera("0", characteristics);
        return manager;
    }

    /** Runs the core thread's queue to its end. */
    private static void drainCore() throws InterruptedException {
        // A countdown task is queued behind everything already on the core executor. Once the
        // latch opens, the earlier tasks on that thread have run. The wait is capped at five
        // seconds.
        CountDownLatch done = new CountDownLatch(1);
        CoreManager.getInstance().getExecutor().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** An NV21 frame, white, with the matrix drawn black at (left, top), scale pixels a module. */
    public static byte[] nv21(BitMatrix matrix, Point size, int left, int top, int scale) {
        // NV21 is a full luma plane followed by interleaved chroma at a quarter resolution, so
        // each pixel takes 1.5 bytes. A 320 by 240 frame has 76800 luma bytes and 115200 bytes in
        // all.
        byte[] data = new byte[size.x * size.y * 3 / 2];
        java.util.Arrays.fill(data, 0, size.x * size.y, (byte) 255);
        // Luma 255 is white, and chroma 128 is the neutral midpoint, so the blank frame has no
        // colour.
        java.util.Arrays.fill(data, size.x * size.y, data.length, (byte) 128);
        for (int y = 0; y < matrix.getHeight() * scale; y++) {
            for (int x = 0; x < matrix.getWidth() * scale; x++) {
                // Each scaled pixel (x, y) samples module (x / scale, y / scale). With scale 2,
                // pixels 0 and 1 both take module 0.
                if (matrix.get(x / scale, y / scale)) {
                    // Only luma is written. The caller must keep the scaled matrix inside the
                    // frame, because the index is not clipped.
                    data[(top + y) * size.x + left + x] = 0;
                }
            }
        }
        return data;
    }

    @Test
    public void helperAloneDeliversCamera1FramesAndTellsCameraAvailable() throws Exception {
        final List<ImageData> frames = new ArrayList<>();
        // A one-element array lets the lambda increment a counter while the local itself stays
        // effectively final.
        final int[] available = {0};
        CameraSurfaceView surface = new CameraSurfaceView(activity);
        CameraHelper helper = CameraHelper.Builder().setCameraSurfaceView(surface)
                .setDataListener(frames::add).build();
        wrapper();
        // The listener is attached after the wrapper exists but before the surface opens the
        // camera. Open is therefore expected to notify it exactly once.
        helper.setNotifyListener(() -> available[0]++);
        Camera camera = open(surface);
        assertEquals(1, available[0]);
        assertTrue(surface.isCameraRunning());

        Point size = helper.getResolution();
        // A zero-filled buffer of the preview's NV21 length is pushed through the shadow's preview
        // callback.
        shadowOf(camera).invokePreviewCallback(new byte[size.x * size.y * 3 / 2]);
        assertEquals(1, frames.size());
        ImageData frame = frames.get(0);
        assertEquals(HelperCaptureFormat.YUV420, frame.mImageFormat);
        assertEquals(size.x, frame.mWidth);
        assertEquals(size.y, frame.mHeight);
        // Camera 1 frames arrive as a single plane holding the whole NV21 buffer.
        assertEquals(1, ((ImagePlane[]) frame.mImageData).length);
        assertEquals(90, helper.getCameraRotation());

        helper.release();
        // After release the helper no longer passes frames on, so this second callback leaves the
        // count at one.
        shadowOf(camera).invokePreviewCallback(new byte[size.x * size.y * 3 / 2]);
        assertEquals(1, frames.size());
    }

    @Test
    public void detectorViewTorchTapFocusAndRegionReachTheCamera() throws Exception {
        DMSDetectorView view = new DMSDetectorView(activity, null);
        // The view's first child is the container, whose first child is the camera surface. The
        // container is also the view that onTouch receives.
        ViewGroup container = (ViewGroup) view.getChildAt(0);
        // No camera is open yet, so the view reports no torch.
        assertFalse(view.getIsTorchAvailable());
        Camera camera = open((CameraSurfaceView) container.getChildAt(0));
        Camera.Parameters parameters = camera.getParameters();
        // The supported modes are set on the opened camera's shadow parameters, so the view's
        // later reads see a torch mode, auto and continuous focus, and one focus and one metering
        // area.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF);
        shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        shadowOf(parameters).setMaxNumFocusAreas(1);
        shadowOf(parameters).setMaxNumMeteringAreas(1);

        assertTrue(view.getIsTorchAvailable());
        view.setTorchOn(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(CameraWrapperBase.get().getPreviewSizeAsPoint(), view.getCameraResolution());
        assertEquals(90, view.getCameraRotation());

        // A tap on the camera area runs one auto focus, then focus returns to continuous.
        view.onTouch(container, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertTrue(CameraWrapperBase.get().isFocusing());
        // Completing the shadow's auto focus with success clears the focusing flag and switches
        // the focus mode back to continuous picture.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertFalse(CameraWrapperBase.get().isFocusing());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());

        // A region of interest on the visible middle band is focused and metered in frame terms.
        PreviewDetectionRegion region = PreviewDetectionRegion.Builder(new RectF(0, 0.25f, 1, 0.75f))
                .setRegionOfInterest(new RectF(0.25f, 0, 0.75f, 1)).build();
        // The preview region is the vertical middle half of the preview, from 0.25 to 0.75. The
        // region of interest is the horizontal middle half of that region. In preview terms both
        // axes therefore span 0.25 to 0.75.
        CameraWrapperBase.get().cameraHelper.setFocusRegion(region, CameraHelper.MeteringRegion.AUTO_ALL);
        Rect area = camera.getParameters().getFocusAreas().get(0).rect;
        // Camera 1 area coordinates run from -1000 to 1000. The central half of that range is -500
        // to 500 on both axes, and the rectangle is symmetric whatever the 90-degree rotation
        // does.
        assertEquals(new Rect(-500, -500, 500, 500), area);
        // With AUTO_ALL the metering area gets the same rectangle as the focus area.
        assertEquals(area, camera.getParameters().getMeteringAreas().get(0).rect);
        view.release();
    }

    @Test
    public void cameraErrorsGoToErrorListenerElseToAlertActivity() throws Exception {
        // With no camera info registered, open() finds no camera and returns null, and the failure
        // goes to the error listener as Error_No_Cameras_Available.
        ShadowCamera.clearCameraInfo();
        final List<CameraHelper.CameraError> errors = new ArrayList<>();
        CameraSurfaceView surface = new CameraSurfaceView(activity);
        CameraHelper helper = CameraHelper.Builder().setCameraSurfaceView(surface).setErrorListener(errors::add).build();
        assertNull(open(surface));
        assertEquals(CameraHelper.CameraError.Error_No_Cameras_Available, errors.get(0));

        helper.setErrorListener(null);
        // With the error listener removed, starting the preview again reports the same failure by
        // launching AlertDialogActivity instead.
        CameraWrapperBase.get().startPreview();
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
        // The activity is built from the captured intent, so its dialog carries the no-camera
        // text.
        Activity shown = Robolectric.buildActivity(AlertDialogActivity.class, alert).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_camera_text_no_camera),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the positive button and idling the main looper lets the alert activity finish.
        assertTrue(shown.isFinishing());
    }

    @Test
    public void helperWhoseSetUpFindsTheWrapperMadeByAnotherGetsItsNotifyListener() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        // This task blocks the core thread until the latch opens. Both helpers' set-up tasks queue
        // behind it, so the second helper's set-up finds the wrapper the first one made and must
        // still register its listener.
        CoreManager.getInstance().getExecutor().execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        CameraNotifyListener listener = () -> { };
        CameraHelper first = CameraHelper.Builder().build();
        CameraHelper second = CameraHelper.Builder().setNotifyListener(listener).build();
        hold.countDown();
        // Releasing the block and draining the queue lets both set-ups run before the listener
        // check.
        drainCore();
        assertTrue(wrapper().listeners.contains(listener));
        first.release();
        second.release();
    }

    @Test
    public void focusPointOnAHelperWithoutSurfaceFocusesNothing() throws Exception {
        CameraHelper helper = CameraHelper.Builder().build();
        wrapper();
        // The preview size is set directly so that a focus point has a frame to map onto. Even so,
        // a helper with no surface is expected to start no focus.
        CameraWrapperBase.previewSize = new Point(640, 480);
        helper.setFocusPoint(10, 10, 0, CameraHelper.MeteringRegion.AUTO_ALL);
        assertFalse(helper.isCameraFocusing());
        helper.release();
    }

    @Test
    public void camera2ImageBufferCountLeavesTheRotation() {
        Camera2Wrapper camera = Camera2Wrapper.create();
        CameraHelper helper = CameraHelper.Builder().build();
        helper.setCamera2ImageBufferCount(2);
        // Setting the buffer count must leave the wrapper's existing rotation untouched, and here
        // that rotation reads ROTATION_270.
        assertEquals(Surface.ROTATION_270, camera.getRotation());
        helper.release();
    }

    @Test
    public void camera2SettingsOfABackCameraWithoutRawOutput() {
        addBackCamera();
        CameraSettings settings = new CameraSettings(ImageFormat.YUV_420_888);
        assertTrue(settings.hasCamera2Support());
        assertNull(settings.getLargestRawSize());
        // The default threshold of 70 allows 70% of ISO 3200.
        assertTrue(settings.canZoomTo(2000));
        // Seventy percent of 3200 is 2240, so 2000 passes and 3000 fails.
        assertFalse(settings.canZoomTo(3000));
    }

    @Test
    public void camera2DeviceIsClosedOnCloseAndItsDisconnectReported() {
        CameraManager manager = addBackCamera();
        final List<CameraHelper.CameraError> errors = new ArrayList<>();
        Camera2Wrapper camera = Camera2Wrapper.create();
        CameraHelper helper = CameraHelper.Builder().setErrorListener(errors::add).build();
        // The helper is attached by hand so that the wrapper's errors reach this test's listener.
        camera.cameraHelper = helper;
        // The device opens and its session is configured on the camera handler.
        camera.cameraHandler = new Handler(Looper.getMainLooper());
        // The task runs directly on the test thread with no output surfaces. Idling the main
        // looper then delivers the open and session callbacks.
        new CameraOpenTask(camera, new ArrayList<Surface>(), "0").run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(camera.captureSession);
        camera.close();
        // A close the test asks for clears the device and reports no error.
        assertNull(camera.cameraDevice);
        assertTrue(errors.isEmpty());

        camera.cameraHandler = new Handler(Looper.getMainLooper());
        new CameraOpenTask(camera, new ArrayList<Surface>(), "0").run();
        shadowOf(Looper.getMainLooper()).idle();
        // A disconnect triggered on the shadow manager reaches the open device. After idling it is
        // reported exactly once, as Error_Camera_Disconnected.
        shadowOf(manager).triggerDisconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(CameraHelper.CameraError.Error_Camera_Disconnected), errors);
        helper.release();
    }
}
