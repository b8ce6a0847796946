/*
 * Decodes the 143-byte configuration reply into temperature, humidity, acceleration, location,
 * power and account settings. SetData walks fixed offsets from byte 1 through byte 142 in one
 * pass, whatever result holds. It also stamps currentTime from ServerTimer at parse time.
 * getCorrectionFactor combines that stamp with configTime and islandTime, so it only gives a
 * meaningful value after SetData has run. Most other members are plain getters; a few setters
 * overwrite parsed counts, group sizes and acceleration settings until the next SetData call.
 * CREATOR rebuilds instances from a Parcel.
 */
package com.alvalin.sensor.connect.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvalin.common.utils.ServerTimer;
import com.alvalin.sensor.connect.Response;
import com.alvalin.sensor.connect.Util;

import java.nio.charset.Charset;

public class GetConfigResponse extends Response {
    private int answer;
    private int result;

    private int islandTime;
    private int currentTime;
    private int startTime;
    private int status;
    private String account;

    //----------for temperature------------//
    private boolean isTempEnable;
    private int configTime;
    private int interval;
    private int startDelay;
    private int runningTime;
    private int validMinimum;
    private int validMaximum;
    private int accuracy;
    private int count;
    private int temperatureCount;
    private int tempGroupSize;
    private int longitude;
    private int latitude;
    private int horizontalAccuracyMeters;
    private int curLongitude;
    private int curLatitude;
    private int curHorizontalAccuracyMeters;
    private int curLocationTime;
    private String restPowerInfo;

    //----------for humidity------------//
    private boolean isHumidityEnable;
    private int humidityInterval;
    private int humidityStartDelay;
    private int humidityRunningTime;
    private int humidityBitCount;
    private int humidityCount;
    private int humidityGroupSize;

    //----------for acceleration------------//
    private boolean isAccelerateEnable;
    private int fullScale;
    private int ODR;
    private int eventMode;
    private int eventTHS;
    private int perEventCount;
    private int perEventTime;
    private int accBitCount;
    private int accCount;
    private int accGroupSize;

    public GetConfigResponse() {
        // 143 matches the end of the last field read: account starts at offset 113 and spans 30
        // bytes.
        LENGTH = 143;
    }

    protected GetConfigResponse(Parcel in) {
        super(in);
    }

