/*
 * Reports SDK errors to Aliyun Log Service through one shared LOGClient per process. getInstance
 * builds the singleton, and its constructor configures the client. The two public upload methods
 * act only in debug mode and pass a topic to uploadLog. uploadLog fills one Log with the error
 * type, the location and reason from putErrorInfo and the base fields from putBaseLog, then posts
 * it asynchronously to the project and logstore chosen by host. The static helpers produce the
 * StackTraceElement that callers pass in.
 */
package com.alvalin.common.log;

import android.content.Context;
import android.os.Build;

import com.aliyun.sls.android.sdk.ClientConfiguration;
import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.SLSLog;
import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.model.Log;
import com.aliyun.sls.android.sdk.model.LogGroup;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;
import com.alvalin.common.GlobalConfig;
import com.alvalin.common.Host;
import com.alvalin.common.VersionInfo;

public class AliLogUtils {
    /**
     * Topics become the LogGroup topic, which separates parameter-check reports from server-error
     * reports.
     */
    public static final String TOPIC_PARA_CHECK = "parameterCheck";
    public static final String TOPIC_SERVER_ERROR = "serverError";

    public static final String ERROR_TYPE_SERVER_DATA = "SDK_ServerDataError";
    public static final String ERROR_TYPE_BUSINESS_DATA = "SDK_BusinessDataError";
    public static final String ERROR_TYPE_TAG_LOST = "SDK_TagLost";
    public final static String AWS_PROJECT = "toolchain-applogs-us";
    public final static String ALI_PROJECT = "toolchain-applogs-sz";
    public final static String TEST_PROJECT = "toolchain-app-logs";
    public final static String PRODUCT_LOGSTORE = "logstore-production";
    public final static String TEST_LOGSTORE = "app-logs-test";

    public final static String ENDPOINT = "http://cn-shenzhen.log.aliyuncs.com";
    public final static String ENDPOINT_AWS = "http://us-east-1.log.aliyuncs.com";

    private String source_ip = "";
    /**
     * Set after the client is built and sent as verify_id in every record; it is package-private,
     * so same-package code can read it.
     */
    String mAppId;

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile AliLogUtils instance;

    private LOGClient logClient;

    /**
     * Runs setupSLSClient, which calls the overridable getEndpoint, before a subclass constructor
     * body runs, so an override of getEndpoint must not read subclass fields.
     */
    protected AliLogUtils(Context mContext, String appId) {
        setupSLSClient(mContext);
        mAppId = appId;
    }


    protected String getEndpoint() {
        return ENDPOINT;
    }

    /**
     * Only Host.RELEASE selects the production project; every other host value falls to the test
     * project. getLogStore follows the same rule, so project and logstore always switch together.
     */
    protected String getProject() {
        if (GlobalConfig.host == Host.RELEASE){
            return ALI_PROJECT;
        }else{
            return TEST_PROJECT;
        }
    }

    protected String getLogStore() {
        if (GlobalConfig.host == Host.RELEASE){
            return PRODUCT_LOGSTORE;
        }else{
            return TEST_LOGSTORE;
        }
    }

    protected String getProjectName(){
        return "alvalin-verify-sdk";
    }

    /**
     * 各个字段的定义:
     * project: 项目名
     * device: 设备名称 Build.MODEL
     * device_id: 设备id
     * app_service: ALI
     * event_id: 事件id
     * event_name: 事件名称
     * parameters: 事件参数
     * pre_event_id: 前一个事件id
     * timestamp: 时间戳
     * sdk_version 版本
     * verify_id: 应用id
     */
    protected void putBaseLog(Log log) {
        log.PutContent("project", getProjectName()); // 项目信息
        // Joins the model and the API level with an underscore, e.g. model X on API 28 gives X_28.
        log.PutContent("device", Build.MODEL + "_" + Build.VERSION.SDK_INT); // 设备信息
        log.PutContent("device_id", ""); // 设备id
        log.PutContent("app_service", "ALI");
        log.PutContent("event_id", ""); // 事件id
        log.PutContent("event_name", ""); // 事件名称
        log.PutContent("parameters", ""); // 事件参数
        log.PutContent("pre_event_id", ""); // 前一个事件id
        log.PutContent("timestamp", "" + System.currentTimeMillis()); // 时间戳
        log.PutContent("sdk_version", VersionInfo.getVersion());
        log.PutContent("verify_id", mAppId);
    }

    /**
     * Only the first call's context and appId are used; later calls return the same instance and
     * ignore their arguments, so the appId cannot change after the first call.
     */
    public static AliLogUtils getInstance(Context mContext, String appId){
        if (instance == null){
            synchronized (AliLogUtils.class){
                if (instance == null){
                    instance = new AliLogUtils(mContext, appId);
                }
            }
        }
        return instance;
    }

