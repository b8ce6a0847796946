// Stand-in for the one-key login SDK (not served) and the carrier behind it. preLogin reads the SIM's
// number; the authorisation page is a plain dialog; its login button asks the carrier stand-in (the
// replacement server named by the manifest meta-data "richauth.carrier_host") for a token for that number.
package com.rich.oauth.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.rich.oauth.callback.InitCallback;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A single shared instance keeps the app id from init and the digits-only SIM number from
 * preLogin; preLogin fails until init has stored a non-empty id. login shows a dialog with the
 * optional content view, an agreement checkbox and a button. Pressing the button while the box is
 * unchecked only reports onCheckboxChecked; otherwise it POSTs the number to the host named by the
 * manifest meta-data on a background thread, then on the main thread reports completion and either
 * the trimmed token with the operator code or the error, closing the dialog first when auto-close
 * is set.
 */
public class RichAuth {
    private static final RichAuth INSTANCE = new RichAuth();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String appId;
    private String phone;
    private Dialog page;

    public static RichAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitCallback callback) {
        if (TextUtils.isEmpty(appId)) {
            callback.onInitFailure("empty app id");
            return;
        }
        this.appId = appId;
        callback.onInitSuccess();
    }

    /** "1" China Mobile, "2" China Unicom, "3" China Telecom, "0" any other or no SIM. */
    public String getOperatorType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? "" : String.valueOf(tm.getSimOperator());
        switch (op) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "1";
            case "46001": case "46006": case "46009":
                return "2";
            case "46003": case "46005": case "46011":
                return "3";
            default:
                return "0";
        }
    }

    public void preLogin(Activity activity, PreLoginCallback callback) {
        if (appId == null) {
            callback.onPreLoginFailure("not initialised");
            return;
        }
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            number = tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            callback.onPreLoginFailure(e.getMessage());
            return;
        }
        if (TextUtils.isEmpty(number)) {
            callback.onPreLoginFailure("no phone number on the SIM");
            return;
        }
        phone = number.replaceAll("\\D", "");
        callback.onPreLoginSuccess();
    }

    public void login(Activity activity, TokenCallback callback, UIConfigBuild config) {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        if (config.authContentView != null) {
            if (config.authContentView.getParent() != null) {
                ((ViewGroup) config.authContentView.getParent()).removeView(config.authContentView);
            }
            box.addView(config.authContentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        CheckBox agree = new CheckBox(activity);
        agree.setText(config.privacyContentText);
        if (config.clauseBaseColor != null) agree.setTextColor(config.clauseBaseColor);
        Button login = new Button(activity);
        login.setText(TextUtils.isEmpty(config.loginBtnText) ? "Login" : config.loginBtnText);
        box.addView(agree);
        box.addView(login);
        page = new Dialog(activity);
        page.setContentView(box);
        page.setOnCancelListener(d -> callback.onBackPressedListener());
        login.setOnClickListener(v -> {
            if (!agree.isChecked()) {
                callback.onCheckboxChecked(activity, null);
                return;
            }
            callback.onLoginClickStart(activity, null);
            String host = carrierHost(activity);
            String carrier = getOperatorType(activity);
            new Thread(() -> {
                String token = null;
                String error = null;
                try {
                    token = post(host + "stub/oneKeyToken?phone=" + URLEncoder.encode(phone, "UTF-8"));
                } catch (Exception e) {
                    error = e.getMessage();
                }
                String t = token;
                String err = error;
                main.post(() -> {
                    callback.onLoginClickComplete(activity, null);
                    if (t != null) {
                        if (config.autoClosAuthPage) closeOauthPage();
                        callback.onTokenSuccessResult(t, carrier);
                    } else {
                        callback.onTokenFailureResult(err);
                    }
                });
            }).start();
        });
        page.show();
    }

    public void closeOauthPage() {
        if (page != null) {
            page.dismiss();
            page = null;
        }
    }

    private static String carrierHost(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String host = info.metaData == null ? null : info.metaData.getString("richauth.carrier_host");
            return host == null ? "" : host.endsWith("/") ? host : host + "/";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static String post(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().close();
        if (c.getResponseCode() != 200) throw new IllegalStateException("carrier answered " + c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8").trim();
        }
    }
}
