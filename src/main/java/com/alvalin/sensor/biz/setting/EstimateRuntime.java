/*
 * Estimates how long, in seconds, a sensor can keep logging, from a battery voltage, two current
 * draws, a memory size and its temperature and humidity sampling settings; it also maps a voltage
 * to a battery percentage. Instances come only from Builder, whose build fills non-positive
 * battery, current, memory and ratio values with defaults and rejects bad intervals or bounds of
 * an enabled sensor. estimateRunningTime takes the lesser of two limits. One is a battery limit:
 * the voltage is looked up in a capacity table and divided by an average current. The other is a
 * memory limit, reduced by a sample-count period. getBatteryPercent is static and needs no
 * instance.
 */
package com.alvalin.sensor.biz.setting;

/**
 * 评估设备API工作时长
 */
public class EstimateRuntime {

    /**
     * Private so that instances are obtained only through Builder, which applies the defaults and
     * checks.
     */
    private EstimateRuntime() {
    }

    /**
     * Defaults restored by build whenever the matching setter leaves a value at zero or below.
     */
    private static final int DEFAULT_BATTERY = 3000; //mv
    private static final int DEFAULT_DPD = 20;  //μA
    private static final int DEFAULT_ACTIVE = 150;  //μA
    private static final int DEFAULT_RAM = 8000;
    private static final int DEFAULT_RATIO = 45;
    private static final int DEFAULT_ACC_RAM = 600;

    private int battery = DEFAULT_BATTERY;
    private int DPD = DEFAULT_DPD;
    private int ACTIVE = DEFAULT_ACTIVE;
    /**
     * Memory budget divided by the per-second memory use in estimateRunningTimeByConfig;
     * accelerateRam is taken out of it first when acceleration is enabled.
     */
    private long ram = DEFAULT_RAM;
    private boolean isTempEnable;
    private int tempInterval;
    private int validMinimum;
    private int validMaximum;
    /**
     * Percentage, turned into a fraction by dividing by 100 in estimateRunningTimeByConfig.
     */
    private int ratio = DEFAULT_RATIO;
    /**
     * Multiplied by tempInterval and 60 to give seconds taken off the memory-limited time; zero or
     * below means no deduction.
     */
    private int temperatureCount;
    private boolean isHumidityEnable;
    private int humidityInterval;
    private int humidityCount;
    private boolean isAccelerateEnable;
    private int accelerateRam = DEFAULT_ACC_RAM;

    /**
     * Result in seconds: the memory-limited time minus the longer count-based period, clamped at
     * zero, then capped by the battery-limited time. For example temperatureCount 10 with
     * tempInterval 5 deducts 10 * 5 * 60 = 3000 s.
     */
    public long estimateRunningTime() {
        long runningTimeByBattery = estimateRunningTimeByBattery();
        long runningTimeByConfig = estimateRunningTimeByConfig();
        long temperatureTimeout = isTempEnable && temperatureCount > 0 ? temperatureCount * tempInterval * 60 : 0;
        long humidityTimeout = isHumidityEnable && humidityCount > 0 ? humidityCount * humidityInterval * 60 : 0;
        // Only the longer of the two deductions applies, not their sum.
        long timeout = Math.max(temperatureTimeout, humidityTimeout);
        long time = runningTimeByConfig - timeout;
        // A deduction larger than the memory-limited time yields 0 rather than a negative time.
        if (time < 0) {
            time = 0;
        }
        return Math.min(runningTimeByBattery, time);
    }

    /**
     * 根据电池容量估算持续运行时间（不考虑RAM影响）
     * @return 单位：秒
     */
    private long estimateRunningTimeByBattery() {
        long standbyTime = standbyTime();
        // The shortest enabled interval drives the average current; with neither sensor enabled it
        // is 0 and the standby time is returned.
        int min = isTempEnable && isHumidityEnable ? Math.min(tempInterval, humidityInterval) :
                (isTempEnable ? tempInterval : (isHumidityEnable ? humidityInterval : 0));
        if (min == 0) {
            return standbyTime;
        }
        // 平均电流：每个采样周期内活动 0.3 秒，其余时间待机
        float averageUA = (DPD * (min * 60 - 0.3f) + ACTIVE * 0.3f) / (min * 60);
        // With the default currents 20 and 150 and a 1-minute interval, averageUA = (20 * 59.7 +
        // 150 * 0.3) / 60 = 20.65; capacity times 1000 over that current is scaled by 3600 into
        // the seconds the method documents.
        return (long) (getCapacity(battery) * 1000 / averageUA * 3600);
    }

    /**
     * Battery-limited time when nothing samples: capacity over the low current DPD alone, in the
     * same seconds scale.
     */
    private long standbyTime() {
        return (long) (getCapacity(battery) * 1000 / DPD * 3600);
    }

