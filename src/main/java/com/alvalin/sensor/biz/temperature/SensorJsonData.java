/*
 * Models one sensor read as a tree of mutable beans for JSON: the top level holds the three
 * reading streams, a combined hash and the device configuration. Each stream class extends the
 * generic StreamBean, which supplies the raw text, the parsed values typed by the subclass's own
 * DataBean, and groupSize; each subclass then adds one field for that stream's hash.
 * DeviceConfigBean declares its own TemperatureBean, HumidityBean and AcceleratorBean, which hold
 * settings rather than readings and share only their names with the outer stream classes. Many
 * members have setters only, so those values cannot be read back through this class's methods.
 */
package com.alvalin.sensor.biz.temperature;

import java.util.List;

/**
 * What a sensor read gives, in the JSON form the batch verification takes back: each stream's
 * values and hash, signature_all (SHA-256 of the stream hashes in order) and the device config.
 */
public class SensorJsonData {
    /**
     * Each stream stays null until its setter runs; check for null before calling getRaw or the
     * stream's hash getter on it.
     */
    private TemperatureBean temperature;
    private HumidityBean humidity;
    private AcceleratorBean accelerator;
    /**
     * The order of the stream hashes matters: the same hashes in another order give a different
     * SHA-256 and so a different value.
     */
    private String signature_all;
    /**
     * The only place in this class where the device ids live: getDeviceConfig().getDevice() gives
     * the uid, vid and saltNo.
     */
    private DeviceConfigBean deviceConfig;

    public TemperatureBean getTemperature() {
        return temperature;
    }

    public void setTemperature(TemperatureBean temperature) {
        this.temperature = temperature;
    }

    public HumidityBean getHumidity() {
        return humidity;
    }

    public void setHumidity(HumidityBean humidity) {
        this.humidity = humidity;
    }

    public AcceleratorBean getAccelerator() {
        return accelerator;
    }

    public void setAccelerator(AcceleratorBean accelerator) {
        this.accelerator = accelerator;
    }

    public String getSignature_all() {
        return signature_all;
    }

    public void setSignature_all(String signature_all) {
        this.signature_all = signature_all;
    }

    public DeviceConfigBean getDeviceConfig() {
        return deviceConfig;
    }

    public void setDeviceConfig(DeviceConfigBean deviceConfig) {
        this.deviceConfig = deviceConfig;
    }

    /**
     * One stream: its bytes, as text, the values read from them and how many make a group.
     */
    public static class StreamBean<D> {
        /**
         * Bytes kept as text, so they sit in the JSON as an array of strings rather than as
         * binary.
         */
        private List<String> raw;
        /**
         * Typed by D, so each stream subclass fixes the element type to its own nested DataBean.
         */
        private List<D> data;
        /**
         * Zero when never set, since int fields default to 0.
         */
        private int groupSize;

        public List<String> getRaw() {
            return raw;
        }

        public void setRaw(List<String> raw) {
            this.raw = raw;
        }

        /**
         * There is no getter for data, so the parsed values cannot be read back through this
         * class.
         */
        public void setData(List<D> data) {
            this.data = data;
        }

        public int getGroupSize() {
            return groupSize;
        }

        public void setGroupSize(int groupSize) {
            this.groupSize = groupSize;
        }
    }

    /**
     * Temperatures in degrees, as text, with their times (ms) and the stream hash.
     */
    public static class TemperatureBean extends StreamBean<TemperatureBean.DataBean> {
        /**
         * This stream's own hash, one of the inputs combined into signature_all.
         */
        private String signature_temp;

        public String getSignature_temp() {
            return signature_temp;
        }

        public void setSignature_temp(String signature_temp) {
            this.signature_temp = signature_temp;
        }

        public static class DataBean {
            /**
             * A String, so a reading formatted as "23.50" keeps its trailing zero in the JSON,
             * which a float field would drop.
             */
            private String value;
            private long timestamp;

            public void setValue(String value) {
                this.value = value;
            }

            public void setTimestamp(long timestamp) {
                this.timestamp = timestamp;
            }
        }
    }

    /**
     * Humidity in percent, as text, with their times (ms) and the stream hash.
     */
    public static class HumidityBean extends StreamBean<HumidityBean.DataBean> {
        /**
         * This stream's own hash, combined with the other two into signature_all.
         */
        private String signature_humidity;

        public String getSignature_humidity() {
            return signature_humidity;
        }

        public void setSignature_humidity(String signature_humidity) {
            this.signature_humidity = signature_humidity;
        }

        public static class DataBean {
            /**
             * Text like the temperature value, so the percentage keeps exactly the formatting it
             * was given.
             */
            private String value;
            private long timestamp;

            public void setValue(String value) {
                this.value = value;
            }

            public void setTimestamp(long timestamp) {
                this.timestamp = timestamp;
            }
        }
    }

    /**
     * The acceleration stream's bytes, as text, the samples read from them and the stream hash.
     */
    public static class AcceleratorBean extends StreamBean<AcceleratorBean.DataBean> {
        /**
         * Hash of the acceleration stream, the third input to signature_all.
         */
        private String signature_acc;

        public String getSignature_acc() {
            return signature_acc;
        }

        public void setSignature_acc(String signature_acc) {
            this.signature_acc = signature_acc;
        }

