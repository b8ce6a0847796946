/*
 * Reads a sensor chip's share zone by chaining three commands, GETUID, then GETVID, then
 * GETCONFIG, each sent through NdefSDK with one shared callback. Each successful response stores
 * its values into the current ShareZone and HardwareConfig and then sends the next command, so the
 * steps always run in that order. After the last response, the collected hardware values feed a
 * remaining-run-time estimate, and the finished zone goes to the notifier. An error at any step
 * reports a null zone with a message, and no further command is sent.
 */
package com.alvalin.sensor.biz.share;

import android.app.Activity;

import com.alvalin.sensor.biz.ChipCallback;
import com.alvalin.sensor.biz.NdefSDK;
import com.alvalin.sensor.biz.setting.EstimateRuntime;
import com.alvalin.sensor.connect.NHSMessage;
import com.alvalin.sensor.connect.Response;
import com.alvalin.sensor.connect.command.GetConfigCommand;
import com.alvalin.sensor.connect.command.GetUidCommand;
import com.alvalin.sensor.connect.command.GetVidCommand;
import com.alvalin.sensor.connect.response.GetConfigResponse;
import com.alvalin.sensor.connect.response.GetUidResponse;
import com.alvalin.sensor.connect.response.GetVidResponse;

public class ReadShareZone {
    /**
     * Both holders are created anew on each call to read, and responses write into whichever
     * instances are current at that moment.
     */
    private ShareZone shareZone;
    private HardwareConfig hardwareConfig;
    private Activity activity;

    /**
     * Reports failure with a null zone. If read was given a null notifier, the error is dropped
     * silently.
     */
    private void notifyError(String error) {
        if (shareZoneNotifier != null) {
            shareZoneNotifier.onReadShareZone(null, error);
        }
    }

    private void notifySuccess() {
        if (shareZoneNotifier != null) {
            shareZoneNotifier.onReadShareZone(shareZone, null);
        }
    }

    /**
     * Shared by all three commands, this callback sorts each result by type. A null ends the read
     * with an error. An Integer is taken as an Android string resource id for the error message. A
     * Response moves the chain forward. Any other type ends the read as an error.
     */
    private ChipCallback chipCallback = new ChipCallback() {
        @Override
        public void onCallback(Object o) {
            String error;
            if (o == null) {
                notifyError("response null");
            } else if (o instanceof Integer) {
                // Stays empty if there is no activity, the id is not positive, or the resource
                // lookup throws, so the notifier then gets an empty message rather than null.
                error = "";
                if (activity != null) {
                    int errorId = (Integer) o;
                    if (errorId > 0) {
                        try {
                            error = activity.getString(errorId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                notifyError(error);
            } else if (o instanceof Response) {
                handleResponse((Response) o);
            } else {
                notifyError("response exception");
            }
        }
    };

    private void handleResponse(Response response) {
        // Each case fills its part and sends the next command, so the chain only moves forward on
        // a successful response of the expected type.
        switch (response.getId()) {

            case GETUID:
                GetUidResponse getUidResponse = (GetUidResponse) response;
                String uid = getUidResponse.getNfcUid();
                shareZone.setUid(uid);
                sendGetVidCommand();
                break;

            case GETVID:
                GetVidResponse getVidResponse = (GetVidResponse) response;
                String vid = getVidResponse.getVid();
                String saltVersion = getVidResponse.getSaltVersion();
                shareZone.setVid(vid);
                shareZone.setSaltNo(saltVersion);
                // ShareZone gets the converted percentage, while hardwareConfig keeps the raw
                // reading because the runtime estimate is built from it later.
                int batteryLevel = EstimateRuntime.getBatteryPercent(getVidResponse.getBattery());
                shareZone.setBattery(batteryLevel);

                hardwareConfig.setBattery(getVidResponse.getBattery());
                hardwareConfig.setDPD(getVidResponse.getDPD());
                hardwareConfig.setACTIVE(getVidResponse.getACTIVE());
                hardwareConfig.setTotalRam(getVidResponse.getTotalRam());
                hardwareConfig.setAccelerateRam(getVidResponse.getAccelerateRam());
                hardwareConfig.setRatio(getVidResponse.getRatio());

                sendGetConfig();
                break;

            // Final stage. Hardware and config values are now both present, so the runtime
            // estimate can be built and the finished zone reported.
            case GETCONFIG:
                GetConfigResponse getConfigResponse = (GetConfigResponse) response;
                hardwareConfig.setTempEnable(getConfigResponse.isTempEnable());
                hardwareConfig.setTempInterval(getConfigResponse.getInterval());
                hardwareConfig.setValidMaximum(getConfigResponse.getValidMaximum());
                hardwareConfig.setValidMinimum(getConfigResponse.getValidMinimum());
                hardwareConfig.setTemperatureCount(getConfigResponse.getTemperatureCount());

                hardwareConfig.setHumidityEnable(getConfigResponse.isHumidityEnable());
                hardwareConfig.setHumidityInterval(getConfigResponse.getHumidityInterval());
                hardwareConfig.setHumidityCount(getConfigResponse.getHumidityCount());

                hardwareConfig.setAccelerateEnable(getConfigResponse.isAccelerateEnable());


                long remainRunningTime = estimateRunningTime();
                shareZone.setRemainingRunTime(remainRunningTime);
                notifySuccess();
                break;

            // Response ids outside this chain are ignored, which leaves the read with neither a
            // success nor an error notification.
            default:
                break;

        }
    }

    /**
     * Copies every HardwareConfig value into an EstimateRuntime builder. If building or estimating
     * throws, the result stays Integer.MAX_VALUE widened to long, and the read still succeeds.
     */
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

        long remainRunningTime = Integer.MAX_VALUE;
        try {
            remainRunningTime = builder.build().estimateRunningTime();
        } catch (Exception e) {

        }
        return remainRunningTime;
    }

    private ShareZoneNotifier shareZoneNotifier;

    /**
     * Sets the activity, the notifier and fresh result holders that the callback relies on, then
     * starts the chain. The outcome is delivered through the notifier rather than returned.
     */
    public void read(Activity activity, ShareZoneNotifier shareZoneNotifier) {
        this.activity = activity;
        this.shareZoneNotifier = shareZoneNotifier;
        shareZone = new ShareZone();
        hardwareConfig = new HardwareConfig();
        sendGetUidCommand();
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
