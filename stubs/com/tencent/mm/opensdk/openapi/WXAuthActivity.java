// Stand-in for WeChat's authorisation page (the WeChat app can't be had here). It stands for the one WeChat
// user of this device: Confirm hands the asking app's wxapi.WXEntryActivity an ERR_OK reply with a new code,
// made of that user's id and a one-time part (the backend stand-in's token exchange maps every code of the
// user to the same openid and unionid); Cancel hands it ERR_USER_CANCEL.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.UUID;

public class WXAuthActivity extends Activity {
    static final String EXTRA_PACKAGE = "wx_package";
    static final String EXTRA_STATE = "wx_state";
    static final String EXTRA_ERR_CODE = "wx_err_code";
    static final String EXTRA_CODE = "wx_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        TextView ask = new TextView(this);
        ask.setText("WeChat: log in to this app as the WeChat user of this device?");
        page.addView(ask);
        page.addView(button(android.R.id.button1, "Confirm", BaseResp.ErrCode.ERR_OK));
        page.addView(button(android.R.id.button2, "Cancel", BaseResp.ErrCode.ERR_USER_CANCEL));
        setContentView(page);
    }

    private Button button(int id, String text, int errCode) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(v -> answer(errCode));
        return button;
    }

    private void answer(int errCode) {
        String app = getIntent().getStringExtra(EXTRA_PACKAGE);
        Intent reply = new Intent().setClassName(app, app + ".wxapi.WXEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_ERR_CODE, errCode)
                .putExtra(EXTRA_STATE, getIntent().getStringExtra(EXTRA_STATE));
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            reply.putExtra(EXTRA_CODE, user() + "." + UUID.randomUUID().toString().replace("-", ""));
        }
        startActivity(reply);
        finish();
    }

    private String user() {
        SharedPreferences prefs = getSharedPreferences("wechat_stand_in", MODE_PRIVATE);
        String user = prefs.getString("user", null);
        if (user == null) {
            user = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("user", user).apply();
        }
        return user;
    }
}
