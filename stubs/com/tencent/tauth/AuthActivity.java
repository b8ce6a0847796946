// Stand-in for the QQ app's sign-in page (not to be had here): it grants the login at once, with an
// open id that stays the same for this app on this device, and finishes.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class AuthActivity extends Activity {
    static final String EXTRA_APP_ID = "app_id";
    static final String EXTRA_SCOPE = "scope";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getIntent().getStringExtra(EXTRA_APP_ID);
        SharedPreferences prefs = getSharedPreferences("qq_stand_in", MODE_PRIVATE);
        String openId = prefs.getString("openid_" + appId, null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("openid_" + appId, openId).apply();
        }
        Intent answer = new Intent();
        answer.putExtra("openid", openId);
        answer.putExtra("access_token", UUID.randomUUID().toString().replace("-", ""));
        answer.putExtra("expires_in", "7776000");
        setResult(RESULT_OK, answer);
        finish();
    }
}