    @Override
    protected void SetData(byte[] raw) throws ArrayIndexOutOfBoundsException {
        super.SetData(raw);

        // Taken from the clock when the reply is parsed, not from the frame, in whole seconds
        // (server time divided by 1000 and cast to int).
        currentTime = (int) (ServerTimer.getServerTime() / 1000);
        // Byte 0 is not read here; answer is byte 1 and result the four bytes from offset 2, the
        // same header the other replies use.
        answer = Util.bytes2Int(raw, 1, 1);
        result = Util.bytes2Int(raw, 2, 4);
        configTime = Util.bytes2Int(raw, 6, 4);
        startTime = Util.bytes2Int(raw, 10, 4);
        islandTime = Util.bytes2Int(raw, 14, 4);
        // Each enable flag is true only for the exact byte value 1; any other value, such as 2 or
        // 0xFF, reads as disabled.
        isTempEnable = Util.bytes2Int(raw, 18, 1) == 1;
        interval = Util.bytes2Int(raw, 19, 2);
        startDelay = Util.bytes2Int(raw, 21, 4);
        runningTime = Util.bytes2Int(raw, 25, 4);
        // The two-byte bounds are made signed by hand: a raw value of 0x8500 or above has 65536
        // subtracted, so 0xFF9C (65436) becomes -100, while 0x8400 (33792) stays positive.
        int ret = Util.bytes2Int(raw, 29, 2);
        validMinimum = ret >= 0x8500 ? ret - 65536 : ret;
        ret = Util.bytes2Int(raw, 31, 2);
        // Same conversion as validMinimum, with the same 0x8500 threshold.
        validMaximum = ret >= 0x8500 ? ret - 65536 : ret;
        accuracy = Util.bytes2Int(raw, 33, 1);
        count = Util.bytes2Int(raw, 34, 2);
        temperatureCount = Util.bytes2Int(raw, 36, 4);
        tempGroupSize = Util.bytes2Int(raw, 40, 2);

        isHumidityEnable = Util.bytes2Int(raw, 42, 1) == 1;
        humidityInterval = Util.bytes2Int(raw, 43, 2);
        humidityStartDelay = Util.bytes2Int(raw, 45, 4);
        humidityRunningTime = Util.bytes2Int(raw, 49, 4);
        humidityBitCount = Util.bytes2Int(raw, 53, 2);
        humidityCount = Util.bytes2Int(raw, 55, 4);
        humidityGroupSize = Util.bytes2Int(raw, 59, 2);

        isAccelerateEnable = Util.bytes2Int(raw, 61, 1) == 1;
        fullScale = Util.bytes2Int(raw, 62, 1);
        ODR = Util.bytes2Int(raw, 63, 1);
        eventMode = Util.bytes2Int(raw, 64, 1);
        eventTHS = Util.bytes2Int(raw, 65, 1);
        perEventCount = Util.bytes2Int(raw, 66, 1);
        perEventTime = Util.bytes2Int(raw, 67, 1);
        accBitCount = Util.bytes2Int(raw, 68, 2);
        accCount = Util.bytes2Int(raw, 70, 4);
        accGroupSize = Util.bytes2Int(raw, 74, 2);

        // Both location sets are kept as the raw four-byte integers, with no scaling applied here.
        longitude = Util.bytes2Int(raw, 76, 4);
        latitude = Util.bytes2Int(raw, 80, 4);
        horizontalAccuracyMeters = Util.bytes2Int(raw, 84, 2);

        curLongitude = Util.bytes2Int(raw, 86, 4);
        curLatitude = Util.bytes2Int(raw, 90, 4);
        curHorizontalAccuracyMeters = Util.bytes2Int(raw, 94, 2);
        curLocationTime = Util.bytes2Int(raw, 96, 4);
        // The nine bytes at offset 100 are kept as a hex string rather than split into numbers.
        restPowerInfo = Util.bytesToHexStringWithoutPrefix(Util.copy(raw, 100, 9));

        status = Util.bytes2Int(raw, 109, 4);
        byte[] accountByte = new byte[30];
        System.arraycopy(raw, 113, accountByte, 0, 30);
        // All 30 bytes are decoded with no trimming, so the string is always 30 characters long
        // and keeps any padding bytes. Each byte above 0x7F becomes a replacement character.
        account = new String(accountByte, Charset.forName("US-ASCII"));
    }

    public int getHorizontalAccuracyMeters() {
        return horizontalAccuracyMeters;
    }

    public int getCurLongitude() {
        return curLongitude;
    }

    public int getCurLatitude() {
        return curLatitude;
    }

    public int getCurHorizontalAccuracyMeters() {
        return curHorizontalAccuracyMeters;
    }

    public int getCurLocationTime() {
        return curLocationTime;
    }

    public String getRestPowerInfo() {
        return restPowerInfo;
    }

    public int getConfigTime() {
        return configTime;
    }

    public int getInterval() {
        return interval;
    }

    public int getStartDelay() {
        return startDelay;
    }

    public int getRunningTime() {
        return runningTime;
    }

    public int getValidMinimum() {
        return validMinimum;
    }

