/*
 * Builds the SDK's requests to the verification server and the update server, and hands each one
 * to Network.upload with a Gson type that says how to read the HttpResult reply. Every method
 * starts from getHeader and adds the x-api-token header only when a non-empty token is given. Each
 * also passes an empty methodParam map and the caller's callback. A few methods return early on a
 * null or empty body, and then the callback is never called, so callers waiting on it should check
 * their input first.
 */
package com.alvalin.prosdk.network;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.alvalin.common.GlobalConfig;
import com.alvalin.common.network.bean.HttpResult;
import com.alvalin.common.network.bean.update.CheckVersion;
import com.alvalin.common.network.bean.update.CheckVersionResult;
import com.alvalin.common.network.engine.NetCallBack;
import com.alvalin.common.network.engine.Network;
import com.alvalin.common.utils.StringUtils;
import com.alvalin.prosdk.network.bean.CheckCountRequest;
import com.alvalin.prosdk.network.bean.ChipResult;
import com.alvalin.prosdk.network.bean.ExternalVerifyRequest;
import com.alvalin.prosdk.network.bean.ExternalVerifyResponse;
import com.alvalin.prosdk.network.bean.SKUInfo;
import com.alvalin.prosdk.network.bean.SKUInfoRequest;
import com.alvalin.prosdk.network.bean.Type4Request;
import com.alvalin.prosdk.network.bean.Type4Response;
import com.alvalin.prosdk.network.bean.UHFBean;
import com.alvalin.prosdk.network.bean.VidInfoRequest;
import com.alvalin.prosdk.network.bean.VidInfoResponse;
import com.alvalin.prosdk.network.bean.rfid.RFIDBody;
import com.alvalin.prosdk.network.bean.rfid.RFIDPasswordResponse;
import com.alvalin.prosdk.network.bean.rfid.RFIDResponse;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

public class NFCApi {
    /**
     * Returns a new map on each call, so a token added by one request never carries over into
     * another; the model and SDK level describe the device.
     */
    private static HashMap<String, String> getHeader() {
        HashMap<String, String> headMap = new HashMap<>();
        headMap.put("Content-Type", "application/json");
        headMap.put("platform", "android");
        headMap.put("mobileType", Build.MODEL);
        headMap.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        return headMap;
    }


    public static void fetchpassword(ChipResult requestBean, String verifyToken, NetCallBack callback) {
        // A null body returns at once without calling back.
        if (requestBean == null) return;
        HashMap<String, String> headMap = getHeader();
        if (!TextUtils.isEmpty(verifyToken)) {
            // A null or empty token leaves the header out rather than sending an empty value.
            headMap.put("x-api-token", verifyToken);
        }
        HashMap<String, String> methodParam = new HashMap<>();
        // The anonymous subclass keeps the generic argument, so the reply's data is read as a
        // ChipResult rather than a plain map.
        Type type = new TypeToken<HttpResult<ChipResult>>() {
        }.getType();
        // Same body and reply type as getPassword, but sent to the app-agent path instead of the
        // algorithm v3 path.
        String url = GlobalConfig.getSdkHost() + "/app-agent/api/v1/vid/fetchpassword";
        Network.upload(url, headMap, methodParam, requestBean, type, callback);
    }

    public static void checkprivatekey(ChipResult requestBean, String verifyToken, NetCallBack callback) {
        if (requestBean == null) return;
        HashMap<String, String> headMap = getHeader();
        if (!TextUtils.isEmpty(verifyToken)) {
            headMap.put("x-api-token", verifyToken);
        }
        HashMap<String, String> methodParam = new HashMap<>();
        Type type = new TypeToken<HttpResult<ChipResult>>() {
        }.getType();
        // Same body and reply type as checkPrivateKey below, sent to the app-agent path.
        String url = GlobalConfig.getSdkHost() + "/app-agent/api/v1/vid/checkprivatekey";
        Network.upload(url, headMap, methodParam, requestBean, type, callback);
    }

    public static void getPassword(ChipResult requestBean, String verifyToken, NetCallBack callback) {
        // getPassword and checkPrivateKey both send a ChipResult and read a ChipResult back; only
        // the path differs.
        if (requestBean == null) return;
        HashMap<String, String> headMap = getHeader();
        if (!TextUtils.isEmpty(verifyToken)) {
            headMap.put("x-api-token", verifyToken);
        }
        HashMap<String, String> methodParam = new HashMap<>();
        Type type = new TypeToken<HttpResult<ChipResult>>() {
        }.getType();
        String url = GlobalConfig.getSdkHost() + "/algorithm/v3/verify/password";
        Network.upload(url, headMap, methodParam, requestBean, type, callback);
    }

