// Stand-in for the one-key login SDK (not served): the answer to RichAuth.preLogin.
package com.rich.oauth.callback;

public interface PreLoginCallback {
    void onPreLoginSuccess();

    void onPreLoginFailure(String msg);
}
