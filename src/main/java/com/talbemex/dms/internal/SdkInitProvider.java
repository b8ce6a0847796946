package com.talbemex.dms.internal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Captures the application context when the process starts, so SDK classes that are not handed a
 * context can reach one. Declared in the manifest; it serves no data.
 */
public class SdkInitProvider extends ContentProvider {

    private static volatile Context appContext;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        return true;
    }

    /**
     * Falls back to the application of the current process when the provider has not been
     * created (for example when the manifest entry is missing or providers are not started); that
     * answer is not kept, so a new application is followed.
     *
     * @return the application context, or null outside an Android process
     */
    public static Context getAppContext() {
        Context context = appContext;
        if (context == null) {
            try {
                Object application = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (application instanceof Context) {
                    context = (Context) application;
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                Log.w("SdkInitProvider", "No application context", e);
            }
        }
        return context;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
