/*
 * Callback base for network requests: onSuccess is required, while onError, map (identity) and
 * onDisposable are optional hooks.
 */
package com.alvalin.common.network.engine;

import io.reactivex.disposables.Disposable;

public abstract class NetCallBack<T> {
    public abstract void onSuccess(T o);

    public void onError(Throwable throwable) {
    }

    public Object map(Object o) {
        return o;
    }

    public void onDisposable(Disposable disposable) {

    }
}
