/*
 * Reads a sensor's full settings from the chip through NdefSDK as four chained requests: version,
 * then UID, then VID, then configuration. read creates fresh Config and HardwareConfig objects and
 * sends the first command. Every reply comes back through chipCallback to handleResponse, which
 * copies the fields and sends the next command. The final GETCONFIG step estimates remaining run
 * time from the raw values gathered in HardwareConfig and hands the Config to the notifier. An
 * error at any step reports null with a message and sends no further command, so the chain stops
 * there.
 */
package com.alvalin.sensor.biz.config;

import android.app.Activity;

import com.alvalin.sensor.biz.ChipCallback;
import com.alvalin.sensor.biz.NdefSDK;
import com.alvalin.sensor.biz.setting.EstimateRuntime;
import com.alvalin.sensor.biz.share.HardwareConfig;
import com.alvalin.sensor.connect.NHSMessage;
import com.alvalin.sensor.connect.Response;
import com.alvalin.sensor.connect.command.GetConfigCommand;
import com.alvalin.sensor.connect.command.GetUidCommand;
import com.alvalin.sensor.connect.command.GetVersionCommand;
import com.alvalin.sensor.connect.command.GetVidCommand;
import com.alvalin.sensor.connect.response.GetConfigResponse;
import com.alvalin.sensor.connect.response.GetUidResponse;
import com.alvalin.sensor.connect.response.GetVersionResponse;
import com.alvalin.sensor.connect.response.GetVidResponse;

public class ReadConfig {
    /**
     * These fields are replaced on each read call and shared with chipCallback, which fills them
     * as replies arrive.
     */
    private ConfigNotifier configNotifier;
    private Config config;
    /**
     * Keeps the raw, unscaled chip values that the run time estimate needs, whereas config holds
     * the scaled values.
     */
    private HardwareConfig hardwareConfig;
    private Activity activity;

