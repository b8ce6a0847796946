/*
 * Holds one sensor's settings, identity strings, logged readings and status word, and packs the
 * settings into a fixed 132-byte record through getConfig. The reading lists (temperature floats,
 * humidity integers, accelerate entries) are only stored here; the size helpers treat a null list
 * as empty. The status int is a bit mask that the isXxxStop and isXxxFull methods test against the
 * private mask constants. getConfig reads and also rewrites fields: it clamps both intervals and
 * the temperature bounds in place, so getters called after it return the adjusted values. Hex
 * conversion in both directions goes through Util from the connect package.
 */
package com.alvalin.sensor.biz.temperature;

import com.alvalin.sensor.connect.Util;

import java.nio.charset.Charset;
import java.util.List;

public class SensorData {
    private List<Float> tempData;
    /**
     * The three signature strings are only stored and shown by toString; getConfig does not write
     * them into the record.
     */
    private String tempSignature;
    private String humiditySignature;
    private String accelerateSignature;

    /**
     * uid, vid and saltNo are hex strings that getConfig turns into bytes for the tail of the
     * record; account is written as ASCII text instead.
     */
    private String uid;
    private String vid;
    private String saltNo;
    private String account;

    /**
     * Each enable flag becomes one byte in the record, 0x01 when true and 0x00 when false (bytes
     * 27, 43 and 54).
     */
    private boolean isTempEnable;
    private boolean isHumidityEnable;
    private boolean isAccelerateEnable;

    private int configTime;
    private int tempInterval;
    private int tempStartDelay;
    private int tempRunningTime;
    /**
     * Kept in tenths, because getRealValidMinimum and getRealValidMaximum divide by 10; getConfig
     * may swap and clamp both values.
     */
    private int tempValidMinimum;
    private int tempValidMaximum;
    /**
     * Coordinates are whole millionths of a degree, as the getReal methods divide by 1000000; the
     * accuracy values are written as only 16 bits by getConfig.
     */
    private int configLongitude;
    private int configLatitude;
    private int configLocationAccuracy;

    private int curLongitude;
    private int curLatitude;
    private int curLocationAccuracy;
    private int curTime;
    /**
     * Hex string whose first nine decoded bytes land at record bytes 14 to 22.
     */
    private String restPowerInfo;
    private int accuracy;
    private int tempGroupSize;

    private int humidityInterval;
    private int humidityStartDelay;
    private int humidityRunningTime;
    private int humidityGroupSize;
    private int accGroupSize;

    /**
     * These defaults are what getConfig writes at bytes 55 to 60 when no setter has been called;
     * each value is sent as one byte, so only its low 8 bits survive.
     */
    private int fullScale = 3;
    private int ODR = 4;
    private int eventMode = 1;
    private int eventTHS = 16;
    private int perEventCount = 32;
    private int perEventTime = 10;


    private String firmwareVersion;
    private String hardwareVersion;

    private boolean isSupportTemperature;
    private boolean isSupportHumidity;
    private boolean isSupportAcceleration;
    /**
     * accRawData is stored separately from the accelerates list, and getAccelerateSize counts only
     * accelerates.
     */
    private List<Integer> humidityData;
    private List<Integer> accRawData;
    private List<Accelerate> accelerates;
    /**
     * Bit mask tested by the isXxxStop and isXxxFull methods; several bits can be set at once.
     */
    private int status;
    private double timeFactor;