    private void setupSLSClient(Context mContext) {
        final PlainTextAKSKCredentialProvider credentialProvider = new PlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // Socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        conf.setCachable(false);
        conf.setConnectType(ClientConfiguration.NetworkPolicy.WWAN_OR_WIFI);
        SLSLog.enableLog(); // log打印在控制台
        logClient = new LOGClient(mContext, getEndpoint(), credentialProvider, conf);
    }


    /**
     * Outside debug mode it returns at once and neither callback method is ever called, so callers
     * must not wait on mSLSUpCallback. uploadServerErrorLog uses the same gate.
     */
    public void uploadParaCheckLog(String errorType, String errorInfo, StackTraceElement stackTraceElement, SLSUpCallback mSLSUpCallback) {
        if (!GlobalConfig.getDebugMode()){
            return;
        }
        uploadLog(TOPIC_PARA_CHECK, errorType, errorInfo, stackTraceElement, mSLSUpCallback);
    }

    public void uploadServerErrorLog(String errorType, String errorInfo, StackTraceElement stackTraceElement, SLSUpCallback mSLSUpCallback) {
        if (!GlobalConfig.getDebugMode()){
            return;
        }
        uploadLog(TOPIC_SERVER_ERROR, errorType, errorInfo, stackTraceElement, mSLSUpCallback);
    }

    /**
     * Fills errorType first, then errorInfo, then the base fields, and posts without blocking; the
     * outcome reaches mSLSUpCallback only through the SDK's completion callback.
     */
    private void uploadLog(String topic, final String errorType, String errorInfo, StackTraceElement stackTraceElement, final SLSUpCallback mSLSUpCallback) {
        LogGroup logGroup = new LogGroup(topic, "App (Android)");
        Log log = new Log();
        log.PutContent("errorType", errorType);
        putErrorInfo(errorInfo, log, stackTraceElement);
        putBaseLog(log);
        logGroup.PutLog(log);
        // 发送日志
        try {
            PostLogRequest request = new PostLogRequest(getProject(), getLogStore(), logGroup);
            // With no client the method returns silently and mSLSUpCallback never fires.
            if (logClient == null) return;
            logClient.asyncPostLog(request, new CompletedCallback<PostLogRequest, PostLogResult>() {
                @Override
                public void onSuccess(PostLogRequest request, PostLogResult result) {
                    if (mSLSUpCallback != null) {

                        mSLSUpCallback.success();
                    }
                }

                @Override
                public void onFailure(PostLogRequest request, LogException exception) {

                    if (mSLSUpCallback != null) {

                        mSLSUpCallback.failure();
                    }
                }

            });
        } catch (LogException e) {
            // A LogException from building or posting the request is only printed; mSLSUpCallback
            // is not told.
            e.printStackTrace();
        }
    }

    private void putErrorInfo(String errorInfo, Log log, StackTraceElement stackTraceElement) {
        String className = "";
        String methodName = "";
        int lineNumber = 0;
        try {
            if (stackTraceElement != null) {
                className = stackTraceElement.getClassName();
                methodName = stackTraceElement.getMethodName();
                lineNumber = stackTraceElement.getLineNumber();
            }

            log.PutContent("errorInfo", "class: " + className + "; method: " + methodName + "; lineNumber: " + lineNumber + "; reason: " + errorInfo);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Reads a fixed depth, index 3, of the current thread's stack, a frame a few calls above this
     * helper. If the trace is shorter, the index error is caught and null is returned. Wrapping
     * this call in another helper shifts which frame is picked.
     */
    public static StackTraceElement getCurrentStackTraceElement(){
        StackTraceElement stackTraceElement = null;
        try {
            stackTraceElement = Thread.currentThread().getStackTrace()[3];

        } catch (Exception e) {
            e.printStackTrace();
        }
        return stackTraceElement;
    }

    public static StackTraceElement getStackTraceElementFromThrowable(Throwable throwable){
        StackTraceElement stackTraceElement = null;
        try {
            // Takes the top frame of the throwable's trace, where it was thrown. An empty trace or a
            // null throwable gives null.
            stackTraceElement = throwable.getStackTrace()[0];

        } catch (Exception e) {
            e.printStackTrace();
        }
        return stackTraceElement;
    }

    /**
     * success and failure follow the SDK's onSuccess and onFailure; neither fires when the upload
     * is skipped.
     */
    public interface SLSUpCallback {
        void success();

        void failure();
    }
}