    /**
     * One callback serves every command. It sorts each reply by type: null, an Integer error code,
     * a Response, or anything else.
     */
    private ChipCallback chipCallback = new ChipCallback() {
        @Override
        public void onCallback(Object args) {
            if (args == null) {
                notifyError("response null");
            } else if (args instanceof Integer) {
                // An Integer is treated as an Android string resource id. If there is no activity,
                // the id is not positive, or the lookup throws, the error is still reported, just
                // without resolved text.
                String error = "";
                int errorRes = (int) args;
                if (activity != null && errorRes > 0) {
                    try {
                        error = activity.getString(errorRes);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                notifyError(error);
            } else if (args instanceof Response) {
                handleResponse((Response) args);
            } else {
                notifyError("response exception");
            }
        }
    };

    /**
     * Reports failure with a null Config, and does nothing if no notifier was given.
     */
    private void notifyError(String error) {
        if (configNotifier != null) {
            configNotifier.onReadConfig(null, error);
        }
    }

    private void notifySuccess() {
        if (configNotifier != null) {
            configNotifier.onReadConfig(config, null);
        }
    }

    /**
     * Each cast relies on the reply's id matching its response class. Each case ends by sending
     * the next command, which fixes the order as version, UID, VID, then config. GETCONFIG must
     * come last because estimateRunningTime needs the battery and RAM figures stored at GETVID.
     */
    private void handleResponse(Response response) {
        NHSMessage.Id id = response.getId();
        switch (id) {
            case GETVERSION:
                GetVersionResponse getVersionResponse = (GetVersionResponse) response;
                config.setSupportTemperature(getVersionResponse.isSupportTemp());
                config.setSupportHumidity(getVersionResponse.isSupportHumidity());
                config.setSupportAcceleration(getVersionResponse.isSupportAccelerate());
                config.setFirmwareVersion(getVersionResponse.getFirmwareVersion());
                config.setHardwareVersion(getVersionResponse.getHardwareVersion());
                sendGetUidCommand();
                break;

            case GETUID:
                GetUidResponse getUidResponse = (GetUidResponse) response;
                String uid = getUidResponse.getNfcUid();
                config.setUid(uid);
                sendGetVidCommand();
                break;

            case GETVID:
                GetVidResponse getVidResponse = (GetVidResponse) response;
                String vid = getVidResponse.getVid();
                String saltVersion = getVidResponse.getSaltVersion();
                config.setVid(vid);
                config.setSaltNo(saltVersion);
                // Config gets a percentage, while HardwareConfig gets the raw battery value that
                // the estimator takes.
                config.setBattery(EstimateRuntime.getBatteryPercent(getVidResponse.getBattery()));
                hardwareConfig.setBattery(getVidResponse.getBattery());
                hardwareConfig.setDPD(getVidResponse.getDPD());
                hardwareConfig.setACTIVE(getVidResponse.getACTIVE());
                hardwareConfig.setTotalRam(getVidResponse.getTotalRam());
                hardwareConfig.setAccelerateRam(getVidResponse.getAccelerateRam());
                hardwareConfig.setRatio(getVidResponse.getRatio());
                sendGetConfig();
                break;

            case GETCONFIG:
                GetConfigResponse getConfigResponse = (GetConfigResponse) response;
                config.setTempEnable(getConfigResponse.isTempEnable());
                config.setHumidityEnable(getConfigResponse.isHumidityEnable());
                config.setAccelerateEnable(getConfigResponse.isAccelerateEnable());
                config.setConfigTime(getConfigResponse.getConfigTime());
                config.setInterval(getConfigResponse.getInterval());
                config.setStartDelay(getConfigResponse.getStartDelay());
                config.setRunningTime(getConfigResponse.getRunningTime());

                // Limits arrive in tenths, so a raw 355 becomes 35.5; coordinates arrive in
                // millionths of a degree.
                float minimum = getConfigResponse.getValidMinimum() / 10.0f;
                float maximum = getConfigResponse.getValidMaximum() / 10.0f;
                float longitude = getConfigResponse.getLongitude() / 1000_000.0f;
                float latitude = getConfigResponse.getLatitude() / 1000_000.0f;

                config.setValidMinimum(minimum);
                config.setValidMaximum(maximum);
                config.setConfigLongitude(longitude);
                config.setConfigLatitude(latitude);
                config.setConfigLocationAccuracy(getConfigResponse.getHorizontalAccuracyMeters());

                config.setHumidityInterval(getConfigResponse.getHumidityInterval());
                config.setHumidityStartDelay(getConfigResponse.getHumidityStartDelay());
                config.setHumidityRunningTime(getConfigResponse.getHumidityRunningTime());

                config.setStatus(getConfigResponse.getStatus());

                config.setAccount(getConfigResponse.getAccount().trim());

                // HardwareConfig receives the raw limits rather than the scaled ones above,
                // because these are the values fed to the estimator.
                hardwareConfig.setTempEnable(getConfigResponse.isTempEnable());
                hardwareConfig.setTempInterval(getConfigResponse.getInterval());
                hardwareConfig.setValidMaximum(getConfigResponse.getValidMaximum());
                hardwareConfig.setValidMinimum(getConfigResponse.getValidMinimum());
                hardwareConfig.setTemperatureCount(getConfigResponse.getTemperatureCount());
                hardwareConfig.setHumidityEnable(getConfigResponse.isHumidityEnable());
                hardwareConfig.setHumidityInterval(getConfigResponse.getHumidityInterval());
                hardwareConfig.setHumidityCount(getConfigResponse.getHumidityCount());
                hardwareConfig.setAccelerateEnable(getConfigResponse.isAccelerateEnable());
                // Must run after the hardwareConfig setters above, since the estimate reads only
                // from hardwareConfig.
                config.setRemainingRunTime(estimateRunningTime());

                // Success is reported only here, after all four replies have arrived.
                notifySuccess();
                break;

            default:
                // An unexpected id ends the chain with an error.
                notifyError("response exception");
                break;
        }
    }

    private long estimateRunningTime() {
        EstimateRuntime.Builder builder = new EstimateRuntime.Builder();
        builder.setBattery(hardwareConfig.getBattery())
                .setDPD(hardwareConfig.getDPD())
                .setACTIVE(hardwareConfig.getACTIVE())
                .setRam(hardwareConfig.getTotalRam())
                .setRatio(hardwareConfig.getRatio())
                .setAccelerateRam(hardwareConfig.getAccelerateRam())
                .setTempEnable(hardwareConfig.isTempEnable())
                .setTempInterval(hardwareConfig.getTempInterval())
                .setValidMinimum(hardwareConfig.getValidMinimum())
                .setValidMaximum(hardwareConfig.getValidMaximum())
                .setTemperatureCount(hardwareConfig.getTemperatureCount())
                .setHumidityEnable(hardwareConfig.isHumidityEnable())
                .setHumidityInterval(hardwareConfig.getHumidityInterval())
                .setHumidityCount(hardwareConfig.getHumidityCount())
                .setAccelerateEnable(hardwareConfig.isAccelerateEnable());
        // Fallback used if building the estimator or estimating throws; the exception is dropped
        // and this value is returned instead.
        long runningTime = Integer.MAX_VALUE;
        try {
            EstimateRuntime estimateRuntime = builder.build();
            runningTime = estimateRuntime.estimateRunningTime();
        } catch (Exception ex) {
        }
        return runningTime;
    }

    /**
     * Starts a read. Results reach the notifier through chipCallback as replies arrive. Fresh
     * Config and HardwareConfig objects keep values from an earlier read out of this one.
     */
    public void read(Activity activity, ConfigNotifier notifier) {
        this.activity = activity;
        configNotifier = notifier;
        config = new Config();
        hardwareConfig = new HardwareConfig();
        sendGetSensorVersion();
    }

    /**
     * First link of the chain; its reply leads handleResponse to call sendGetUidCommand.
     */
    private void sendGetSensorVersion() {
        GetVersionCommand getVersionCommand = new GetVersionCommand();
        NdefSDK.get().sendCommand(getVersionCommand, chipCallback);
    }

    private void sendGetUidCommand() {
        GetUidCommand getUidCommand = new GetUidCommand();
        NdefSDK.get().sendCommand(getUidCommand, chipCallback);
    }

    private void sendGetVidCommand() {
        GetVidCommand getVidCommand = new GetVidCommand();
        NdefSDK.get().sendCommand(getVidCommand, chipCallback);
    }

    private void sendGetConfig() {
        GetConfigCommand getConfigCommand = new GetConfigCommand();
        NdefSDK.get().sendCommand(getConfigCommand, chipCallback);
    }
}