    public static void checkPrivateKey(ChipResult requestBean, String verifyToken, NetCallBack callback) {
        if (requestBean == null) return;
        HashMap<String, String> headMap = getHeader();
        if (!TextUtils.isEmpty(verifyToken)) {
            headMap.put("x-api-token", verifyToken);
        }
        HashMap<String, String> methodParam = new HashMap<>();
        Type type = new TypeToken<HttpResult<ChipResult>>() {
        }.getType();
        String url = GlobalConfig.getSdkHost() + "/algorithm/v3/verify/check-private-key";
        Network.upload(url, headMap, methodParam, requestBean, type, callback);
    }

    /**
     * Needs no input beyond the optional token.
     */
    public static void getChallengeId(String verifyToken, NetCallBack callback) {
        HashMap<String, String> headMap = getHeader();
        if (!TextUtils.isEmpty(verifyToken)) {
            headMap.put("x-api-token", verifyToken);
        }

        HashMap<String, String> methodParam = new HashMap<>();
        // The reply's data is read as a String.
        Type type = new TypeToken<HttpResult<String>>() {
        }.getType();
        String url = GlobalConfig.getSdkHost() + "/algorithm/v3/verify/get-challenge-id";
        // No body is needed, so an empty string is passed in its place.
        Network.upload(url, headMap, methodParam, "", type, callback);
    }

    /**
     * challengeId must not be null. It is sent as its UTF-8 bytes hex-encoded by StringUtils, not as
     * the raw string. signature, uid and saltNo are passed through unchanged.
     */
    public static void checkType4(String signature, String challengeId, String uid, String saltNo, String verifyToken, NetCallBack callback) {
        HashMap<String, String> headMap = getHeader();

        Type4Request type4Request = new Type4Request();
        type4Request.setSignature(signature);
        // The timestamp field carries the challenge id rather than a clock value; e.g. "ab" is the
        // bytes 0x61 0x62 and becomes "6162".
        type4Request.setTimestamp(StringUtils.bytesToHexString(challengeId.getBytes(Charset.forName("UTF-8"))));
        type4Request.setUid(uid);
        type4Request.setSaltNo(saltNo);

        if (!TextUtils.isEmpty(verifyToken)) {
            headMap.put("x-api-token", verifyToken);
        }
        HashMap<String, String> methodParam = new HashMap<>();
        Type type = new TypeToken<HttpResult<Type4Response>>() {
        }.getType();
        String url = GlobalConfig.getSdkHost() + "/algorithm/v3/verify/asym-validate-with-challenge-id";

        Network.upload(url, headMap, methodParam, type4Request, type, callback);
    }

    public static void getRFIDPassword(ArrayList<UHFBean> chips, String projectAppId, String verifyToken, NetCallBack callback) {
        // A null or empty chip list returns with no request and no callback, whereas the two
        // batch-validate methods below send whatever list they are given.
        if (chips == null || chips.isEmpty()) return;
        RFIDBody rfidBody = new RFIDBody();
        rfidBody.setChips(chips);
        // The project app id goes alongside the chips in a single body, so all chips in one call
        // share it.
        rfidBody.setProjectAppId(projectAppId);
        HashMap<String, String> headMap = getHeader();
        if (!TextUtils.isEmpty(verifyToken)) {
            headMap.put("x-api-token", verifyToken);
        }
        HashMap<String, String> methodParam = new HashMap<>();
        Type type = new TypeToken<HttpResult<RFIDPasswordResponse>>() {
        }.getType();
        String url = GlobalConfig.getSdkHost() + "/algorithm/v3/verify/batch-password";
        Network.upload(url, headMap, methodParam, rfidBody, type, callback);
    }

    public static void verifyRFIDWithAA(ArrayList<UHFBean> chips, String projectAppId, String verifyToken, NetCallBack callback) {
        RFIDBody rfidBody = new RFIDBody();
        rfidBody.setChips(chips);
        rfidBody.setProjectAppId(projectAppId);
        HashMap<String, String> headMap = getHeader();
        if (!TextUtils.isEmpty(verifyToken)) {
            headMap.put("x-api-token", verifyToken);
        }
        HashMap<String, String> methodParam = new HashMap<>();
        Type type = new TypeToken<HttpResult<RFIDResponse>>() {
        }.getType();
        // AA and AC differ only in the endpoint, batch-validate1 here and batch-validate2 below;
        // both read the reply as RFIDResponse.
        String url = GlobalConfig.getSdkHost() + "/algorithm/v3/verify/batch-validate1";
        Network.upload(url, headMap, methodParam, rfidBody, type, callback);
    }

