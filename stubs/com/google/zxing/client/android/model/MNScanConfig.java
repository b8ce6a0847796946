// Stand-in for the scanner library's scan settings, read by ScanSurfaceView.
package com.google.zxing.client.android.model;

public class MNScanConfig {

    public enum LaserStyle { Line }

    private LaserStyle laserStyle = LaserStyle.Line;
    private boolean fullScreenScan;
    private boolean showResultPoint;
    /**
     * Zoom settings are only stored, with no getter, and ScanSurfaceView never zooms, whereas the
     * library offers pinch zoom and a zoom controller.
     */
    private boolean showZoomController;
    private boolean supportZoom;
    private String scanColor = "#FFFFFFFF";
    private String scanHintText = "";
    private int resultPointSize = 30;
    private int resultPointRingSize = 0;
    private int resultPointStrokeWidth = 0;
    private String resultPointColor = "#FFFFFFFF";
    private String resultPointStrokeColor = "#FFFFFFFF";
    private boolean supportMultiQRCode;

    public LaserStyle getLaserStyle() { return laserStyle; }

    /** Whole frame is decoded; otherwise only the square in its centre. */
    public boolean isFullScreenScan() { return fullScreenScan; }

    /** With several codes in one frame, show them as points to pick from. */
    public boolean isShowResultPoint() { return showResultPoint; }

    public String getScanColor() { return scanColor; }

    public String getScanHintText() { return scanHintText; }

    public int getResultPointSize() { return resultPointSize; }

    public int getResultPointRingSize() { return resultPointRingSize; }

    public int getResultPointStrokeWidth() { return resultPointStrokeWidth; }

    public String getResultPointColor() { return resultPointColor; }

    public String getResultPointStrokeColor() { return resultPointStrokeColor; }

    public boolean isSupportMultiQRCode() { return supportMultiQRCode; }

    public static class Builder {
        private final MNScanConfig config = new MNScanConfig();

        public Builder setLaserStyle(LaserStyle laserStyle) {
            config.laserStyle = laserStyle;
            return this;
        }

        public Builder setFullScreenScan(boolean fullScreenScan) {
            config.fullScreenScan = fullScreenScan;
            return this;
        }

        public Builder isShowResultPoint(boolean showResultPoint) {
            config.showResultPoint = showResultPoint;
            return this;
        }

        public Builder isShowZoomController(boolean showZoomController) {
            config.showZoomController = showZoomController;
            return this;
        }

        public Builder setSupportZoom(boolean supportZoom) {
            config.supportZoom = supportZoom;
            return this;
        }

        public Builder setScanColor(String scanColor) {
            config.scanColor = scanColor;
            return this;
        }

        public Builder setScanHintText(String scanHintText) {
            config.scanHintText = scanHintText;
            return this;
        }

        /** Point radius, ring radius, ring stroke width (0: no ring), point colour, ring colour. */
        public Builder setResultPointConfigs(int size, int ringSize, int strokeWidth, String color, String strokeColor) {
            config.resultPointSize = size;
            config.resultPointRingSize = ringSize;
            config.resultPointStrokeWidth = strokeWidth;
            config.resultPointColor = color;
            config.resultPointStrokeColor = strokeColor;
            return this;
        }

        public Builder setSupportMultiQRCode(boolean supportMultiQRCode) {
            config.supportMultiQRCode = supportMultiQRCode;
            return this;
        }

        public MNScanConfig builder() {
            return config;
        }
    }
}