    //电压-放电量对照表
    private static final int[] batteryKeys = {2930, 2920, 2910, 2900, 2890, 2880, 2870, 2860, 2850, 2840, 2830, 2820,
            2810, 2800, 2790, 2780, 2770, 2760, 2750, 2740, 2730, 2720, 2710, 2700, 2690, 2680, 2670, 2660, 2650,
            2640, 2630, 2620, 2610, 2600, 2590, 2580, 2570, 2560, 2550, 2540, 2530, 2520, 2510, 2500, 2490, 2480,
            2470, 2460, 2450, 2440, 2430, 2420, 2410, 2400, 2390, 2380, 2370, 2360, 2350, 2340, 2330, 2320, 2310,
            2300, 2290, 2280, 2270, 2260, 2250, 2240, 2230, 2220, 2210, 2200, 2190, 2180, 2170, 2160, 2150, 2140,
            2130, 2120, 2110, 2100, 2090, 2080, 2070, 2060, 2050, 2040, 2030, 2020, 2010, 2000};
    /**
     * Parallel to batteryKeys: entry n belongs to voltage batteryKeys[n], so both arrays must keep
     * the same length and order.
     */
    private static final double[] capacityValues = {201.93, 201.93, 201.89, 201.49, 201.29, 200.57, 198.70, 184.53,
            170.19, 158.73, 147.80, 131.08, 113.77, 101.28, 100.96, 88.75, 93.41, 85.66, 82.83, 77.26, 72.68, 64.62,
            62.04, 57.52, 49.65, 45.25, 43.01, 42.85, 38.97, 35.80, 33.69, 33.55, 30.60, 29.53, 25.86, 24.20, 24.08,
            22.68, 20.70, 19.51, 18.88, 17.71, 16.24, 16.12, 15.03, 14.40, 13.84, 12.85, 12.67, 12.32, 11.24, 10.83,
            10.52, 10.10, 9.540, 9.170, 8.910, 8.400, 8.030, 7.730, 7.460, 7.350, 6.610, 6.290, 6.100, 5.730, 5.520,
            5.210, 5.150, 4.600, 4.430, 4.260, 3.880, 3.680, 3.520, 3.350, 3.070, 2.870, 2.650, 2.500, 2.290, 2.110,
            1.920, 1.800, 1.550, 1.330, 1.200, 1.000, 0.950, 0.650, 0.510, 0.330, 0.170, 0.000};

    /**
     * Scans batteryKeys from the highest voltage down (steps of 10) and returns the capacity of
     * the key nearest to battery.
     */
    private static double getCapacity(int battery) {
        int index = -1;
        for (int n = 0, size = batteryKeys.length; n < size; n++) {
            int key = batteryKeys[n];
            if (battery == key) {
                index = n;  //刚好匹配
                break;
            } else {
                // The first key below battery stops the scan; battery lies between it and the
                // previous key, and the closer one wins, ties going to the previous (higher) key.
                // For example 2925 is 5 from both 2930 and 2920 and picks index 0.
                if (battery > key) {    //最接近
                    if (n > 0) {
                        int previousKey = batteryKeys[n - 1];
                        index = Math.abs(battery - previousKey) > Math.abs(battery - key) ? n : (n - 1);
                    } else {
                        // Anything above the first key, such as the default 3000, maps to index 0.
                        index = n;
                    }
                    break;
                }
            }
        }
        // No key was matched or passed, so battery is below the last key and the last entry is
        // used.
        if (index == -1) {
            index = batteryKeys.length - 1;
        }
        return capacityValues[index];
    }

    /**
     * 计算API配置时长（RAM限制）
     *
     * @return 单位：秒
     */
    private long estimateRunningTimeByConfig() {
        // With both sensors off nothing fills memory, so this limit is effectively unbounded and
        // estimateRunningTime is governed by the battery.
        if (!isTempEnable && !isHumidityEnable) {
            return Integer.MAX_VALUE;
        }
        int accuracy = 0;
        if (isTempEnable) {
            accuracy = getAccuracy(validMinimum, validMaximum);
        }
        int costAccelerate = isAccelerateEnable ? 1 : 0;
        // The divisor is memory used per second: accuracy times ratio/100 over tempInterval * 8 *
        // 60 for temperature, plus 1 over humidityInterval * 60 for humidity. Example: ram 8000,
        // temperature only, 1-minute interval, bounds -400 and 850 give accuracy 11, so 8000 / (11
        // * 0.45 / 480) ≈ 775757 s.
        return (long) ((ram - costAccelerate * accelerateRam) /
                ((isTempEnable ? (accuracy * (ratio * 1f / 100) / (tempInterval * 8 * 60)) : 0) +
                        (isHumidityEnable ? (1f / (humidityInterval * 60)) : 0)));
    }

    /**
     * Returns the smallest k from 5 to 10 with 2^k at least the span, else 11; a span of 100 gives
     * 7, and -400 to 850 (span 1251) gives 11.
     */
    private int getAccuracy(int min, int max) {
        int span = max - min + 1;
        if (span <= 32) {
            return 5;
        } else if (span <= 64) {
            return 6;
        } else if (span <= 128) {
            return 7;
        } else if (span <= 256) {
            return 8;
        } else if (span <= 512) {
            return 9;
        } else if (span <= 1024) {
            return 10;
        }
        return 11;
    }


