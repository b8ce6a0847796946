/*
 * Sends sensor readings to a server for verification and reports a pass/fail flag through the
 * notifier. There are two paths: checkTemperature posts the single VerifyBean given to setBean,
 * and checkBatchSensorData splits the SensorJsonData into one model per non-empty series and posts
 * them together. Both need a token; when it is empty, or when the server answers with code 100001,
 * register obtains a new one and re-runs a check. The batch flag, shared with register, decides
 * which check is re-run. Callers set the bean or sensor data, the notifier and, for batches, the
 * app id before calling a check.
 */
package com.alvalin.sensor.biz.verify;

import android.text.TextUtils;

import com.alvalin.common.GlobalConfig;
import com.alvalin.common.network.bean.HttpResult;
import com.alvalin.common.network.engine.NetCallBack;
import com.alvalin.common.register.OnRegisterNotifier;
import com.alvalin.common.utils.LogUtils;
import com.alvalin.common.utils.StringUtils;
import com.alvalin.common.utils.VidUtils;
import com.alvalin.sensor.biz.NdefSDK;
import com.alvalin.sensor.biz.temperature.Accelerate;
import com.alvalin.sensor.biz.temperature.AccelerateUtils;
import com.alvalin.sensor.biz.temperature.SensorJsonData;
import com.alvalin.sensor.network.SensorApi;
import com.alvalin.sensor.network.bean.VerifyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证温湿度
 */
public class VerifyTemperature {

    /**
     * Empty or null means a check registers first; register overwrites it with the token it
     * receives.
     */
    private String token;
    private VerifyBean bean;
    /**
     * May stay null: every report path checks it before calling, so without a notifier results are
     * silently dropped.
     */
    private VerifyNotifier notify;
    private String appId;
    private SensorJsonData sensorJsonData;
    /**
     * Set to true by checkBatchSensorData and not cleared anywhere in this class; register reads
     * it to choose which check to repeat.
     */
    private boolean batch;

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The caller's bean is stored itself, not copied, so for acceleration data the caller's object
     * also ends up holding the converted Integer list from AccelerateUtils.transformEfficiency,
     * built with the bean's own config.
     */
    public void setBean(VerifyBean bean) {
        if (isAccelerate(bean)) {
            List data = bean.getData();
            List<Integer> list = AccelerateUtils.transformEfficiency(bean.getConfig(), data);
            this.bean = bean;
            this.bean.setData(list);
        } else {
            this.bean = bean;
        }
    }

    /**
     * Only the first element's type is checked; a null bean, null data or empty data gives false,
     * and such a bean is stored unchanged.
     */
    private boolean isAccelerate(VerifyBean bean) {
        return bean != null && bean.getData() != null && !bean.getData().isEmpty() && bean.getData().get(0) instanceof Accelerate;
    }

    public void setNotify(VerifyNotifier notify) {
        this.notify = notify;
    }

