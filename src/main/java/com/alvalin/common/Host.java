package com.alvalin.common;

import android.content.Context;
import android.text.TextUtils;

/**
 * The server sets the SDK can talk to. Each set takes its base urls from settings: a system
 * property of the key's name wins, otherwise the app's string resource of that name. A set with no
 * setting has an empty base url.
 */
public enum Host {
    RELEASE("alvalin_sdk_host", "alvalin_update_host"),
    TEST("alvalin_sdk_host_test", "alvalin_update_host_test");

    private final String sdkKey;
    private final String updateKey;
    private String sdkHost = "";
    private String updateHost = "";

    Host(String sdkKey, String updateKey) {
        this.sdkKey = sdkKey;
        this.updateKey = updateKey;
    }

    String getSdkHost() {
        return setting(sdkKey, sdkHost);
    }

    String getUpdateHost() {
        return setting(updateKey, updateHost);
    }

    /**
     * Reads the string resources of this set from the app, keeping the old values where the app has
     * none.
     */
    void load(Context context) {
        sdkHost = resource(context, sdkKey, sdkHost);
        updateHost = resource(context, updateKey, updateHost);
    }

    private static String setting(String key, String loaded) {
        String value = System.getProperty(key);
        if (TextUtils.isEmpty(value)) {
            value = loaded;
        }
        // base urls are joined with paths that start with "/"
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    private static String resource(Context context, String key, String def) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (id == 0) {
            return def;
        }
        String value = context.getResources().getString(id);
        return TextUtils.isEmpty(value) ? def : value.trim();
    }
}
