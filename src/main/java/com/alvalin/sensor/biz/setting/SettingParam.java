/*
 * Holds a sensor's settings: temperature and humidity intervals, start delays, running times,
 * temperature bounds, an acceleration choice, a code and an account. Callers read them only
 * through getters. Values are set on a Builder. Its build checks the code and account lengths, and
 * for each enabled sensor its interval, delay, running time and (for temperature) bounds, before
 * handing the object back.
 */
package com.alvalin.sensor.biz.setting;

/**
 * 设置参数信息
 */
public class SettingParam {

    /**
     * Private so that instances are obtained through Builder.
     */
    private SettingParam() {
    }

    /**
     * Non-null and exactly four characters in any object returned by build.
     */
    private String verifyCode;
    private boolean isTempEnable;
    private int interval;
    private int startDelay;
    private int runningTime;
    /**
     * When temperature is enabled, build requires -40 <= validMinimum < validMaximum <= 85.
     */
    private float validMinimum;
    private float validMaximum;
    private boolean isHumidityEnable;
    private int humidityInterval;
    private int humidityStartDelay;
    private int humidityRunningTime;
    /**
     * Acceleration flag and type are stored as given; build checks neither of them nor their
     * combination.
     */
    private boolean isAccelerateEnable;
    private AccelerateType accelerateType;
    /**
     * Optional; build accepts null or a value of at most 60 characters.
     */
    private String account;


    public String getVerifyCode() {
        return verifyCode;
    }

    public String getAccount() {
        return account;
    }

    public boolean isTempEnable() {
        return isTempEnable;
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

    public float getValidMinimum() {
        return validMinimum;
    }

    public float getValidMaximum() {
        return validMaximum;
    }

    public boolean isHumidityEnable() {
        return isHumidityEnable;
    }

    public int getHumidityInterval() {
        return humidityInterval;
    }

    public int getHumidityStartDelay() {
        return humidityStartDelay;
    }

    public int getHumidityRunningTime() {
        return humidityRunningTime;
    }

    public boolean isAccelerateEnable() {
        return isAccelerateEnable;
    }

    public AccelerateType getAccelerateType() {
        return accelerateType;
    }

    /**
     * Fills a single SettingParam; build returns that object itself, so setter calls on the same
     * builder afterwards change the returned settings too.
     */
    public static class Builder {

        private SettingParam param = new SettingParam();

        public Builder setVerifyCode(String verifyCode) {
            param.verifyCode = verifyCode;
            return this;
        }

        public Builder setAccount(String account) {
            param.account = account;
            return this;
        }

        public Builder setTempEnable(boolean tempEnable) {
            param.isTempEnable = tempEnable;
            return this;
        }

        public Builder setInterval(int interval) {
            param.interval = interval;
            return this;
        }

        public Builder setStartDelay(int startDelay) {
            param.startDelay = startDelay;
            return this;
        }

        public Builder setRunningTime(int runningTime) {
            param.runningTime = runningTime;
            return this;
        }

        public Builder setValidMinimum(float validMinimum) {
            param.validMinimum = validMinimum;
            return this;
        }

        public Builder setValidMaximum(float validMaximum) {
            param.validMaximum = validMaximum;
            return this;
        }

        public Builder setHumidityEnable(boolean humidityEnable) {
            param.isHumidityEnable = humidityEnable;
            return this;
        }

        public Builder setHumidityInterval(int humidityInterval) {
            param.humidityInterval = humidityInterval;
            return this;
        }

        public Builder setHumidityStartDelay(int humidityStartDelay) {
            param.humidityStartDelay = humidityStartDelay;
            return this;
        }

        public Builder setHumidityRunningTime(int humidityRunningTime) {
            param.humidityRunningTime = humidityRunningTime;
            return this;
        }

        public Builder setAccelerateEnable(boolean accelerateEnable) {
            param.isAccelerateEnable = accelerateEnable;
            return this;
        }

        public Builder setAccelerateType(AccelerateType accelerateType) {
            param.accelerateType = accelerateType;
            return this;
        }

        /**
         * Checks run in order and the first failure throws IllegalArgumentException; unlike
         * EstimateRuntime.Builder, nothing is replaced by a default.
         */
        public SettingParam build() throws IllegalArgumentException {
            // A null code fails here too, so length() is never called on null.
            if (param.verifyCode == null || param.verifyCode.length() != 4) {
                throw new IllegalArgumentException("error:verify code length != 4");
            }
            if (param.account != null && param.account.length() > 60) {
                throw new IllegalArgumentException("error:verify code length > 60");
            }
            // Temperature fields are checked only when temperature is enabled; otherwise they may
            // hold any values.
            if (param.isTempEnable) {
                // Zero is rejected as well as negatives, so an accepted interval is at least 1.
                if (param.interval <= 0) {
                    throw new IllegalArgumentException("interval >= 0 required but it was " + param.interval);
                }
                if (param.startDelay < 0) {
                    throw new IllegalArgumentException("error:startDelay<0");
                }
                // Start delay and running time may be zero.
                if (param.runningTime < 0) {
                    throw new IllegalArgumentException("error:runningTime<0");
                }
                // Equal bounds are rejected here, while EstimateRuntime.Builder accepts them.
                if (param.validMinimum >= param.validMaximum) {
                    throw new IllegalArgumentException("error:validMinimum>=validMaximum");
                }
                // Compared as floats, so exactly -40 and exactly 85 are accepted.
                if (param.validMinimum < -40) {
                    throw new IllegalArgumentException("error:validMinimum<-40");
                }
                if (param.validMaximum > 85) {
                    throw new IllegalArgumentException("error:validMaximum>85");
                }
            }
            // Humidity gets the same interval, delay and running-time rules as temperature, but
            // has no bounds.
            if (param.isHumidityEnable) {
                if (param.humidityInterval <= 0) {
                    throw new IllegalArgumentException("humidityInterval >= 0 required but it was " + param.humidityInterval);
                }
                if (param.humidityStartDelay < 0) {
                    throw new IllegalArgumentException("error:humidityStartDelay<0");
                }
                if (param.humidityRunningTime < 0) {
                    throw new IllegalArgumentException("error:humidityRunningTime<0");
                }
            }
            // Hands back the builder's own instance rather than a copy.
            return param;
        }

    }


}
