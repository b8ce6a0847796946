// Stand-in for the Alipay app's authorisation page (not to be had here): it grants the login at once, with an
// auth code that stays the same for this app id on this device (the app keeps it as the Alipay account's id),
// answers the waiting OpenAuthTask and finishes.
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class AlipayAuthActivity extends Activity {
    static final String EXTRA_KEY = "open_auth_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getIntent().getStringExtra("app_id");
        SharedPreferences prefs = getSharedPreferences("alipay_stand_in", MODE_PRIVATE);
        String authCode = prefs.getString("auth_code_" + appId, null);
        if (authCode == null) {
            authCode = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("auth_code_" + appId, authCode).apply();
        }
        Bundle result = new Bundle();
        result.putString("app_id", appId);
        result.putString("auth_code", authCode);
        result.putString("scope", getIntent().getStringExtra("scope"));
        result.putString("state", getIntent().getStringExtra("state"));
        OpenAuthTask.answer(getIntent().getStringExtra(EXTRA_KEY), OpenAuthTask.OK, "OK", result);
        finish();
    }
}
