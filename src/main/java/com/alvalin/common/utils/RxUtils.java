package com.alvalin.common.utils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {

    private RxUtils() {
    }

    /**
     * Runs callBack.map on the io scheduler and hands the result to onSuccess on the main thread.
     * A failing map, or one giving null, reaches onError on the main thread.
     */
    public static <T, R> void onFlowable(final BusinessCallBack<T, R> callBack, final T data) {
        Flowable.just(data)
                .subscribeOn(Schedulers.io())
                .map(callBack::map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callBack::onSuccess, callBack::onError);
    }

    public abstract static class BusinessCallBack<T, R> {
        public abstract R map(T data);

        public abstract void onSuccess(R data);

        public void onError(Throwable e) {
        }
    }
}
