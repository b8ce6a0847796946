/*
 * Holds one sensor's settings, identity and state as read back from the chip, and is filled step
 * by step by ReadConfig as each reply arrives. Most members are plain accessors. The status field
 * is a bit mask, and the isXxxStop and isXxxFull methods each test one bit of it against the
 * private masks below. ReadConfig scales temperature limits and coordinates into real units before
 * storing them, so the getRealXxx methods return the same values as the plain getters.
 */
package com.alvalin.sensor.biz.config;

public class Config {

    /**
     * Set from the GETCONFIG reply and says whether temperature logging is switched on;
     * isSupportTemperature is a separate field that says whether the hardware offers that channel
     * at all.
     */
    private boolean isTempEnable;
    private boolean isHumidityEnable;
    private boolean isAccelerateEnable;
    /**
     * configTime, interval, startDelay and runningTime are copied from the GETCONFIG reply without
     * conversion, so they keep whatever unit the chip reports.
     */
    private int configTime;
    private int interval;
    private int startDelay;
    private int runningTime;
    /**
     * Limits in whole units: ReadConfig divides the chip's raw value by 10, so a raw -205 is
     * stored as -20.5.
     */
    private float validMinimum;
    private float validMaximum;
    /**
     * Degrees: ReadConfig divides the raw integer by 1,000,000, so a raw 116397128 becomes roughly
     * 116.39713 once float rounding to about seven significant digits applies.
     */
    private float configLongitude;
    private float configLatitude;
    /**
     * Copied as the chip reports it, with no scaling.
     */
    private int configLocationAccuracy;
    private int humidityInterval;
    private int humidityStartDelay;
    private int humidityRunningTime;
    /**
     * Event flags from GETCONFIG. Several flags can be on at once, which is why each mask below is
     * a distinct power of two.
     */
    private int status;
    /**
     * ReadConfig trims surrounding whitespace before storing this value.
     */
    private String account;
    private boolean isSupportTemperature;
    private boolean isSupportHumidity;
    private boolean isSupportAcceleration;
    private String firmwareVersion;
    private String hardwareVersion;
    private String uid;
    private String vid;
    private String saltNo;
    /**
     * Filled from ReadConfig.estimateRunningTime, and holds Integer.MAX_VALUE when the estimator
     * could not be built or threw.
     */
    private long remainingRunTime;
    /**
     * Percentage computed by EstimateRuntime.getBatteryPercent from the raw reading; the raw
     * reading itself goes to HardwareConfig.
     */
    private int battery;

    /**
     * Single-bit masks for status. Masks without a letter prefix refer to temperature, and the
     * isXxx methods below pair the H_ masks with humidity and the G_ masks with acceleration.
     */
    private final int APP_MSG_EVENT_PRISTINE = 1;
    private final int APP_MSG_EVENT_CONFIGURED = 2;
    private final int APP_MSG_EVENT_STARTING = 4;
    private final int APP_MSG_EVENT_LOGGING = 8;
    private final int APP_MSG_EVENT_STOPPED = 16;
    private final int APP_MSG_EVENT_TEMPERATURE_TOO_HIGH = 32;
    private final int APP_MSG_EVENT_TEMPERATURE_TOO_LOW = 64;
    private final int APP_MSG_EVENT_BOD = 128;
    private final int APP_MSG_EVENT_FULL = 256;
    private final int APP_MSG_EVENT_EXPIRED = 512;
    private final int APP_MSG_EVENT_I2C_ERROR = 1024;
    private final int APP_MSG_EVENT_SPI_ERROR = 2048;
    private final int APP_MSG_EVENT_USER_STOP = 4096;
    private final int APP_MSG_EVENT_H_STOPPED = 8192;
    private final int APP_MSG_EVENT_G_STOPPED = 16384;
    private final int APP_MSG_EVENT_H_FULL = 32768;
    private final int APP_MSG_EVENT_G_FULL = 65536;

    public boolean isTempEnable() {
        return isTempEnable;
    }

    public void setTempEnable(boolean tempEnable) {
        isTempEnable = tempEnable;
    }

    public boolean isHumidityEnable() {
        return isHumidityEnable;
    }

    public void setHumidityEnable(boolean humidityEnable) {
        isHumidityEnable = humidityEnable;
    }

    public boolean isAccelerateEnable() {
        return isAccelerateEnable;
    }

    public void setAccelerateEnable(boolean accelerateEnable) {
        isAccelerateEnable = accelerateEnable;
    }