    /**
     * With no token this returns after starting registration, and a successful registration calls
     * the check again.
     */
    public void checkTemperature() {
        if (TextUtils.isEmpty(token)) {
            register();
            return;
        }
        // Results map to the notifier as follows: a non-HttpResult gives 1002 "server error"; an
        // OK reply with data gives code 1 and a flag that is true only when the result text equals
        // "PASS"; code 100001 triggers registration and a retry; anything else passes the server
        // code and message with a false flag.
        SensorApi.checkTemperature(token, this.bean, new NetCallBack() {
            @Override
            public void onSuccess(Object response) {
                if (!(response instanceof HttpResult)) {
                    if (notify != null)
                        notify.onResult(1002, false, "server error");
                    return;
                }
                HttpResult httpResult = (HttpResult) response;
                VerifyResult result = (VerifyResult) httpResult.getData();
                int code = httpResult.getCode();
                // A reply that is OK but carries null data falls into the error branch and reports
                // the server's own code.
                if (httpResult.isOk() && result != null) {
                    if (notify != null)
                        notify.onResult(1, "PASS".equals(result.getResult()), null);
                } else {
                    if (code == 100001) {
                        register();
                    } else {
                        if (notify != null) {
                            notify.onResult(code, false, httpResult.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                // The throwable is turned into a code by GlobalConfig.getHttpErrorCode; because
                // the whole branch sits under the notifier check, a 100001 error starts
                // registration only when a notifier is set.
                super.onError(error);
                if (notify != null) {
                    int code = GlobalConfig.getHttpErrorCode(error);
                    if (code == 100001) {
                        register();
                    } else {
                        notify.onResult(code, false, error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 批量验证温度、湿度和震动数据
     */
    public void checkBatchSensorData() {
        // The flag is set before the token check so that register's success path re-enters the
        // batch rather than the single check.
        batch = true;
        // Without a token this registers first; a successful registration sends the batch.
        if (TextUtils.isEmpty(token)) {
            register();
            return;
        }

        // Salt number, overall signature, config, uid and vid come from the device config and are
        // shared by every model in the request.
        BatchVerifyBean batchVerifyBean = new BatchVerifyBean();
        batchVerifyBean.setAppId(appId);
        batchVerifyBean.setSaltNo(sensorJsonData.getDeviceConfig().getDevice().getSaltNo());
        batchVerifyBean.setSignature(sensorJsonData.getSignature_all());
        String config = sensorJsonData.getDeviceConfig().getRaw();
        String uid = sensorJsonData.getDeviceConfig().getDevice().getUid();
        String vid = VidUtils.cleanVidPrefixV(sensorJsonData.getDeviceConfig().getDevice().getVid());

        // Requires setSensorJsonData to have been called, with the temperature, humidity and
        // accelerator sections and their raw lists all non-null, since each is dereferenced here
        // or in the size checks below.
        List<String> rawTemp = sensorJsonData.getTemperature().getRaw();
        Integer groupsizeTemp = sensorJsonData.getTemperature().getGroupSize();
        String signatureTemp = sensorJsonData.getTemperature().getSignature_temp();

        List<String> rawHumd = sensorJsonData.getHumidity().getRaw();
        Integer groupsizeHumd = sensorJsonData.getHumidity().getGroupSize();
        String signatureHumd = sensorJsonData.getHumidity().getSignature_humidity();

        List rawAcc = sensorJsonData.getAccelerator().getRaw();
        LogUtils.d("@@@@@@@@@@@@@" + rawAcc.toString());
        Integer groupsizeAcc = sensorJsonData.getAccelerator().getGroupSize();
        String signatureAcc = sensorJsonData.getAccelerator().getSignature_acc();

        // Holds one VerifyBean per non-empty series, in the order temperature, humidity,
        // acceleration; for example, an empty temperature list with humidity and acceleration
        // readings gives two models, humidity first.
        List<VerifyBean> listModel = new ArrayList<VerifyBean>();
        if (rawTemp.size() > 0) {  // temperature
            VerifyBean verifyBean = new VerifyBean();
            // Temperature readings are parsed to floats, while humidity and acceleration readings
            // below are parsed to integers.
            List<Float> data = new ArrayList<>();
            for (String temp : rawTemp) {
                data.add(StringUtils.string2Float(temp));   // string 2 float
            }
            verifyBean.setConfig(config);
            verifyBean.setData(data);
            verifyBean.setGroupSize(groupsizeTemp);
            verifyBean.setSignature(signatureTemp);
            verifyBean.setUid(uid);
            verifyBean.setVid(vid);
            listModel.add(verifyBean);
        }
        if (rawHumd.size() > 0) { // humidity
            VerifyBean verifyBean = new VerifyBean();
            List<Integer> data = new ArrayList<>();
            for (String hum : rawHumd) {
                data.add(StringUtils.string2Int(hum));   // string 2 int
            }
            verifyBean.setConfig(config);
            verifyBean.setData(data);
            verifyBean.setGroupSize(groupsizeHumd);
            verifyBean.setSignature(signatureHumd);
            verifyBean.setUid(uid);
            verifyBean.setVid(vid);
            listModel.add(verifyBean);
        }
        if (rawAcc.size() > 0) { //  acc
            VerifyBean verifyBean = new VerifyBean();
            List<Integer> data = new ArrayList<>();
            // The untyped raw list is iterated as strings and parsed like the humidity values,
            // unlike setBean, which converts Accelerate objects through AccelerateUtils.
            for (String acc : (List<String>) rawAcc) {
                data.add(StringUtils.string2Int(acc));   // string 2 int
            }
            verifyBean.setConfig(config);
            verifyBean.setData(data);
            verifyBean.setGroupSize(groupsizeAcc);
            verifyBean.setSignature(signatureAcc);
            verifyBean.setUid(uid);
            verifyBean.setVid(vid);
            listModel.add(verifyBean);
        }

        batchVerifyBean.setModelList(listModel);

        // Reply handling matches checkTemperature; code 100001 re-registers and, because batch is
        // set, rebuilds and resends the whole batch.
        SensorApi.checkSensorData(token, batchVerifyBean, new NetCallBack() {
            @Override
            public void onSuccess(Object response) {
                if (!(response instanceof HttpResult)) {
                    if (notify != null)
                        notify.onResult(1002, false, "server error");
                    return;
                }
                HttpResult httpResult = (HttpResult) response;
                VerifyResult result = (VerifyResult) httpResult.getData();
                int code = httpResult.getCode();
                if (httpResult.isOk() && result != null) {
                    if (notify != null)
                        notify.onResult(1, "PASS".equals(result.getResult()), null);
                } else {
                    if (code == 100001) {
                        register();
                    } else {
                        if (notify != null) {
                            notify.onResult(code, false, httpResult.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                if (notify != null) {
                    int code = GlobalConfig.getHttpErrorCode(error);
                    if (code == 100001) {
                        register();
                    } else {
                        notify.onResult(code, false, error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * On success (errCode 1), errMsg carries the new token, not a message, and the check that
     * needed it runs again. Any other errCode is passed to the notifier with a false flag.
     */
    private void register() {
        NdefSDK.get().register(new OnRegisterNotifier() {
            @Override
            public void onRegisterResult(int errCode, String errMsg) {
                if (errCode == 1) {
                    token = errMsg;
                    // The retry is chosen by the batch flag, not by which check started the
                    // registration.
                    if (batch) {
                        checkBatchSensorData();
                    } else {
                        checkTemperature();
                    }
                } else {
                    if (notify != null) {
                        notify.onResult(errCode, false, errMsg);
                    }
                }
            }
        });

    }

    /**
     * Must be called before checkBatchSensorData, which reads every section of this object.
     */
    public void setSensorJsonData(SensorJsonData sensorJsonData) {
        this.sensorJsonData = sensorJsonData;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Only the batch request sends this value; checkTemperature does not use it.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }
}
