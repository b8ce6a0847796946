/*
 * Queries the chip for its supported sensors and firmware and hardware versions by sending a
 * GetVersionCommand through NdefSDK, and reports a SensorVersion to a SensorVersionNotifier. read
 * stores the activity and notifier, creates a fresh result object and sends the command; the chip
 * callback sorts the reply. A matching response with result 0 fills the object and reports it with
 * status 0. Every error reports a null version with a non-zero status.
 */
package com.alvalin.sensor.biz.versioninfo;

import android.app.Activity;

import com.alvalin.common.utils.LogUtils;
import com.alvalin.sensor.biz.ChipCallback;
import com.alvalin.sensor.biz.NdefSDK;
import com.alvalin.sensor.connect.NHSMessage;
import com.alvalin.sensor.connect.Response;
import com.alvalin.sensor.connect.command.GetVersionCommand;
import com.alvalin.sensor.connect.response.GetVersionResponse;

public class ReadSensorVersion {

    private Activity activity;
    private SensorVersionNotifier versionNotifier;
    private SensorVersion sensorVersion;

    /**
     * Classifies the chip reply: null gives 2003; an Integer is treated as a string resource id
     * for the message and also gives 2003; a Response is examined further; any other type gives
     * 65547.
     */
    private ChipCallback chipCallback = new ChipCallback() {
        @Override
        public void onCallback(Object rsp) {
            if (rsp == null) {
                notifyError(2003, "response null");
            } else if (rsp instanceof Integer) {
                int resId = (Integer) rsp;
                String msgRes = "";
                // The resource id is looked up only when an activity is held and the id is
                // positive; if getString throws, the message stays empty.
                if (activity != null && resId > 0) {
                    try {
                        msgRes = activity.getString(resId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                notifyError(2003, msgRes);
            } else if (rsp instanceof Response) {
                handleResponse((Response) rsp);
            } else {
                notifyError(65547, "response exception");
            }
        }
    };

    public ReadSensorVersion() {
    }

    public void read(Activity activity, SensorVersionNotifier notifier) {
        this.activity = activity;
        this.versionNotifier = notifier;
        // A new instance per read means a SensorVersion handed to an earlier notifier is not
        // refilled by a later read.
        this.sensorVersion = new SensorVersion();
        sendGetSensorVersion();
    }

    private void sendGetSensorVersion() {
        GetVersionCommand getSensorVersionCommand = new GetVersionCommand();
        NdefSDK.get().sendCommand(getSensorVersionCommand, chipCallback);
    }

    private void handleResponse(Response response) {
        // A response whose id is not GETVERSION is reported as 65536.
        if (response.getId() == NHSMessage.Id.GETVERSION) {
            GetVersionResponse getVersionResponse = (GetVersionResponse) response;
            int result = getVersionResponse.getResult();
            // A non-zero chip result becomes the reported error code, and the partly built version
            // is not delivered.
            if (result != 0) {
                notifyError(result, "Response exception");
                return;
            }
            // The three capability flags and both version strings are copied field by field from
            // the chip response before the success notification.
            sensorVersion.setSupportTemperature(getVersionResponse.isSupportTemp());
            sensorVersion.setSupportHumidity(getVersionResponse.isSupportHumidity());
            sensorVersion.setSupportAcceleration(getVersionResponse.isSupportAccelerate());
            sensorVersion.setFirmwareVersion(getVersionResponse.getFirmwareVersion());
            sensorVersion.setHardwareVersion(getVersionResponse.getHardwareVersion());
            LogUtils.d(sensorVersion.toString());
            notifySuccess();
        } else {
            notifyError(65536, "Response exception");
        }
    }

    /**
     * Errors always pass a null version, so receivers must check the status before using it.
     */
    private void notifyError(int result, String message) {
        if (versionNotifier != null) {
            versionNotifier.onReadSensorVersion(null, result, message);
        }
    }

    private void notifySuccess() {
        if (versionNotifier != null) {
            versionNotifier.onReadSensorVersion(sensorVersion, 0, null);
        }
    }

}