    /**
     * Writes straight into one EstimateRuntime; build returns that same object, so setter calls
     * made on the builder afterwards still change it.
     */
    public static class Builder {

        private EstimateRuntime estimate = new EstimateRuntime();

        public Builder setBattery(int battery) {
            estimate.battery = battery;
            return this;
        }

        public Builder setDPD(int DPD) {
            estimate.DPD = DPD;
            return this;
        }

        public Builder setACTIVE(int ACTIVE) {
            estimate.ACTIVE = ACTIVE;
            return this;
        }

        public Builder setRam(long ram) {
            estimate.ram = ram;
            return this;
        }

        public Builder setTempEnable(boolean tempEnable) {
            estimate.isTempEnable = tempEnable;
            return this;
        }

        public Builder setTempInterval(int tempInterval) {
            estimate.tempInterval = tempInterval;
            return this;
        }

        public Builder setValidMinimum(int validMinimum) {
            estimate.validMinimum = validMinimum;
            return this;
        }

        public Builder setValidMaximum(int validMaximum) {
            estimate.validMaximum = validMaximum;
            return this;
        }

        public Builder setRatio(int ratio) {
            estimate.ratio = ratio;
            return this;
        }

        public Builder setTemperatureCount(int temperatureCount) {
            estimate.temperatureCount = temperatureCount;
            return this;
        }

        public Builder setHumidityEnable(boolean humidityEnable) {
            estimate.isHumidityEnable = humidityEnable;
            return this;
        }

        public Builder setHumidityInterval(int humidityInterval) {
            estimate.humidityInterval = humidityInterval;
            return this;
        }

        public Builder setHumidityCount(int humidityCount) {
            estimate.humidityCount = humidityCount;
            return this;
        }

        public Builder setAccelerateEnable(boolean accelerateEnable) {
            estimate.isAccelerateEnable = accelerateEnable;
            return this;
        }

        public Builder setAccelerateRam(int accelerateRam) {
            estimate.accelerateRam = accelerateRam;
            return this;
        }


        /**
         * Non-positive base values fall back to defaults silently, while interval and bound errors
         * of an enabled sensor throw; settings of a disabled sensor are not checked.
         */
        public EstimateRuntime build() throws IllegalArgumentException {
            if (estimate.battery <= 0) {
                estimate.battery = DEFAULT_BATTERY;
            }
            if (estimate.DPD <= 0) {
                estimate.DPD = DEFAULT_DPD;
            }
            if (estimate.ACTIVE <= 0) {
                estimate.ACTIVE = DEFAULT_ACTIVE;
            }
            if (estimate.ram <= 0) {
                estimate.ram = DEFAULT_RAM;
            }
            if (estimate.ratio <= 0) {
                estimate.ratio = DEFAULT_RATIO;
            }
            // These checks keep tempInterval positive for the divisions in the estimate methods,
            // and validMinimum <= validMaximum keeps the span in getAccuracy at least 1.
            if (estimate.isTempEnable) {
                if (estimate.tempInterval <= 0) {
                    throw new IllegalArgumentException("error: tempInterval <= 0");
                }
                if (estimate.validMinimum < -400) {
                    throw new IllegalArgumentException("error: validMinimum < -400");
                }
                if (estimate.validMaximum > 850) {
                    throw new IllegalArgumentException("error:validMaximum > 850");
                }
                if (estimate.validMinimum > estimate.validMaximum) {
                    throw new IllegalArgumentException("error: validMinimum > validMaximum");
                }
            }
            // Keeps humidityInterval positive for the divisions by humidityInterval * 60.
            if (estimate.isHumidityEnable) {
                if (estimate.humidityInterval <= 0) {
                    throw new IllegalArgumentException("error: humidityInterval <= 0");
                }
            }
            return estimate;
        }

    }


    /**
     * 根据剩余电池电压获取电量百分比
     */
    public static int getBatteryPercent(int mvolts) {
        // Piecewise linear over four voltage bands whose ends meet at 42, 18, 6 and 0 percent;
        // 3000 mV and above gives 100, 2100 mV and below gives 0. Integer division truncates, so
        // 2950 gives 100 - 50 * 58 / 100 = 71.
        int result = 0;
        if (mvolts >= 3000) {
            result = 100;
        } else if (mvolts > 2900) {
            result = 100 - (3000 - mvolts) * 58 / 100;
        } else if (mvolts > 2740) {
            result = 42 - (2900 - mvolts) * 24 / 160;
        } else if (mvolts > 2440) {
            result = 18 - (2740 - mvolts) * 12 / 300;
        } else if (mvolts > 2100) {
            result = 6 - (2440 - mvolts) * 6 / 340;
        }
        return result;
    }

}
