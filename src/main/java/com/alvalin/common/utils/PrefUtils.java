/*
 * Every read and write goes to one private preferences file. Writes use apply, so they reach
 * memory at once and disk in the background.
 */
package com.alvalin.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences file.
 */
public class PrefUtils {
    private static final String PREF_NAME = "alvalin_sdk";

    private PrefUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        // Going through getApplicationContext gives the same file for any context passed in. A
        // null context throws NullPointerException.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setInt(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue, Context context) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setString(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue, Context context) {
        // Returns defValue when the key is absent. A key stored with another type makes getString
        // throw ClassCastException.
        return prefs(context).getString(key, defValue);
    }

    public static void setLong(String key, long value, Context context) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defValue, Context context) {
        return prefs(context).getLong(key, defValue);
    }

    public static void remove(String key, Context context) {
        prefs(context).edit().remove(key).apply();
    }
}