    public static void verifyRFIDWithAC(ArrayList<UHFBean> chips, String projectAppId, String verifyToken, NetCallBack callback) {
        RFIDBody rfidBody = new RFIDBody();
        rfidBody.setChips(chips);
        rfidBody.setProjectAppId(projectAppId);
        HashMap<String, String> headMap = getHeader();
        if (!TextUtils.isEmpty(verifyToken)) {
            headMap.put("x-api-token", verifyToken);
        }
        HashMap<String, String> methodParam = new HashMap<>();
        Type type = new TypeToken<HttpResult<RFIDResponse>>() {
        }.getType();
        String url = GlobalConfig.getSdkHost() + "/algorithm/v3/verify/batch-validate2";
        Network.upload(url, headMap, methodParam, rfidBody, type, callback);
    }

    /**
     * Asks the app-agent service for information about a vid, keyed by vid and domain.
     */
    public static void getVidInfo(String vid, String domain, String verifyToken, NetCallBack netCallBack) {
        VidInfoRequest request = new VidInfoRequest();
        request.setVid(vid);
        request.setDomain(domain);
        HashMap<String, String> headMap = getHeader();
        if (!TextUtils.isEmpty(verifyToken)) {
            headMap.put("x-api-token", verifyToken);
        }
        HashMap<String, String> methodParam = new HashMap<>();
        Type type = new TypeToken<HttpResult<VidInfoResponse>>() {
        }.getType();
        // The vid and domain go in the body, not in the URL.
        String url = GlobalConfig.getSdkHost() + "/app-agent/api/v1/vidinfo";
        Network.upload(url, headMap, methodParam, request, type, netCallBack);
    }

    public static void getVersionInfo(CheckVersion version, NetCallBack callBack) {
        // No token header is added here, and the URL is built on the update host rather than the
        // SDK host.
        HashMap<String, String> headMap = getHeader();
        HashMap<String, String> methodParam = new HashMap<>();
        Type type = new TypeToken<HttpResult<CheckVersionResult>>() {
        }.getType();
        // Version checks go to /api/v1/version on the update host, with the CheckVersion as the
        // body.
        String url = GlobalConfig.getUpdateHost() + "/api/v1/version";
        Network.upload(url, headMap, methodParam, version, type, callBack);
    }

    /**
     * Looks up the base information of a vid.
     */
    public static void getSKUInfo(String vid, NetCallBack netCallBack) {
        HashMap<String, String> headMap = getHeader();
        HashMap<String, String> methodParam = new HashMap<>();
        Type type = new TypeToken<HttpResult<SKUInfo>>() {
        }.getType();
        String url = GlobalConfig.getSdkHost() + "/app-agent/api/v1/baseinfo";
        // Also sent without a token; the vid is wrapped in its own request object.
        Network.upload(url, headMap, methodParam, new SKUInfoRequest(vid), type, netCallBack);
    }

    /**
     * Reports a salt counter for a vid to the check-count endpoint, with requestNo and saltNo
     * passed through alongside it.
     */
    public static void checkCount(String vid, String saltNo, String requestNo, int saltCounter, String verifyToken, NetCallBack callback) {
        HashMap<String, String> headMap = getHeader();
        if (!TextUtils.isEmpty(verifyToken)) {
            headMap.put("x-api-token", verifyToken);
        }
        HashMap<String, String> methodParam = new HashMap<>();
        String url = GlobalConfig.getSdkHost() + "/algorithm/v3/verify/check-count";
        CheckCountRequest request = new CheckCountRequest();
        // saltCounter is sent as the count field.
        request.setCount(saltCounter);
        request.setRequestNo(requestNo);
        request.setSaltNo(saltNo);
        request.setVid(vid);
        // No type argument is given, so the reply's data is not bound to a specific class.
        Type type = new TypeToken<HttpResult>() {
        }.getType();
        Network.upload(url, headMap, methodParam, request, type, callback);
    }

    public static void externalVerify(ExternalVerifyRequest requestBean, String verifyToken, NetCallBack callback) {
        HashMap<String, String> headMap = getHeader();
        if (!TextUtils.isEmpty(verifyToken)) {
            headMap.put("x-api-token", verifyToken);
        }
        HashMap<String, String> methodParam = new HashMap<>();
        Type type = new TypeToken<HttpResult<ExternalVerifyResponse>>() {
        }.getType();
        String url = GlobalConfig.getSdkHost() + "/algorithm/v3/verify/externalVerify";
        // The caller builds the whole body, and unlike the chip methods there is no null check
        // before sending.
        Network.upload(url, headMap, methodParam, requestBean, type, callback);
    }

}