        /**
         * Same fields as Accelerate (a time and three axes), but with setters only, so values can
         * be written but not read back here.
         */
        public static class DataBean {
            private long timestamp;
            private int x;
            private int y;
            private int z;

            public void setTimestamp(long timestamp) {
                this.timestamp = timestamp;
            }

            public void setX(int x) {
                this.x = x;
            }

            public void setY(int y) {
                this.y = y;
            }

            public void setZ(int z) {
                this.z = z;
            }
        }
    }

    /**
     * The sensor's configuration: raw is the hex block the server checks the data against.
     */
    public static class DeviceConfigBean {
        /**
         * One of only two members of DeviceConfigBean with a getter, alongside device; the typed
         * fields below have setters only.
         */
        private String raw;
        private long configTime;
        /**
         * Resolves to DeviceConfigBean.TemperatureBean declared below, a settings class, not the
         * outer stream class of the same name; humidity and accelerator follow the same rule.
         */
        private TemperatureBean temperature;
        private HumidityBean humidity;
        private AcceleratorBean accelerator;
        private DeviceBean device;
        private GpsBean gps;
        private OperatorBean operator;

        public String getRaw() {
            return raw;
        }

        public void setRaw(String raw) {
            this.raw = raw;
        }

        public void setConfigTime(long configTime) {
            this.configTime = configTime;
        }

        public void setTemperature(TemperatureBean temperature) {
            this.temperature = temperature;
        }

        public void setHumidity(HumidityBean humidity) {
            this.humidity = humidity;
        }

        public void setAccelerator(AcceleratorBean accelerator) {
            this.accelerator = accelerator;
        }

        public DeviceBean getDevice() {
            return device;
        }

        public void setDevice(DeviceBean device) {
            this.device = device;
        }

        public void setGps(GpsBean gps) {
            this.gps = gps;
        }

        public void setOperator(OperatorBean operator) {
            this.operator = operator;
        }

        /**
         * Temperature logging settings; every field defaults to false, 0 or null until its setter
         * runs, so an unset bean reads as disabled.
         */
        public static class TemperatureBean {
            private int delay;
            private boolean enabled;
            private int interval;
            private int max;
            private int min;
            /**
             * Kept as text, like DeviceBean.remainingRunTime, whereas ShareZone stores run time as
             * a long count of seconds.
             */
            private String runningTime;

            public void setDelay(int delay) {
                this.delay = delay;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public void setInterval(int interval) {
                this.interval = interval;
            }

            public void setMax(int max) {
                this.max = max;
            }

            public void setMin(int min) {
                this.min = min;
            }

            public void setRunningTime(String runningTime) {
                this.runningTime = runningTime;
            }
        }

        /**
         * The same settings as the temperature class, without the min and max bounds.
         */
        public static class HumidityBean {
            private int delay;
            private boolean enabled;
            private int interval;
            private String runningTime;

            public void setDelay(int delay) {
                this.delay = delay;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public void setInterval(int interval) {
                this.interval = interval;
            }

            public void setRunningTime(String runningTime) {
                this.runningTime = runningTime;
            }
        }

        /**
         * Holds only the enabled flag, with no delay, interval or running time such as the other
         * two settings classes have.
         */
        public static class AcceleratorBean {
            private boolean enabled;

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }
        }

        /**
         * Of these fields only saltNo, uid and vid have getters, so these identity values are the
         * ones code can read back from a parsed config.
         */
        public static class DeviceBean {
            private boolean temperatureSupported;
            private boolean humiditySupported;
            private boolean acceleratorSupported;
            private int battery;
            private String firmwareVersion;
            private String hardwareVersion;
            private String remainingRunTime;
            private String saltNo;
            private String uid;
            private String vid;
            private int status;

            public void setTemperatureSupported(boolean temperatureSupported) {
                this.temperatureSupported = temperatureSupported;
            }

            public void setHumiditySupported(boolean humiditySupported) {
                this.humiditySupported = humiditySupported;
            }

            public void setAcceleratorSupported(boolean acceleratorSupported) {
                this.acceleratorSupported = acceleratorSupported;
            }

            public void setBattery(int battery) {
                this.battery = battery;
            }

            public void setFirmwareVersion(String firmwareVersion) {
                this.firmwareVersion = firmwareVersion;
            }

            public void setHardwareVersion(String hardwareVersion) {
                this.hardwareVersion = hardwareVersion;
            }

            public void setRemainingRunTime(String remainingRunTime) {
                this.remainingRunTime = remainingRunTime;
            }

            public String getSaltNo() {
                return saltNo;
            }

            public void setSaltNo(String saltNo) {
                this.saltNo = saltNo;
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

            public void setStatus(int status) {
                this.status = status;
            }
        }

        /**
         * Mirrors WorkLocation's latitude, longitude and accuracy, with accuracy an int in both;
         * the fix time and address parts are not carried.
         */
        public static class GpsBean {
            private int accuracy;
            private double latitude;
            private double longitude;

            public void setAccuracy(int accuracy) {
                this.accuracy = accuracy;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }
        }

        /**
         * Carries only the operator's userId, which is null when never set.
         */
        public static class OperatorBean {
            private String userId;

            public void setUserId(String userId) {
                this.userId = userId;
            }
        }
    }
}