    public int getValidMaximum() {
        return validMaximum;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public int getCount() {
        return count;
    }

    public int getTemperatureCount() {
        return temperatureCount;
    }

    public int getLongitude() {
        return longitude;
    }

    public int getLatitude() {
        return latitude;
    }

    public static final Parcelable.Creator<GetConfigResponse> CREATOR = new Parcelable.Creator<GetConfigResponse>() {
        @Override
        public GetConfigResponse createFromParcel(Parcel in) {
            return new GetConfigResponse(in);
        }

        @Override
        public GetConfigResponse[] newArray(int size) {
            return new GetConfigResponse[size];
        }
    };

    public int getAnswer() {
        return answer;
    }

    public int getResult() {
        return result;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public int getStatus() {
        return status;
    }

    public int getIslandTime() {
        return islandTime;
    }

    public boolean countIsLimited() {
        // A runningTime of 0 makes this false.
        return runningTime > 0;
    }

    /**
     * Returns elapsed time since configTime, measured at parse, divided by the span from
     * configTime to islandTime. The code uses configTime where the comment below says start time.
     * Example: configTime 1000, islandTime 2000 and currentTime 2050 give 1050 / 1000 = 1.05,
     * which is returned; currentTime 2200 gives 1.2, so 1 is returned.
     */
    public double getCorrectionFactor() {
        // 矫正因子=（当前时间-开始时间）/（岛时间-开始时间）即（t-t0）/kt（如果峰值岛超过了十分之一的误差则应忽略这个因子,即计算为1）
        double correctionFactor = (double) (currentTime - configTime) / (islandTime - configTime);
        // Any factor more than 0.1 away from 1 is replaced by 1. Because the denominator is
        // promoted to double, islandTime equal to configTime divides by 0.0 instead of throwing. A
        // nonzero numerator then yields infinity, which becomes 1, while a zero numerator yields
        // NaN, which fails this comparison and is returned.
        return Math.abs(1 - correctionFactor) > 0.1D ? 1D : correctionFactor;
    }

    public boolean isHumidityEnable() {
        return isHumidityEnable;
    }

    public boolean isTempEnable() {
        return isTempEnable;
    }

    public boolean isAccelerateEnable() {
        return isAccelerateEnable;
    }

    public int getHumidityCount() {
        return humidityCount;
    }

    /**
     * Overwrites the parsed value; a later SetData call replaces it again.
     */
    public void setHumidityCount(int humidityCount) {
        this.humidityCount = humidityCount;
    }

    public int getAccCount() {
        return accCount;
    }

    public void setAccCount(int accCount) {
        this.accCount = accCount;
    }

    public int getHumidityBitCount() {
        return humidityBitCount;
    }

    public int getAccBitCount() {
        return accBitCount;
    }

    public int getHumidityInterval(){
        return humidityInterval;
    }

    public int getHumidityStartDelay() {
        return humidityStartDelay;
    }

    public int getHumidityRunningTime() {
        return humidityRunningTime;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getTempGroupSize() {
        return tempGroupSize;
    }

    public void setTempGroupSize(int tempGroupSize) {
        this.tempGroupSize = tempGroupSize;
    }

    public int getHumidityGroupSize() {
        return humidityGroupSize;
    }

    public void setHumidityGroupSize(int humidityGroupSize) {
        this.humidityGroupSize = humidityGroupSize;
    }

    public int getAccGroupSize() {
        return accGroupSize;
    }

    public void setAccGroupSize(int accGroupSize) {
        this.accGroupSize = accGroupSize;
    }

    public int getFullScale() {
        return fullScale;
    }

    public void setFullScale(int fullScale) {
        this.fullScale = fullScale;
    }

    public int getODR() {
        return ODR;
    }

    public void setODR(int ODR) {
        this.ODR = ODR;
    }

    public int getEventMode() {
        return eventMode;
    }

    public void setEventMode(int eventMode) {
        this.eventMode = eventMode;
    }

    public int getEventTHS() {
        return eventTHS;
    }

    public void setEventTHS(int eventTHS) {
        this.eventTHS = eventTHS;
    }

    public int getPerEventCount() {
        return perEventCount;
    }

    public void setPerEventCount(int perEventCount) {
        this.perEventCount = perEventCount;
    }

    public int getPerEventTime() {
        return perEventTime;
    }

    public void setPerEventTime(int perEventTime) {
        this.perEventTime = perEventTime;
    }
}
