/*
 * Holds the raw values read from the sensor chip that the remaining-run-time estimate needs.
 * ReadShareZone fills it in two stages: the fields from battery to ratio come from the GETVID
 * response, and the rest from GETCONFIG. Once both stages are in place, it copies every value into
 * an EstimateRuntime builder. The class has only plain getters and setters, with no checks or
 * defaults beyond Java's zero and false.
 */
package com.alvalin.sensor.biz.share;

public class HardwareConfig {
    /**
     * Raw battery reading as the chip reports it, not a percentage; ReadShareZone stores a
     * converted percentage in ShareZone and keeps this raw value for the runtime estimate.
     */
    private int battery;
    private int DPD;
    private int ACTIVE;
    private int totalRam;
    private int accelerateRam;
    private int ratio;

    /**
     * From here down, every field is filled from the GETCONFIG response, which arrives only after
     * the fields above have been set from GETVID.
     */
    private boolean isTempEnable;
    /**
     * Set from GetConfigResponse.getInterval(); humidity keeps its own interval in
     * humidityInterval below.
     */
    private int tempInterval;
    private int validMinimum;
    private int validMaximum;
    private int temperatureCount;


    private boolean isHumidityEnable;
    private int humidityInterval;
    private int humidityCount;

    /**
     * Only an on/off flag is kept for the accelerometer; its memory size is held in accelerateRam
     * above.
     */
    private boolean isAccelerateEnable;

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getDPD() {
        return DPD;
    }

    public void setDPD(int DPD) {
        this.DPD = DPD;
    }

    public int getACTIVE() {
        return ACTIVE;
    }

    public void setACTIVE(int ACTIVE) {
        this.ACTIVE = ACTIVE;
    }

    public int getTotalRam() {
        return totalRam;
    }

    public void setTotalRam(int totalRam) {
        this.totalRam = totalRam;
    }

    public int getAccelerateRam() {
        return accelerateRam;
    }

    public void setAccelerateRam(int accelerateRam) {
        this.accelerateRam = accelerateRam;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    /**
     * Boolean accessors drop the field's "is" prefix in the setter (isTempEnable / setTempEnable),
     * following the JavaBeans pattern for boolean properties.
     */
    public boolean isTempEnable() {
        return isTempEnable;
    }

    public void setTempEnable(boolean tempEnable) {
        isTempEnable = tempEnable;
    }

    public int getTempInterval() {
        return tempInterval;
    }

    public void setTempInterval(int tempInterval) {
        this.tempInterval = tempInterval;
    }

    public int getValidMinimum() {
        return validMinimum;
    }

    public void setValidMinimum(int validMinimum) {
        this.validMinimum = validMinimum;
    }

    public int getValidMaximum() {
        return validMaximum;
    }

    public void setValidMaximum(int validMaximum) {
        this.validMaximum = validMaximum;
    }

    public int getTemperatureCount() {
        return temperatureCount;
    }

    public void setTemperatureCount(int temperatureCount) {
        this.temperatureCount = temperatureCount;
    }

    public boolean isHumidityEnable() {
        return isHumidityEnable;
    }

    public void setHumidityEnable(boolean humidityEnable) {
        isHumidityEnable = humidityEnable;
    }

    public int getHumidityInterval() {
        return humidityInterval;
    }

    public void setHumidityInterval(int humidityInterval) {
        this.humidityInterval = humidityInterval;
    }

    public int getHumidityCount() {
        return humidityCount;
    }

    public void setHumidityCount(int humidityCount) {
        this.humidityCount = humidityCount;
    }

    public boolean isAccelerateEnable() {
        return isAccelerateEnable;
    }

    public void setAccelerateEnable(boolean accelerateEnable) {
        isAccelerateEnable = accelerateEnable;
    }
}
