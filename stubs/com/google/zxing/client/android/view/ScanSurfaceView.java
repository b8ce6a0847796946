// Stand-in for the scanner library's camera view: Camera preview frames (NV21) decoded with ZXing core.
package com.google.zxing.client.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.model.MNScanConfig;
import com.google.zxing.client.android.other.OnScanCallback;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class ScanSurfaceView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    private final SurfaceView surfaceView;
    private final ViewfinderView viewfinderView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();

    private Activity activity;
    private MNScanConfig config = new MNScanConfig.Builder().builder();
    private OnScanCallback callback;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    private int displayRotation;
    private boolean surfaceReady;
    // onResume was called, so the camera may be opened
    private boolean started;
    // frames are shown and decoded; false after a result or stopScan
    private boolean scanning = true;
    // codes of one frame waiting for the user to pick one, with their frame
    private Result[] shownResults = new Result[0];
    private Bitmap shownFrame;

    public ScanSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewfinderView = new ViewfinderView(context);
        addView(viewfinderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public View getViewfinderView() {
        return viewfinderView;
    }

    public void setScanConfig(MNScanConfig config) {
        this.config = config;
        viewfinderView.invalidate();
    }

    public void setOnScanCallback(OnScanCallback callback) {
        this.callback = callback;
    }

    public void onResume() {
        started = true;
        openCamera();
        startPreview();
    }

    public void onPause() {
        releaseCamera();
    }

    public void onDestroy() {
        releaseCamera();
        started = false;
        callback = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void stopScan() {
        scanning = false;
        if (camera != null) {
            camera.stopPreview();
        }
        viewfinderView.invalidate();
        if (callback != null) {
            callback.onStopScan();
        }
    }

    public void restartScan() {
        hideResultPointView();
        scanning = true;
        if (started) {
            openCamera();
            startPreview();
        }
        viewfinderView.invalidate();
        if (callback != null) {
            callback.onRestartScan();
        }
    }

    public int getResultPointCount() {
        return shownResults.length;
    }

    public boolean isResultPointViewShow() {
        return shownResults.length > 0;
    }

    public void hideResultPointView() {
        shownResults = new Result[0];
        shownFrame = null;
        viewfinderView.invalidate();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = backCameraId(info);
        if (id < 0) {
            fail("No back camera");
            return;
        }
        try {
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = pickPreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
            displayRotation = (info.orientation - screenRotation() + 360) % 360;
            camera.setDisplayOrientation(displayRotation);
            camera.setPreviewCallbackWithBuffer(this);
            camera.addCallbackBuffer(new byte[previewWidth * previewHeight * 3 / 2]);
            if (surfaceReady) {
                camera.setPreviewDisplay(surfaceView.getHolder());
            }
        } catch (RuntimeException | IOException e) {
            releaseCamera();
            fail("Camera could not be opened: " + e.getMessage());
        }
    }

    private static int backCameraId(Camera.CameraInfo info) {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    // The largest size not above 1080p whose shape is nearest the view's.
    private Camera.Size pickPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        int w = Math.max(getWidth(), getHeight());
        int h = Math.min(getWidth(), getHeight());
        float wanted = h > 0 ? (float) w / h : 16f / 9f;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size s : sizes) {
            if (s.width * s.height > MAX_PREVIEW_PIXELS) {
                continue;
            }
            float diff = Math.abs((float) Math.max(s.width, s.height) / Math.min(s.width, s.height) - wanted);
            if (best == null || diff < bestDiff - 0.01f
                    || (diff <= bestDiff + 0.01f && s.width * s.height > best.width * best.height)) {
                best = s;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }

    private int screenRotation() {
        if (activity == null) {
            return 0;
        }
        return activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
    }

    private void startPreview() {
        if (camera != null && scanning) {
            camera.startPreview();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void fail(String msg) {
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onFail(msg);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                startPreview();
            } catch (IOException e) {
                fail("Camera preview could not be shown: " + e.getMessage());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
            try {
                camera.setPreviewDisplay(null);
            } catch (IOException ignored) {
            }
        }
    }

    /** One preview frame in NV21, previewWidth x previewHeight, from the open camera. */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (camera == null || data == null) {
            return;
        }
        // Frames arrive on the looper of the thread that opened the camera, or the main looper if
        // it had none, and are decoded right there, while the library decodes on a separate
        // thread.
        if (scanning && data.length >= previewWidth * previewHeight) {
            decode(data);
        }
        camera.addCallbackBuffer(data);
    }

    private void decode(byte[] data) {
        Rect area = scanArea();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                area.left, area.top, area.width(), area.height(), false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result[] results;
        try {
            if (config.isSupportMultiQRCode()) {
                results = new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap);
            } else {
                results = new Result[] {reader.decode(bitmap)};
            }
        } catch (NotFoundException e) {
            return;
        } finally {
            reader.reset();
        }
        scanning = false;
        camera.stopPreview();
        Bitmap frame = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        if (results.length > 1 && config.isShowResultPoint()) {
            shownResults = results;
            shownFrame = frame;
        } else {
            deliver(results[0].getText(), frame);
        }
        viewfinderView.invalidate();
    }

    private void deliver(String text, Bitmap frame) {
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onScanSuccess(text, frame);
            }
        });
    }

    // The part of the frame that is decoded: all of it, or a centred square.
    private Rect scanArea() {
        if (config.isFullScreenScan()) {
            return new Rect(0, 0, previewWidth, previewHeight);
        }
        int side = Math.min(previewWidth, previewHeight) * 3 / 4;
        int left = (previewWidth - side) / 2;
        int top = (previewHeight - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    // A point of the frame, turned as the preview is shown and scaled to this view.
    private float[] toView(float x, float y) {
        float rx;
        float ry;
        float rw = previewWidth;
        float rh = previewHeight;
        switch (displayRotation) {
            case 90: rx = previewHeight - y; ry = x; rw = previewHeight; rh = previewWidth; break;
            case 180: rx = previewWidth - x; ry = previewHeight - y; break;
            case 270: rx = y; ry = previewWidth - x; rw = previewHeight; rh = previewWidth; break;
            default: rx = x; ry = y; break;
        }
        return new float[] {rx * getWidth() / rw, ry * getHeight() / rh};
    }

    private float[] centreInView(Result result) {
        Rect area = scanArea();
        ResultPoint[] points = result.getResultPoints();
        float x = 0;
        float y = 0;
        for (ResultPoint p : points) {
            x += p.getX();
            y += p.getY();
        }
        int n = Math.max(points.length, 1);
        return toView(area.left + x / n, area.top + y / n);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isResultPointViewShow()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float reach = Math.max(config.getResultPointSize(), config.getResultPointRingSize()) * 1.5f;
            for (Result result : shownResults) {
                float[] c = centreInView(result);
                if (Math.hypot(event.getX() - c[0], event.getY() - c[1]) <= reach) {
                    Bitmap frame = shownFrame;
                    hideResultPointView();
                    deliver(result.getText(), frame);
                    break;
                }
            }
        }
        return true;
    }

    private static int parseColor(String color, int fallback) {
        try {
            return color == null || color.isEmpty() ? fallback : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** Draws the scan area with its laser line and hint, or the codes found to pick from. */
    private class ViewfinderView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ViewfinderView(Context context) {
            super(context);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                    context.getResources().getDisplayMetrics()));
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (isResultPointViewShow()) {
                drawResultPoints(canvas);
            } else if (scanning && camera != null && previewWidth > 0) {
                drawScanArea(canvas);
                postInvalidateDelayed(20);
            }
        }

        private void drawResultPoints(Canvas canvas) {
            canvas.drawColor(0x66000000);
            for (Result result : shownResults) {
                float[] c = centreInView(result);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(parseColor(config.getResultPointColor(), Color.WHITE));
                canvas.drawCircle(c[0], c[1], config.getResultPointSize(), paint);
                if (config.getResultPointStrokeWidth() > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(config.getResultPointStrokeWidth());
                    paint.setColor(parseColor(config.getResultPointStrokeColor(), Color.WHITE));
                    canvas.drawCircle(c[0], c[1], config.getResultPointRingSize(), paint);
                }
            }
        }

        private void drawScanArea(Canvas canvas) {
            Rect area = scanArea();
            float[] a = toView(area.left, area.top);
            float[] b = toView(area.right, area.bottom);
            RectF frame = new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]),
                    Math.max(a[0], b[0]), Math.max(a[1], b[1]));
            int color = parseColor(config.getScanColor(), Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            if (!config.isFullScreenScan()) {
                float len = frame.width() / 10;
                float t = 6;
                canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + t, paint);
                canvas.drawRect(frame.left, frame.top, frame.left + t, frame.top + len, paint);
                canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + t, paint);
                canvas.drawRect(frame.right - t, frame.top, frame.right, frame.top + len, paint);
                canvas.drawRect(frame.left, frame.bottom - t, frame.left + len, frame.bottom, paint);
                canvas.drawRect(frame.left, frame.bottom - len, frame.left + t, frame.bottom, paint);
                canvas.drawRect(frame.right - len, frame.bottom - t, frame.right, frame.bottom, paint);
                canvas.drawRect(frame.right - t, frame.bottom - len, frame.right, frame.bottom, paint);
            }
            if (config.getLaserStyle() == MNScanConfig.LaserStyle.Line) {
                float y = frame.top + frame.height() * (SystemClock.uptimeMillis() % 2000) / 2000f;
                canvas.drawRect(frame.left + 16, y, frame.right - 16, y + 4, paint);
            }
            String hint = config.getScanHintText();
            if (hint != null && !hint.isEmpty()) {
                paint.setColor(Color.WHITE);
                float y = config.isFullScreenScan() ? frame.bottom - 4 * paint.getTextSize()
                        : frame.bottom + 2 * paint.getTextSize();
                canvas.drawText(hint, frame.centerX(), y, paint);
            }
        }
    }
}
