package com.alvalin.common;

import android.content.Context;
import android.text.TextUtils;

import com.alvalin.common.network.engine.BaseException;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Process-wide settings of the SDKs: which server set is used, debug mode, and the mapping of
 * request failures to result codes.
 */
public final class GlobalConfig {

    /**
     * The server set in use. BaasRegister.checkAndShiftHost may move it to a set that has settings.
     */
    public static Host host = Host.RELEASE;

    private static boolean debugMode = false;

    private static boolean hostsLoaded = false;

    private GlobalConfig() {
    }

    public static boolean getDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean isDebugMode) {
        debugMode = isDebugMode;
    }

    /**
     * Base url of the verification server, without a trailing "/". Empty when no setting names one.
     */
    public static String getSdkHost() {
        return host.getSdkHost();
    }

    public static String getUpdateHost() {
        return host.getUpdateHost();
    }

    /**
     * Reads the host settings from the app's resources once per process. Called with the first
     * context the SDK is given.
     */
    public static synchronized void loadHosts(Context context) {
        if (hostsLoaded || context == null) {
            return;
        }
        for (Host h : Host.values()) {
            h.load(context);
        }
        hostsLoaded = true;
    }

    /**
     * Moves to the first server set with a verification host when the current one has none.
     */
    public static void shiftHostIfEmpty() {
        if (!TextUtils.isEmpty(host.getSdkHost())) {
            return;
        }
        for (Host h : Host.values()) {
            if (!TextUtils.isEmpty(h.getSdkHost())) {
                host = h;
                return;
            }
        }
    }

    /**
     * Result code of a failed request: a BaseException keeps the server's code, an unreachable
     * server (IOException) gives 1001, anything else, null included, gives 1002.
     */
    public static int getHttpErrorCode(Throwable throwable) {
        if (throwable instanceof BaseException) {
            return ((BaseException) throwable).getCode();
        } else if (throwable instanceof IOException) {
            return 1001;
        } else {
            return 1002;
        }
    }

    /**
     * Code for the error log: like getHttpErrorCode, but an HTTP error keeps its status code.
     */
    public static int getServerErrorCode(Throwable throwable) {
        if (throwable instanceof HttpException) {
            return ((HttpException) throwable).code();
        }
        return getHttpErrorCode(throwable);
    }
}
