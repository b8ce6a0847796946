// Stand-in for the one-key login SDK (not served): the answer to RichAuth.init.
package com.rich.oauth.callback;

public interface InitCallback {
    void onInitSuccess();

    void onInitFailure(String msg);
}
