/*
 * Sends the sensor SDK's three POST requests: the signature of a configuration block, and the
 * verification of a single reading or of a batch. Every method builds its headers with getHeader,
 * joins GlobalConfig's SDK host with a fixed path and passes the body plus a Gson Type to
 * Network.upload; no state is kept between calls, and results come only through the callback.
 */
package com.alvalin.sensor.network;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.alvalin.common.GlobalConfig;
import com.alvalin.common.network.bean.HttpResult;
import com.alvalin.common.network.engine.NetCallBack;
import com.alvalin.common.network.engine.Network;
import com.alvalin.sensor.biz.verify.BatchVerifyBean;
import com.alvalin.sensor.biz.verify.VerifyBean;
import com.alvalin.sensor.network.bean.SetConfigSignature;
import com.alvalin.sensor.network.bean.VerifyResult;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Static request helpers of the sensor SDK. Each call POSTs a JSON body through Network.upload and
 * has Gson parse the reply into HttpResult of the given type.
 */
public class SensorApi {

    private static HashMap<String, String> getHeader(String token) {
        HashMap<String, String> headMap = new HashMap<>();
        headMap.put("Content-Type", "application/json");
        headMap.put("platform", "android");
        headMap.put("mobileType", Build.MODEL);
        headMap.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        // TextUtils.isEmpty is true for both null and "", so an absent token leaves out
        // x-api-token instead of sending it empty.
        if (!TextUtils.isEmpty(token)) {
            headMap.put("x-api-token", token);
        }
        return headMap;
    }

    /**
     * Signature of a sensor configuration: data is the hex of the configuration block, ending in
     * the sensor's uid, vid and salt (versionNo).
     */
    public static void getSetConfigSignature(String token, String nfcUid, String vid, String versionNo, String appId,
                                             String data, NetCallBack callback) {
        HashMap<String, String> body = new HashMap<>();
        // Values go in as given, so a null argument is carried in the map as null.
        body.put("uid", nfcUid);
        body.put("vid", vid);
        body.put("versionNo", versionNo);
        body.put("appId", appId);
        body.put("data", data);
        // The anonymous TypeToken subclass keeps the generic argument that erasure would drop, so
        // Gson parses data as SetConfigSignature rather than as a map.
        Type type = new TypeToken<HttpResult<SetConfigSignature>>() {
        }.getType();
        String url = GlobalConfig.getSdkHost() + "/sensor/api/v1/config/signature";
        Network.upload(url, getHeader(token), new HashMap<>(), body, type, callback);
    }

    public static void checkTemperature(String token, VerifyBean bean, NetCallBack callback) {
        Type type = new TypeToken<HttpResult<VerifyResult>>() {
        }.getType();
        String url = GlobalConfig.getSdkHost() + "/sensor/api/v1/data/verify";
        Network.upload(url, getHeader(token), new HashMap<>(), bean, type, callback);
    }

    /**
     * Same reply type as checkTemperature; only the batch bean and the batch-verify path differ.
     */
    public static void checkSensorData(String token, BatchVerifyBean bean, NetCallBack callback) {
        Type type = new TypeToken<HttpResult<VerifyResult>>() {
        }.getType();
        String url = GlobalConfig.getSdkHost() + "/sensor/api/v1/data/batch-verify";
        Network.upload(url, getHeader(token), new HashMap<>(), bean, type, callback);
    }
}
