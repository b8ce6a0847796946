/*
 * Reads a sensor tag from start to finish and hands the result to a ReadSensorDataNotifier, either
 * as one SensorJsonData or as an error message. The read is a chain of asynchronous steps in a
 * fixed order: location permission, a location fix, writing that fix to the chip, then the UID,
 * VID, version and config queries, then the temperature, humidity and accelerometer batch reads.
 * Each step starts only from the callback of the step before it. Any failure sends one error
 * notification and no later step runs. Results collect in the shared SensorData and
 * HardwareConfig, which each read call creates fresh, and notifySuccess turns them into the JSON
 * beans at the end.
 */
package com.alvalin.sensor.biz.temperature;

import android.Manifest;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.alvalin.common.utils.GsonUtils;
import com.alvalin.common.utils.LogUtils;
import com.alvalin.common.utils.VidUtils;
import com.alvalin.location.LocateUtil;
import com.alvalin.location.OnLocateCallback;
import com.alvalin.location.WorkLocation;
import com.alvalin.sensor.biz.ChipCallback;
import com.alvalin.sensor.biz.NdefSDK;
import com.alvalin.sensor.biz.SensorUtils;
import com.alvalin.sensor.biz.setting.EstimateRuntime;
import com.alvalin.sensor.biz.share.HardwareConfig;
import com.alvalin.sensor.connect.NHSMessage;
import com.alvalin.sensor.connect.Response;
import com.alvalin.sensor.connect.Util;
import com.alvalin.sensor.connect.batch.ReadBatchTempCommand;
import com.alvalin.sensor.connect.batch.ReadBatchTempNotify;
import com.alvalin.sensor.connect.command.GetConfigCommand;
import com.alvalin.sensor.connect.command.GetUidCommand;
import com.alvalin.sensor.connect.command.GetVersionCommand;
import com.alvalin.sensor.connect.command.GetVidCommand;
import com.alvalin.sensor.connect.command.WriteLocationCommand;
import com.alvalin.sensor.connect.response.GetConfigResponse;
import com.alvalin.sensor.connect.response.GetUidResponse;
import com.alvalin.sensor.connect.response.GetVersionResponse;
import com.alvalin.sensor.connect.response.GetVidResponse;
import com.alvalin.sensor.connect.response.WriteLocationResponse;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReadSensorData {
    /**
     * Used for the permission request, the location fix and resolving error string ids;
     * getLocation checks it for null before anything is sent to the chip.
     */
    private FragmentActivity activity;
    /**
     * Collects every value read in one pass. The steps of the chain fill it, and notifySuccess
     * reads it.
     */
    private SensorData sensorData;
    private String account;
    /**
     * Both notify paths check this for null, so with a null notifier a read still runs but reports
     * nothing.
     */
    private ReadSensorDataNotifier temperatureNotify;
    /**
     * Filled only in the GETCONFIG step and used only as input to estimateRunningTime.
     */
    private HardwareConfig hardwareConfig;
    /**
     * One callback serves every chip command and routes by the runtime type of the response;
     * Response objects go to handleResponse, which picks the next command by message id.
     */
    private ChipCallback chipCallback = new ChipCallback() {
        @Override
        public void onCallback(Object response) {
            if (response == null) {
                notifyError("response null");
            } else if (response instanceof Integer) {
                // An Integer response is treated as a string resource id. A code of zero or less,
                // or one that fails to resolve, leaves the text empty, so the notifier is still
                // called, but with an empty message.
                int code = (Integer) response;
                String error = "";
                if (activity != null && code > 0) {
                    try {
                        error = activity.getString(code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                notifyError(error);
            } else if (response instanceof Response) {
                handleResponse((Response) response);
            } else {
                notifyError("response exception");
            }
        }
    };

    /**
     * Reports failure with null data; every caller stops the chain after calling it.
     */
    private void notifyError(String s) {
        if (temperatureNotify != null) {
            temperatureNotify.onReadSensorData(null, s);
        }
    }

    /**
     * Runs only as the last step, after the accelerometer read or its skip, so every SensorData
     * field the chain sets is already in place.
     */
    private void notifySuccess() {
        LogUtils.d("----------" + GsonUtils.toJson(sensorData));
        if (temperatureNotify != null) {

            SensorJsonData sensorJsonData = new SensorJsonData();

            List<Float> tempData = sensorData.getTempData();
            int tempGroupSize = sensorData.getTempGroupSize();
            String tempSignature = sensorData.getTempSignature();
            int configTime = sensorData.getConfigTime();
            int tempStartDelay = sensorData.getTempStartDelay();
            // Start of the series in seconds: the config time plus the start delay in minutes.
            // With configTime 1000 and a 5-minute delay this is 1300.
            int baseTime = configTime + tempStartDelay * 60;
            int tempInterval = sensorData.getTempInterval();
            double timeFactor = sensorData.getTimeFactor();
            int temperatureSize = sensorData.getTemperatureSize();

            List<String> tempRawData = new ArrayList<>();
            List<SensorJsonData.TemperatureBean.DataBean> tempDataBeans = new ArrayList<>();
            // Loops up to temperatureSize, not the list's size, so the list must hold at least
            // that many values.
            for (int i = 0; i < temperatureSize; i++) {
                String temp = Float.toString(tempData.get(i));
                tempRawData.add(temp);

                SensorJsonData.TemperatureBean.DataBean dataBean = new SensorJsonData.TemperatureBean.DataBean();
                dataBean.setValue(temp);
                // Sample i falls interval·60·i seconds after the start, scaled by the chip's time
                // correction factor, and is then turned into milliseconds. With start 1300,
                // interval 10, factor 1.0 and i = 2 this gives (1300 + 1200) · 1000 = 2,500,000.
                // The long cast drops any fractional second before the scaling to milliseconds.
                dataBean.setTimestamp((baseTime + (long) (tempInterval * 60 * i * timeFactor)) * 1000);
                tempDataBeans.add(dataBean);
            }

            SensorJsonData.TemperatureBean temperatureBean = new SensorJsonData.TemperatureBean();
            temperatureBean.setRaw(tempRawData);
            temperatureBean.setData(tempDataBeans);
            temperatureBean.setGroupSize(tempGroupSize);
            temperatureBean.setSignature_temp(tempSignature);

            List<Integer> humidityData = sensorData.getHumidityData();
            int humidityGroupSize = sensorData.getHumidityGroupSize();
            int humidityInterval = sensorData.getHumidityInterval();
            String humiditySignature = sensorData.getHumiditySignature();
            int humidityStartDelay = sensorData.getHumidityStartDelay();
            int humiditySize = sensorData.getHumiditySize();

            List<String> humidityRawData = new ArrayList<>();
            List<SensorJsonData.HumidityBean.DataBean> humidityDataBeans = new ArrayList<>();

            // Humidity uses the same timing scheme with its own start delay; both series share the
            // config time.
            baseTime = configTime + humidityStartDelay * 60;
            for (int i = 0; i < humiditySize; i++) {
                String humidity = Integer.toString(humidityData.get(i));
                humidityRawData.add(humidity);

                SensorJsonData.HumidityBean.DataBean dataBean = new SensorJsonData.HumidityBean.DataBean();
                dataBean.setValue(humidity);
                dataBean.setTimestamp((baseTime + (long) (humidityInterval * 60 * i * timeFactor)) * 1000);
                humidityDataBeans.add(dataBean);
            }

            SensorJsonData.HumidityBean humidityBean = new SensorJsonData.HumidityBean();
            humidityBean.setRaw(humidityRawData);
            humidityBean.setData(humidityDataBeans);
            humidityBean.setGroupSize(humidityGroupSize);
            humidityBean.setSignature_humidity(humiditySignature);

            List<Accelerate> accelerates = sensorData.getAccelerates();
            int accelerateSize = sensorData.getAccelerateSize();
            String accelerateSignature = sensorData.getAccelerateSignature();
            int accGroupSize = sensorData.getAccGroupSize();
            // Raw accelerometer bytes are kept alongside the converted samples, and either list
            // may be unset when the accelerometer step was skipped.
            List<Integer> accRawData = sensorData.getAccRawData();

            List<String> accelerateRawData = new ArrayList<>();
            List<SensorJsonData.AcceleratorBean.DataBean> accelerateDataBeans = new ArrayList<>();
            // The raw list is every byte of the stream, which its signature covers; the data list
            // holds the samples read from those bytes.
            if (accRawData != null) {
                for (Integer accelerateData : accRawData) {
                    accelerateRawData.add(Integer.toString(accelerateData));
                }
            }
            // Accelerometer timestamps come ready-made from AccelerateUtils; they are not derived
            // from an interval as the other two series are.
            for (int i = 0; i < accelerateSize; i++) {
                Accelerate accelerate = accelerates.get(i);
                SensorJsonData.AcceleratorBean.DataBean dataBean = new SensorJsonData.AcceleratorBean.DataBean();
                dataBean.setTimestamp(accelerate.getTime());
                dataBean.setX(accelerate.getX());
                dataBean.setY(accelerate.getY());
                dataBean.setZ(accelerate.getZ());
                accelerateDataBeans.add(dataBean);
            }

            SensorJsonData.AcceleratorBean acceleratorBean = new SensorJsonData.AcceleratorBean();
            acceleratorBean.setRaw(accelerateRawData);
            acceleratorBean.setData(accelerateDataBeans);
            acceleratorBean.setGroupSize(accGroupSize);
            acceleratorBean.setSignature_acc(accelerateSignature);

            String config = sensorData.getConfig();
            int configTimeSecond = sensorData.getConfigTime();

            SensorJsonData.DeviceConfigBean deviceConfigBean = new SensorJsonData.DeviceConfigBean();
            deviceConfigBean.setRaw(config);
            // The chip keeps the config time in seconds; the long literal makes the conversion to
            // milliseconds run in long arithmetic.
            deviceConfigBean.setConfigTime((configTimeSecond * 1000L));

            SensorJsonData.DeviceConfigBean.TemperatureBean temperature = new SensorJsonData.DeviceConfigBean.TemperatureBean();
            temperature.setDelay(sensorData.getTempStartDelay());
            temperature.setEnabled(sensorData.isTempEnable());
            temperature.setInterval(sensorData.getTempInterval());
            temperature.setMax(sensorData.getRealValidMaximum());
            temperature.setMin(sensorData.getRealValidMinimum());
            // Running times are given as text, not seconds, via formatRunningTime.
            temperature.setRunningTime(formatRunningTime(sensorData.getTempRunningTime()));
            deviceConfigBean.setTemperature(temperature);

            SensorJsonData.DeviceConfigBean.HumidityBean humidity = new SensorJsonData.DeviceConfigBean.HumidityBean();
            humidity.setDelay(sensorData.getHumidityStartDelay());
            humidity.setEnabled(sensorData.isHumidityEnable());
            humidity.setInterval(sensorData.getHumidityInterval());
            humidity.setRunningTime(formatRunningTime(sensorData.getHumidityRunningTime()));
            deviceConfigBean.setHumidity(humidity);

            SensorJsonData.DeviceConfigBean.AcceleratorBean accelerator = new SensorJsonData.DeviceConfigBean.AcceleratorBean();
            accelerator.setEnabled(sensorData.isAccelerateEnable());
            deviceConfigBean.setAccelerator(accelerator);

            SensorJsonData.DeviceConfigBean.DeviceBean device = new SensorJsonData.DeviceConfigBean.DeviceBean();
            device.setTemperatureSupported(sensorData.isSupportTemperature());
            device.setHumiditySupported(sensorData.isSupportHumidity());
            device.setAcceleratorSupported(sensorData.isSupportAcceleration());
            device.setBattery(sensorData.getBattery());
            device.setFirmwareVersion(sensorData.getFirmwareVersion());
            device.setHardwareVersion(sensorData.getHardwareVersion());
            // The estimate is narrowed to int before formatting. When estimation failed it is
            // Integer.MAX_VALUE, which prints as 596523 hours, 14 mins.
            device.setRemainingRunTime(formatRunningTime((int) sensorData.getRemainingRunTime()));
            device.setSaltNo(sensorData.getSaltNo());
            device.setUid(sensorData.getUid());
            device.setVid(VidUtils.formatVid(sensorData.getVid()));
            device.setStatus(sensorData.getStatus());
            deviceConfigBean.setDevice(device);

            SensorJsonData.DeviceConfigBean.GpsBean gps = new SensorJsonData.DeviceConfigBean.GpsBean();
            gps.setAccuracy(sensorData.getConfigLocationAccuracy());
            // Stored coordinates are in millionths of a degree, so 31230400 becomes 31.2304.
            gps.setLatitude(((double) sensorData.getConfigLatitude() / 1000_000));
            gps.setLongitude(((double) sensorData.getConfigLongitude() / 1000_000));
            deviceConfigBean.setGps(gps);

            SensorJsonData.DeviceConfigBean.OperatorBean operator = new SensorJsonData.DeviceConfigBean.OperatorBean();
            // Without an account the operator bean stays empty; it does not carry an empty id.
            if (!TextUtils.isEmpty(account)) {
                operator.setUserId(account);
            }
            deviceConfigBean.setOperator(operator);

            // The combined signature is the temperature, humidity and accelerometer signatures
            // concatenated in that order. A signature is unset when its read was skipped, and the
            // empty string keeps it out of the concatenation.
            StringBuilder signature = new StringBuilder();
            signature.append(tempSignature == null ? "" : tempSignature);
            if (humiditySignature == null)
                humiditySignature = "";
            signature.append(humiditySignature);
            if (accelerateSignature == null)
                accelerateSignature = "";
            signature.append(accelerateSignature);
            // SensorUtils.getSignature works on the concatenated hex string, so changing the order
            // above changes the result.
            String signatureStr = SensorUtils.getSignature(signature.toString());

            sensorJsonData.setTemperature(temperatureBean);
            sensorJsonData.setHumidity(humidityBean);
            sensorJsonData.setAccelerator(acceleratorBean);
            sensorJsonData.setSignature_all(signatureStr);
            sensorJsonData.setDeviceConfig(deviceConfigBean);

            LogUtils.d("`````````````" + GsonUtils.toJson(sensorJsonData));
            // Success is reported with a null error, so the notifier gets exactly one of data or
            // message.
            temperatureNotify.onReadSensorData(sensorJsonData, null);
        }
    }

    /**
     * Splits seconds into whole hours and whole leftover minutes and drops the remaining seconds:
     * 3725 gives "1 hours, 2 mins". The Locale.ENGLISH setting keeps the digits the same on every
     * device.
     */
    private String formatRunningTime(int seconds) {
        int h = seconds / (60 * 60);
        int m = (seconds % (60 * 60)) / 60;
        return String.format(Locale.ENGLISH, "%d hours, %d mins", h, m);
    }

    private void handleResponse(Response response) {
        NHSMessage.Id messageId = response.getId();
        // Each case stores its results and then sends the next command, whose response returns
        // through chipCallback. Message ids not listed here match no case and send no further
        // command.
        switch (messageId) {
            case WRITELOCATION:
                WriteLocationResponse resultResponse = (WriteLocationResponse) response;
                int result = resultResponse.getResult();
                // A non-zero result stops the read, because checkConfigParams later expects the
                // chip to hold this location.
                if (result == 0) {
                    sendGetUidCommand();

                } else {
                    notifyError("Failure to inform chip location information");
                }
                break;
            case GETUID:
                GetUidResponse uidResponse = (GetUidResponse) response;
                String nfcUid = uidResponse.getNfcUid();
                sensorData.setUid(nfcUid);
                // The UID is stored before the VID query so the device bean can report both.
                sendGetVidCommand();

                break;
            case GETVID:
                GetVidResponse vidResponse = (GetVidResponse) response;
                String vid = vidResponse.getVid();
                String saltVersion = vidResponse.getSaltVersion();
                sensorData.setVid(vid);
                sensorData.setSaltNo(saltVersion);

                // The battery field of the VID response is turned into a percentage before it is
                // stored for the device bean.
                int battery = EstimateRuntime.getBatteryPercent(vidResponse.getBattery());
                sensorData.setBattery(battery);

                sendGetSensorVersion();

                break;
            case GETVERSION:
                GetVersionResponse versionResponse = (GetVersionResponse) response;
                // Support flags are copied as reported and appear only in the device bean; the
                // reads below are chosen by the config's counts, not by these flags.
                sensorData.setSupportTemperature(versionResponse.isSupportTemp());
                sensorData.setSupportHumidity(versionResponse.isSupportHumidity());
                sensorData.setSupportAcceleration(versionResponse.isSupportAccelerate());
                String firmwareVersion = versionResponse.getFirmwareVersion();
                String hardwareVersion = versionResponse.getHardwareVersion();
                sensorData.setFirmwareVersion(firmwareVersion);
                sensorData.setHardwareVersion(hardwareVersion);

                sendGetConfig();

                break;
            case GETCONFIG:
                GetConfigResponse configResponse = (GetConfigResponse) response;

                // The correction factor scales the spacing between samples when notifySuccess
                // builds the timestamps.
                double timeFactor = configResponse.getCorrectionFactor();
                sensorData.setTimeFactor(timeFactor);

                // Only the config-based inputs to the runtime estimate are set here; the
                // estimate's other inputs keep whatever values HardwareConfig was constructed
                // with.
                hardwareConfig.setTempEnable(configResponse.isTempEnable());
                hardwareConfig.setTempInterval(configResponse.getInterval());
                hardwareConfig.setValidMaximum(configResponse.getValidMaximum());
                hardwareConfig.setValidMinimum(configResponse.getValidMinimum());
                hardwareConfig.setTemperatureCount(configResponse.getTemperatureCount());
                hardwareConfig.setHumidityEnable(configResponse.isHumidityEnable());
                hardwareConfig.setHumidityInterval(configResponse.getHumidityInterval());
                hardwareConfig.setHumidityCount(configResponse.getHumidityCount());
                hardwareConfig.setAccelerateEnable(configResponse.isAccelerateEnable());
                long remainingRunTime = estimateRunningTime();
                sensorData.setRemainingRunTime(remainingRunTime);

                // The whole config response is passed on, because the three batch reads take their
                // counts and group sizes from it.
                sendReadTemperature(configResponse);
                break;
        }
    }

    /**
     * Entry point. It resets all shared state and starts the chain; the outcome arrives later
     * through the notifier.
     */
    public void read(FragmentActivity activity, String account, ReadSensorDataNotifier temperatureNotify) {
        this.activity = activity;
        this.temperatureNotify = temperatureNotify;
        this.account = account;
        sensorData = new SensorData();
        hardwareConfig = new HardwareConfig();
        getLocation();
    }

    private void getLocation() {
        if (activity != null) {
            requestLocationPermission();
        } else {
            notifyError("activity is null");
        }
    }

    private void requestLocationPermission() {
        // The request emits a single granted flag; a denial ends the read with an error.
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            location();
                        } else {
                            notifyError("No Location Permission");
                        }
                    }
                });
    }

    private void location() {
        LocateUtil.start(activity, new OnLocateCallback() {
            @Override
            public void onLocateResult(WorkLocation location) {
                if (location != null) {
                    // Coordinates are scaled to millionths of a degree and truncated to int, so
                    // 31.2304 becomes 31230400. The fix time goes from milliseconds to seconds.
                    // These exact values are written to the chip and compared later in
                    // checkConfigParams.
                    int longitude = (int) (location.getLongitude() * 1000_000);
                    int latitude = (int) (location.getLatitude() * 1000_000);
                    int accuracy = location.getAccuracy();
                    int time = (int) (location.getTime() / 1000);
                    sensorData.setCurLongitude(longitude);
                    sensorData.setCurLatitude(latitude);
                    sensorData.setCurLocationAccuracy(accuracy);
                    sensorData.setCurTime(time);
                    sendCurLocationCommand();
                } else {
                    notifyError("Geographical positioning failure");
                }
            }
        });
    }

    /**
     * Tell chip location information
     */
    private void sendCurLocationCommand() {
        // The values are read back from sensorData, not from the fix, so they match exactly what
        // checkConfigParams compares against.
        int longitude = sensorData.getCurLongitude();
        int latitude = sensorData.getCurLatitude();
        int locationAccuracy = sensorData.getCurLocationAccuracy();
        int time = sensorData.getCurTime();
        WriteLocationCommand command = new WriteLocationCommand(longitude,
                latitude, locationAccuracy, time);
        NdefSDK.get().sendCommand(command, chipCallback);
    }

    /**
     * Delegate chip to get UID
     */
    private void sendGetUidCommand() {
        GetUidCommand command = new GetUidCommand();
        NdefSDK.get().sendCommand(command, chipCallback);
    }

    /**
     * Chip entrusted to obtain VID and other information
     */
    private void sendGetVidCommand() {
        GetVidCommand command = new GetVidCommand();
        NdefSDK.get().sendCommand(command, chipCallback);
    }

    /**
     * Entrust the chip to obtain the sensor version
     */
    private void sendGetSensorVersion() {
        GetVersionCommand command = new GetVersionCommand();
        NdefSDK.get().sendCommand(command, chipCallback);
    }

    /**
     * Chip entrusted to obtain information about the configuration
     */
    private void sendGetConfig() {
        GetConfigCommand command = new GetConfigCommand();
        NdefSDK.get().sendCommand(command, chipCallback);
    }

    private void sendReadTemperature(GetConfigResponse configResponse) {
        // The config must report the same current location that was written at the start of this
        // read; any mismatch fails the read before any data is fetched or copied.
        if (!checkConfigParams(configResponse)) {
            notifyError("get config params error");
            return;
        }
        sensorData.setStatus(configResponse.getStatus());

        // The config fields used for the output are copied only after the check passes, so a
        // failed check leaves them unset.
        sensorData.setConfigTime(configResponse.getConfigTime());
        sensorData.setAccount(configResponse.getAccount());

        sensorData.setTempEnable(configResponse.isTempEnable());
        sensorData.setTempInterval(configResponse.getInterval());
        sensorData.setTempStartDelay(configResponse.getStartDelay());
        sensorData.setTempRunningTime(configResponse.getRunningTime());
        sensorData.setTempValidMinimum(configResponse.getValidMinimum());
        sensorData.setTempValidMaximum(configResponse.getValidMaximum());
        sensorData.setConfigLongitude(configResponse.getLongitude());
        sensorData.setConfigLatitude(configResponse.getLatitude());
        sensorData.setConfigLocationAccuracy(configResponse.getHorizontalAccuracyMeters());
        // The accuracy value is also the per-value bit width passed to the temperature decoder
        // below.
        sensorData.setAccuracy(configResponse.getAccuracy());
        sensorData.setRestPowerInfo(configResponse.getRestPowerInfo());
        sensorData.setTempGroupSize(configResponse.getTempGroupSize());

        sensorData.setHumidityEnable(configResponse.isHumidityEnable());
        sensorData.setHumidityInterval(configResponse.getHumidityInterval());
        sensorData.setHumidityStartDelay(configResponse.getHumidityStartDelay());
        sensorData.setHumidityRunningTime(configResponse.getHumidityRunningTime());
        sensorData.setHumidityGroupSize(configResponse.getHumidityGroupSize());

        sensorData.setAccelerateEnable(configResponse.isAccelerateEnable());
        sensorData.setAccGroupSize(configResponse.getAccGroupSize());
        sensorData.setFullScale(configResponse.getFullScale());
        sensorData.setODR(configResponse.getODR());
        sensorData.setEventMode(configResponse.getEventMode());
        sensorData.setEventTHS(configResponse.getEventTHS());
        sensorData.setPerEventCount(configResponse.getPerEventCount());
        sensorData.setPerEventTime(configResponse.getPerEventTime());

        //temperature
        int sensorCount = configResponse.getTemperatureCount();
        // Total number of temperature bits to read. The temperature read runs only when this is
        // over 32 and at least one sensor is present; otherwise the chain goes straight to
        // humidity and the temperature data and signature stay unset.
        int temperatureBitCount = configResponse.getCount();
        int temperatureMax = configResponse.getValidMaximum();
        int temperatureMin = configResponse.getValidMinimum();
        // Midpoint of the valid range, passed to the decoder as its bias. It uses integer
        // division, so a max of 60 and a min of -21 give 19.
        int lowBias = (temperatureMax + temperatureMin) / 2;
        int bitCount = configResponse.getAccuracy();
        if (temperatureBitCount > 32 && sensorCount > 0) {
            ReadBatchTempCommand command = new ReadBatchTempCommand();
            command.setGroupSize(configResponse.getTempGroupSize());
            command.setSensorCount(sensorCount);
            // A null data list or a null hash in the notify is treated as failure and ends the
            // read.
            command.start(temperatureBitCount, bitCount, lowBias, new ReadBatchTempNotify() {
                @Override
                public void onTemperature(Object response, List<Integer> data, byte[] signHash) {
                    if (data != null && signHash != null) {
                        List<Float> temperature = new ArrayList<>();
                        for (Integer temp : data) {
                            // Decoded values are in tenths of a degree, so 253 becomes 25.3.
                            temperature.add(temp / 10F);
                        }
                        // The hash is stored as hex without a prefix so notifySuccess can join the
                        // three signatures directly.
                        String signature = Util.bytesToHexStringWithoutPrefix(signHash);

                        sensorData.setTempData(temperature);
                        sensorData.setTempSignature(signature);

                        sendReadHumidityData(configResponse);
                    } else {
                        notifyError("read temperature fail");
                    }
                }
            });
        } else {
            sendReadHumidityData(configResponse);
        }
    }

    private void sendReadHumidityData(GetConfigResponse configResponse) {
        int sensorCount = configResponse.getHumidityCount();
        int humidityBitCount = configResponse.getHumidityBitCount();
        // With no humidity sensors the chain skips straight to the accelerometer step, and the
        // humidity data and signature stay unset.
        if (sensorCount <= 0) {
            sendReadAccelerateData(configResponse);
            return;
        }

        ReadBatchTempCommand command = new ReadBatchTempCommand();
        command.setGroupSize(configResponse.getHumidityGroupSize());
        command.setSensorCount(sensorCount);
        // Unlike the temperature read, the humidity decode takes only the bit count, with no
        // accuracy or bias.
        command.startHumidity(humidityBitCount, new ReadBatchTempNotify() {
            @Override
            public void onTemperature(Object response, List<Integer> data, byte[] signHash) {
                if (data != null && signHash != null) {
                    String signature = Util.bytesToHexStringWithoutPrefix(signHash);
                    sensorData.setHumidityData(data);
                    sensorData.setHumiditySignature(signature);

                    sendReadAccelerateData(configResponse);
                } else {
                    notifyError("read humidity fail");
                }
            }
        });
    }

    private void sendReadAccelerateData(GetConfigResponse configResponse) {
        int sensorCount = configResponse.getAccCount();
        int bitCount = configResponse.getAccBitCount();
        // With no accelerometer data the chain ends successfully here.
        if (sensorCount <= 0) {
            notifySuccess();
            return;
        }

        ReadBatchTempCommand command = new ReadBatchTempCommand();
        command.setGroupSize(configResponse.getAccGroupSize());
        command.setSensorCount(sensorCount);
        command.startAccelerate(bitCount, new ReadBatchTempNotify() {
            @Override
            public void onTemperature(Object response, List<Integer> data, byte[] signHash) {
                if (data != null && signHash != null) {
                    String signature = Util.bytesToHexStringWithoutPrefix(signHash);
                    sensorData.setAccelerateSignature(signature);

                    // The conversion uses the ODR and per-event count that sendReadTemperature
                    // stored from the config earlier in this same read.
                    List<Accelerate> accelerates = AccelerateUtils.transformFriendly(sensorData.getODR(),
                            sensorData.getPerEventCount(), data);
                    sensorData.setAccRawData(data);
                    sensorData.setAccelerates(accelerates);

                    notifySuccess();
                } else {
                    notifyError("read accelerate fail");
                }
            }
        });
    }

    /**
     * Compares the current-location fields the chip reports in its config with the four values
     * sent in sendCurLocationCommand; all four must match exactly.
     */
    private boolean checkConfigParams(GetConfigResponse configResponse) {
        int curLongitude = configResponse.getCurLongitude();
        int curLatitude = configResponse.getCurLatitude();
        int curHorizontalAccuracyMeters = configResponse.getCurHorizontalAccuracyMeters();
        int curLocationTime = configResponse.getCurLocationTime();

        return sensorData.getCurLongitude() == curLongitude &&
                sensorData.getCurLatitude() == curLatitude &&
                sensorData.getCurLocationAccuracy() == curHorizontalAccuracyMeters &&
                sensorData.getCurTime() == curLocationTime;
    }

    /**
     * Builds the estimate from hardwareConfig. Any exception from building or estimating returns
     * Integer.MAX_VALUE instead of failing the read.
     */
    private long estimateRunningTime() {
        EstimateRuntime.Builder builder = new EstimateRuntime.Builder()
                .setBattery(hardwareConfig.getBattery())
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
        try {
            EstimateRuntime runtime = builder.build();
            return runtime.estimateRunningTime();
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }
}
