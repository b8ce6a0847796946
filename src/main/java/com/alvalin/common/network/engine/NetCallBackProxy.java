/*
 * Wraps another NetCallBack and forwards every hook to it. A null wrapped callback turns success,
 * error and disposable calls into no-ops.
 */
package com.alvalin.common.network.engine;

import io.reactivex.disposables.Disposable;

public class NetCallBackProxy extends NetCallBack {

    private NetCallBack callBack;


    public NetCallBackProxy(NetCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onSuccess(Object o) {
        if (callBack != null) {
            callBack.onSuccess(o);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        if (callBack != null) {
            callBack.onError(throwable);
        }
    }

    @Override
    public void onDisposable(Disposable disposable) {
        if (callBack != null) {
            callBack.onDisposable(disposable);
        }
    }

    /**
     * With no delegate the value passes through unchanged, matching NetCallBack's default map.
     */
    @Override
    public Object map(Object o) {
        if (callBack != null) {
            return callBack.map(o);
        } else {
            return o;
        }
    }

}