    @Override
    public String toString() {
        // The text covers settings, readings and identity fields; status, battery,
        // remainingRunTime, timeFactor, accRawData, the version strings and the support flags are
        // left out.
        return "SensorData{" +
                "tempData=" + tempData +
                ", tempSignature='" + tempSignature + '\'' +
                ", isTempEnable=" + isTempEnable +
                ", tempInterval=" + tempInterval +
                ", tempStartDelay=" + tempStartDelay +
                ", tempRunningTime=" + tempRunningTime +
                ", tempValidMinimum=" + tempValidMinimum +
                ", tempValidMaximum=" + tempValidMaximum +
                ", accuracy=" + accuracy +
                ", tempGroupSize=" + tempGroupSize +
                ", isHumidityEnable=" + isHumidityEnable +
                ", humidityData=" + humidityData +
                ", humiditySignature='" + humiditySignature + '\'' +
                ", humidityInterval=" + humidityInterval +
                ", humidityStartDelay=" + humidityStartDelay +
                ", humidityRunningTime=" + humidityRunningTime +
                ", humidityGroupSize=" + humidityGroupSize +
                ", isAccelerateEnable=" + isAccelerateEnable +
                ", fullScale=" + fullScale +
                ", ODR=" + ODR +
                ", eventMode=" + eventMode +
                ", eventTHS=" + eventTHS +
                ", perEventCount=" + perEventCount +
                ", perEventTime=" + perEventTime +
                ", accGroupSize=" + accGroupSize +
                ", accelerates=" + accelerates +
                ", accelerateSignature='" + accelerateSignature + '\'' +
                ", uid='" + uid + '\'' +
                ", vid='" + vid + '\'' +
                ", saltNo='" + saltNo + '\'' +
                ", account='" + account + '\'' +
                ", configTime=" + configTime +
                ", configLongitude=" + configLongitude +
                ", configLatitude=" + configLatitude +
                ", configLocationAccuracy=" + configLocationAccuracy +
                ", curLongitude=" + curLongitude +
                ", curLatitude=" + curLatitude +
                ", curLocationAccuracy=" + curLocationAccuracy +
                ", curTime=" + curTime +
                ", restPowerInfo='" + restPowerInfo + '\'' +
                '}';
    }

    /**
     * Returns 0 for a null list, so callers need no null check before sizing or looping.
     */
    public int getTemperatureSize() {
        if (tempData == null)
            return 0;
        return tempData.size();
    }

    public int getHumiditySize() {
        if (humidityData == null)
            return 0;
        return humidityData.size();
    }

    public int getAccelerateSize() {
        if (accelerates == null)
            return 0;
        return accelerates.size();
    }

    public List<Float> getTempData() {
        return tempData;
    }

    public void setTempData(List<Float> tempData) {
        this.tempData = tempData;
    }

    public String getTempSignature() {
        return tempSignature;
    }

