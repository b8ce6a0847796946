// Stand-in for the Alipay SDK's OpenAuthTask (the served SDK needs the Alipay app or Alipay's servers and
// never answers here): opens AlipayAuthActivity, the stand-in for Alipay's authorisation page, and hands its
// answer to the callback.
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OpenAuthTask {
    public static final int OK = 9000;
    public static final int SYS_ERR = 4000;

    private static final Map<String, Callback> WAITING = new HashMap<>();
    private final Activity activity;

    public enum BizType {
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    public OpenAuthTask(Activity activity) {
        this.activity = activity;
    }

    /** params: "url", the authorisation url with app_id, scope and state. */
    public void execute(String scheme, BizType bizType, Map<String, String> params, Callback callback,
                        boolean isShowLoading) {
        Uri url = params == null || params.get("url") == null ? null : Uri.parse(params.get("url"));
        String appId = url == null ? null : url.getQueryParameter("app_id");
        if (TextUtils.isEmpty(appId)) {
            callback.onResult(SYS_ERR, "parameter error: no app_id in url", null);
            return;
        }
        String key = UUID.randomUUID().toString();
        WAITING.put(key, callback);
        activity.startActivity(new Intent(activity, AlipayAuthActivity.class)
                .putExtra(AlipayAuthActivity.EXTRA_KEY, key)
                .putExtra("app_id", appId)
                .putExtra("scope", url.getQueryParameter("scope"))
                .putExtra("state", url.getQueryParameter("state")));
    }

    static void answer(String key, int resultCode, String memo, Bundle bundle) {
        Callback callback = WAITING.remove(key);
        if (callback != null) {
            callback.onResult(resultCode, memo, bundle);
        }
    }
}