    public int getConfigTime() {
        return configTime;
    }

    public void setConfigTime(int configTime) {
        this.configTime = configTime;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getStartDelay() {
        return startDelay;
    }

    public void setStartDelay(int startDelay) {
        this.startDelay = startDelay;
    }

    public int getRunningTime() {
        return runningTime;
    }

    public void setRunningTime(int runningTime) {
        this.runningTime = runningTime;
    }

    public float getValidMinimum() {
        return validMinimum;
    }

    public void setValidMinimum(float validMinimum) {
        this.validMinimum = validMinimum;
    }

    public float getValidMaximum() {
        return validMaximum;
    }

    public void setValidMaximum(float validMaximum) {
        this.validMaximum = validMaximum;
    }

    public float getConfigLongitude() {
        return configLongitude;
    }

    public void setConfigLongitude(float configLongitude) {
        this.configLongitude = configLongitude;
    }

    public float getConfigLatitude() {
        return configLatitude;
    }

    public void setConfigLatitude(float configLatitude) {
        this.configLatitude = configLatitude;
    }

    public int getConfigLocationAccuracy() {
        return configLocationAccuracy;
    }

    public void setConfigLocationAccuracy(int configLocationAccuracy) {
        this.configLocationAccuracy = configLocationAccuracy;
    }

    public int getHumidityInterval() {
        return humidityInterval;
    }

    public void setHumidityInterval(int humidityInterval) {
        this.humidityInterval = humidityInterval;
    }

    public int getHumidityStartDelay() {
        return humidityStartDelay;
    }

    public void setHumidityStartDelay(int humidityStartDelay) {
        this.humidityStartDelay = humidityStartDelay;
    }

    public int getHumidityRunningTime() {
        return humidityRunningTime;
    }

    public void setHumidityRunningTime(int humidityRunningTime) {
        this.humidityRunningTime = humidityRunningTime;
    }

    /**
     * Returns the stored value unchanged, because ReadConfig already divided by 1,000,000 before
     * calling the setter.
     */
    public float getRealConfigLongitude() {
        return configLongitude;
    }

    public float getRealConfigLatitude() {
        return configLatitude;
    }

    /**
     * Returns the stored value unchanged, because ReadConfig already divided by 10 before calling
     * the setter.
     */
    public float getRealValidMinimum() {
        return validMinimum;
    }

    public float getRealValidMaximum() {
        return validMaximum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * True only when all three stop bits are set: status 16 | 8192 | 16384 = 24592 gives true,
     * while 16 alone (only temperature stopped) gives false.
     */
    public boolean isStop() {
        return isTemperatureStop() && isHumidityStop() && isAccelerateStop();
    }

    public boolean isTemperatureStop() {
        return (status & APP_MSG_EVENT_STOPPED) != 0;
    }

    public boolean isHumidityStop() {
        return (status & APP_MSG_EVENT_H_STOPPED) != 0;
    }

    public boolean isAccelerateStop() {
        return (status & APP_MSG_EVENT_G_STOPPED) != 0;
    }

    /**
     * Each of these tests a single bit, so with status 256 only isTemperatureFull returns true.
     */
    public boolean isTemperatureFull() {
        return (status & APP_MSG_EVENT_FULL) != 0;
    }

    public boolean isHumidityFull() {
        return (status & APP_MSG_EVENT_H_FULL) != 0;
    }

    public boolean isAccelerateFull() {
        return (status & APP_MSG_EVENT_G_FULL) != 0;
    }

    public boolean isSupportTemperature() {
        return isSupportTemperature;
    }

    public void setSupportTemperature(boolean supportTemperature) {
        isSupportTemperature = supportTemperature;
    }

    public boolean isSupportHumidity() {
        return isSupportHumidity;
    }

    public void setSupportHumidity(boolean supportHumidity) {
        isSupportHumidity = supportHumidity;
    }

    public boolean isSupportAcceleration() {
        return isSupportAcceleration;
    }

    public void setSupportAcceleration(boolean supportAcceleration) {
        isSupportAcceleration = supportAcceleration;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getSaltNo() {
        return saltNo;
    }

    public void setSaltNo(String saltNo) {
        this.saltNo = saltNo;
    }

    public long getRemainingRunTime() {
        return remainingRunTime;
    }

    public void setRemainingRunTime(long remainingRunTime) {
        this.remainingRunTime = remainingRunTime;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }
}
