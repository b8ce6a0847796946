// Stand-in for the log service SDK's console switch; when on, kept logs are also printed.
package com.aliyun.sls.android.sdk;

public class SLSLog {
    private static volatile boolean enabled;

    public static void enableLog() {
        enabled = true;
    }

    static boolean isEnabled() {
        return enabled;
    }
}