    public void setTempSignature(String signature) {
        this.tempSignature = signature;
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

    public int getConfigTime() {
        return configTime;
    }

    public void setConfigTime(int configTime) {
        this.configTime = configTime;
    }

    public int getTempInterval() {
        return tempInterval;
    }

    public void setTempInterval(int tempInterval) {
        this.tempInterval = tempInterval;
    }

    public int getTempStartDelay() {
        return tempStartDelay;
    }

    public void setTempStartDelay(int tempStartDelay) {
        this.tempStartDelay = tempStartDelay;
    }

    public int getTempRunningTime() {
        return tempRunningTime;
    }

    public void setTempRunningTime(int tempRunningTime) {
        this.tempRunningTime = tempRunningTime;
    }

    public int getTempValidMinimum() {
        return tempValidMinimum;
    }

    public void setTempValidMinimum(int tempValidMinimum) {
        this.tempValidMinimum = tempValidMinimum;
    }

    public int getTempValidMaximum() {
        return tempValidMaximum;
    }

    public void setTempValidMaximum(int tempValidMaximum) {
        this.tempValidMaximum = tempValidMaximum;
    }

    public int getConfigLongitude() {
        return configLongitude;
    }

    public void setConfigLongitude(int configLongitude) {
        this.configLongitude = configLongitude;
    }

    public int getConfigLatitude() {
        return configLatitude;
    }

    public void setConfigLatitude(int configLatitude) {
        this.configLatitude = configLatitude;
    }

    public int getConfigLocationAccuracy() {
        return configLocationAccuracy;
    }

    public void setConfigLocationAccuracy(int configLocationAccuracy) {
        this.configLocationAccuracy = configLocationAccuracy;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getCurLongitude() {
        return curLongitude;
    }

    public void setCurLongitude(int curLongitude) {
        this.curLongitude = curLongitude;
    }

    public int getCurLatitude() {
        return curLatitude;
    }

    public void setCurLatitude(int curLatitude) {
        this.curLatitude = curLatitude;
    }

    public int getCurLocationAccuracy() {
        return curLocationAccuracy;
    }

    public void setCurLocationAccuracy(int curLocationAccuracy) {
        this.curLocationAccuracy = curLocationAccuracy;
    }

    public int getCurTime() {
        return curTime;
    }

    public void setCurTime(int curTime) {
        this.curTime = curTime;
    }

    public String getRestPowerInfo() {
        return restPowerInfo;
    }

    public void setRestPowerInfo(String restPowerInfo) {
        this.restPowerInfo = restPowerInfo;
    }

    /**
     * Converts millionths to degrees as a float, e.g. 116397128 gives about 116.39713; float keeps
     * only about seven significant digits.
     */
    public float getRealConfigLongitude() {
        return configLongitude / 1000000.0f;
    }

    public float getRealConfigLatitude() {
        return configLatitude / 1000000.0f;
    }

    /**
     * Despite the name, uses the current position (curLongitude), not the configured one.
     */
    public float getReadTempLongitude() {
        return curLongitude / 1000000.0f;
    }

    public float getReadTempLatitude() {
        return curLatitude / 1000000.0f;
    }

    /**
     * Integer division truncates toward zero, so 255 gives 25 and -45 gives -4; the tenths digit
     * is dropped.
     */
    public int getRealValidMinimum() {
        return tempValidMinimum / 10;
    }

    public int getRealValidMaximum() {
        return tempValidMaximum / 10;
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

    /**
     * Builds the record in little-endian order, low byte first, at fixed offsets, and returns its
     * hex encoding. It throws if account is null, because account.getBytes is called without a
     * check.
     */
    public String getConfig() {
        // Java zero-fills the array, so any byte not written below, such as the unused tail of a
        // short string field, stays 0x00. The last offset written is 71 + 57 + 3 = 131, the final
        // index.
        byte[] data = new byte[132];
        // Shifting and masking each byte keeps the sign bits of a negative value, so -1 becomes
        // four 0xFF bytes.
        data[0] = (byte) (curLongitude & 0xff);
        data[1] = (byte) ((curLongitude >> 8) & 0xff);
        data[2] = (byte) ((curLongitude >> 16) & 0xff);
        data[3] = (byte) ((curLongitude >> 24) & 0xff);

        data[4] = (byte) (curLatitude & 0xff);
        data[5] = (byte) ((curLatitude >> 8) & 0xff);
        data[6] = (byte) ((curLatitude >> 16) & 0xff);
        data[7] = (byte) ((curLatitude >> 24) & 0xff);

        // Only the low 16 bits are sent; an accuracy of 70000 (0x11170) would go out as 0x1170.
        data[8] = (byte) (curLocationAccuracy & 0xff);
        data[9] = (byte) ((curLocationAccuracy >> 8) & 0xff);

        data[10] = (byte) (curTime & 0xff);
        data[11] = (byte) ((curTime >> 8) & 0xff);
        data[12] = (byte) ((curTime >> 16) & 0xff);
        data[13] = (byte) ((curTime >> 24) & 0xff);

        // A null result skips the copy entirely. bsPos advances only when a byte is copied, so at
        // most nine bytes are taken and shorter content leaves the rest of bytes 14 to 22 at zero.
        byte[] content = Util.hexStringToByteArray(restPowerInfo);
        int bsPos = 14;
        for (int i = 0; i < 9; i++) {
            if (content != null && i < content.length) {
                data[bsPos] = content[i];
                bsPos++;
            }
        }

        // configTime takes bytes 23 to 26, right after the nine-byte block that ends at 22.
        data[23] = (byte) (configTime & 0xff);
        data[24] = (byte) ((configTime >> 8) & 0xff);
        data[25] = (byte) ((configTime >> 16) & 0xff);
        data[26] = (byte) ((configTime >> 24) & 0xff);

        data[27] = isTempEnable ? (byte) 0x01 : (byte) 0x00;

        // The interval has only two bytes, so it is kept within 0 to 65535 and stored back into
        // the field; 70000 becomes 65535 and -5 becomes 0.
        tempInterval = Math.max(0, tempInterval);
        tempInterval = Math.min(65535, tempInterval);
        data[28] = (byte) (tempInterval & 0xff);
        data[29] = (byte) ((tempInterval >> 8) & 0xff);

        // The start delay and running time keep all 32 bits, unlike the interval.
        data[30] = (byte) (tempStartDelay & 0xff);
        data[31] = (byte) ((tempStartDelay >> 8) & 0xff);
        data[32] = (byte) ((tempStartDelay >> 16) & 0xff);
        data[33] = (byte) ((tempStartDelay >> 24) & 0xff);

        data[34] = (byte) (tempRunningTime & 0xff);
        data[35] = (byte) ((tempRunningTime >> 8) & 0xff);
        data[36] = (byte) ((tempRunningTime >> 16) & 0xff);
        data[37] = (byte) ((tempRunningTime >> 24) & 0xff);

        // Reversed bounds are swapped before clamping, so a minimum of 300 and a maximum of 100
        // become 100 and 300.
        if (tempValidMinimum > tempValidMaximum) {
            int minimum = tempValidMaximum;
            int maximum = tempValidMinimum;
            tempValidMinimum = minimum;
            tempValidMaximum = maximum;
        }
        // The bounds are in tenths, as getRealValidMinimum shows, so -400 to 850 means -40 to 85;
        // both are kept within that range, which keeps them in order. Each value is written as a
        // 16-bit two's-complement number, so -400 (0xFE70) becomes data[38]=0x70 and data[39]=0xFE.
        tempValidMinimum = Math.min(850, Math.max(-400, tempValidMinimum));
        data[38] = (byte) (tempValidMinimum & 0xff);
        data[39] = (byte) ((tempValidMinimum >> 8) & 0xff);
        tempValidMaximum = Math.max(-400, Math.min(850, tempValidMaximum));
        data[40] = (byte) (tempValidMaximum & 0xff);
        data[41] = (byte) ((tempValidMaximum >> 8) & 0xff);

        // accuracy keeps only its low byte, so 300 would be sent as 44.
        data[42] = (byte) (accuracy & 0xff);

        data[43] = isHumidityEnable ? (byte) 0x01 : (byte) 0x00;

        // Same 0 to 65535 clamp as the temperature interval, with the result written back to the
        // field.
        humidityInterval = Math.max(0, humidityInterval);
        humidityInterval = Math.min(65535, humidityInterval);
        data[44] = (byte) (humidityInterval & 0xff);
        data[45] = (byte) ((humidityInterval >> 8) & 0xff);

        data[46] = (byte) (humidityStartDelay & 0xff);
        data[47] = (byte) ((humidityStartDelay >> 8) & 0xff);
        data[48] = (byte) ((humidityStartDelay >> 16) & 0xff);
        data[49] = (byte) ((humidityStartDelay >> 24) & 0xff);

        data[50] = (byte) (humidityRunningTime & 0xff);
        data[51] = (byte) ((humidityRunningTime >> 8) & 0xff);
        data[52] = (byte) ((humidityRunningTime >> 16) & 0xff);
        data[53] = (byte) ((humidityRunningTime >> 24) & 0xff);

        data[54] = isAccelerateEnable ? (byte) 0x01 : (byte) 0x00;

        // fullScale, ODR, eventMode, eventTHS, perEventCount and perEventTime take one byte each,
        // in that fixed order.
        data[55] = (byte) (fullScale & 0xff);
        data[56] = (byte) (ODR & 0xff);
        data[57] = (byte) (eventMode & 0xff);
        data[58] = (byte) (eventTHS & 0xff);
        data[59] = (byte) (perEventCount & 0xff);
        data[60] = (byte) (perEventTime & 0xff);

        // The configured position follows the acceleration block, at bytes 61 to 68, in the same
        // low-byte-first order as the current position.
        data[61] = (byte) (configLongitude & 0xff);
        data[62] = (byte) ((configLongitude >> 8) & 0xff);
        data[63] = (byte) ((configLongitude >> 16) & 0xff);
        data[64] = (byte) ((configLongitude >> 24) & 0xff);

        data[65] = (byte) (configLatitude & 0xff);
        data[66] = (byte) ((configLatitude >> 8) & 0xff);
        data[67] = (byte) ((configLatitude >> 16) & 0xff);
        data[68] = (byte) ((configLatitude >> 24) & 0xff);


        // Bytes 69 and 70 hold only the low 16 bits, the last bytes before the account field
        // begins at 71.
        data[69] = (byte) (configLocationAccuracy & 0xff);
        data[70] = (byte) ((configLocationAccuracy >> 8) & 0xff);


        //账号
        byte[] accountByte = account.getBytes(Charset.forName("US-ASCII"));
        // At most 30 ASCII bytes go to offsets 71 to 100; a longer account is cut off and a
        // shorter one leaves zeros after its text.
        System.arraycopy(accountByte, 0, data, 71, Math.min(30, accountByte.length));

        //UID
        byte[] uidByte = Util.hexStringToByteArray(uid);
        // Up to seven uid bytes fill offsets 101 to 107; this loop has no null check on uidByte,
        // unlike the restPowerInfo copy.
        for (int j = 0; j < 7; j++) {
            if (j < uidByte.length) {
                data[j + 71 + 30] = uidByte[j];
            }
        }
        //Vid
        byte[] vidByte = Util.hexStringToByteArray(vid);
        // Up to 20 vid bytes fill offsets 108 to 127.
        for (int j = 0; j < 20; j++) {
            if (j < vidByte.length) {
                data[j + 71 + 37] = vidByte[j];
            }
        }

        //salt no
        byte[] saltByte = Util.hexStringToByteArray(saltNo);
        // Up to four salt bytes fill offsets 128 to 131, the last four bytes of the record.
        for (int j = 0; j < 4; j++) {
            if (j < saltByte.length) {
                data[j + 71 + 57] = saltByte[j];
            }
        }

        // Encodes the whole 132-byte buffer, zero padding included, so the returned string has the
        // same length whatever the field contents.
        return Util.bytesToHexStringWithoutPrefix(data);


    }

    public String getHumiditySignature() {
        return humiditySignature;
    }

    public void setHumiditySignature(String humiditySignature) {
        this.humiditySignature = humiditySignature;
    }

    public String getAccelerateSignature() {
        return accelerateSignature;
    }

    public void setAccelerateSignature(String accelerateSignature) {
        this.accelerateSignature = accelerateSignature;
    }

    public List<Integer> getHumidityData() {
        return humidityData;
    }

    public void setHumidityData(List<Integer> humidityData) {
        this.humidityData = humidityData;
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
     * The setters only store values; nothing is checked or clamped until getConfig runs.
     */
    public void setTempEnable(boolean tempEnable) {
        isTempEnable = tempEnable;
    }

    public boolean isTempEnable() {
        return isTempEnable;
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

    public void setAccount(String account) {
        this.account = account;
    }

    public int getHumidityGroupSize() {
        return humidityGroupSize;
    }

    public void setHumidityGroupSize(int humidityGroupSize) {
        this.humidityGroupSize = humidityGroupSize;
    }

    public int getTempGroupSize() {
        return tempGroupSize;
    }

    public void setTempGroupSize(int tempGroupSize) {
        this.tempGroupSize = tempGroupSize;
    }

    public int getAccGroupSize() {
        return accGroupSize;
    }

    public void setAccGroupSize(int accGroupSize) {
        this.accGroupSize = accGroupSize;
    }

    public List<Accelerate> getAccelerates() {
        return accelerates;
    }

    public void setAccelerates(List<Accelerate> accelerates) {
        this.accelerates = accelerates;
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

    /**
     * The support flags are only stored; getConfig does not write them and isStop does not consult
     * them.
     */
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

    /**
     * Each mask selects one status bit. The last one, 0x10000, is bit 16, so status must carry
     * more than 16 bits for isAccelerateFull to see it.
     */
    private final int APP_MSG_EVENT_STOPPED = 0x0010;
    private final int APP_MSG_EVENT_FULL = 0x0100;
    private final int APP_MSG_EVENT_H_STOPPED = 0x2000;
    private final int APP_MSG_EVENT_G_STOPPED = 0x4000;
    private final int APP_MSG_EVENT_H_FULL = 0x8000;
    private final int APP_MSG_EVENT_G_FULL = 0x10000;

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

    public double getTimeFactor() {
        return timeFactor;
    }

    public void setTimeFactor(double timeFactor) {
        this.timeFactor = timeFactor;
    }

    /**
     * True only when all three stop bits are set: status 0x6010 gives true, while 0x2010 gives
     * false because the 0x4000 bit is clear.
     */
    public boolean isStop() {
        return (isTemperatureStop() && isHumidityStop() && isAccelerateStop());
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
     * The full flags are separate bits from the stop flags, so a channel can report full and
     * stopped at the same time.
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

    public List<Integer> getAccRawData() {
        return accRawData;
    }

    public void setAccRawData(List<Integer> accRawData) {
        this.accRawData = accRawData;
    }

    /**
     * battery and remainingRunTime are plain stored values; getConfig does not serialize them and
     * toString does not show them.
     */
    private int battery;

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    private long remainingRunTime;

    public long getRemainingRunTime() {
        return remainingRunTime;
    }

    public void setRemainingRunTime(long remainingRunTime) {
        this.remainingRunTime = remainingRunTime;
    }
}
