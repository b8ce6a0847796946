// Stand-in for the QQ open SDK (not served): asks for the ids of the logged-in session.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** Answers {client_id, openid} of the session, or an error when there is none. */
    public void getOpenId(IUiListener listener) {
        if (token == null || !token.isSessionValid()) {
            listener.onError(new UiError(-1, "no valid QQ session", null));
            return;
        }
        try {
            JSONObject me = new JSONObject();
            me.put("client_id", token.getAppId());
            me.put("openid", token.getOpenId());
            listener.onComplete(me);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
