package com.alvalin.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class DevicesUtils {

    private DevicesUtils() {
    }

    /**
     * MD5 of the app's first signing certificate as upper-case hex, or "" when the app has none
     * or it can't be read.
     */
    @SuppressWarnings("deprecation")
    public static String getSignMd5String(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] md5 = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            return StringUtils.bytesToHexString(md5);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
